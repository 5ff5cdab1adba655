/*
 * Translucent message screen selected by the "flag" extra. The window blurs whatever lies behind
 * it. process shows the agreement panel for "flag", or for "register", "update_pwd",
 * "apply_update" and "apply_updated" it shows the success panel with a message per flag and closes
 * the screen after 800 ms. It registers with JalmetiaApplication like BaseActivity screens but
 * extends Activity directly. The close icon and agree button always finish it.
 */
package cn.jalmetia.client7.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalmetia.client7.application.JalmetiaApplication;
import cn.jalmetia.client7_407.R;

import java.util.Timer;
import java.util.TimerTask;

public class BlurActivity extends Activity implements View.OnClickListener{

	private String flag;
	private RelativeLayout container;
	private ImageView dealClose;
	private Button agreeBtn;
	private TextView message;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		JalmetiaApplication.getInstance().addActivity(this);
		// FLAG_BLUR_BEHIND blurs the windows behind this one, so the previous screen stays visible
		// but blurred.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND,
                	WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		setContentView(R.layout.blur_background);
		// processIntent must come first, because process reads flag.
		processIntent();
		process();
	}

	public void processIntent(){
		flag = getIntent().getStringExtra("flag");
	}

	public void process(){
		 dealClose = (ImageView) findViewById(R.id.del_close_id);
		 message = (TextView) findViewById(R.id.blur_message);
		dealClose.setOnClickListener(this);
		agreeBtn = (Button) findViewById(R.id.agree_button);
		agreeBtn.setOnClickListener(this);
		// The checks are independent if statements on exact values. A flag that matches none of
		// them changes no panel and starts no timer.
		if(flag.equals("flag")){
			findViewById(R.id.register_deal_container).setVisibility(View.VISIBLE);
		}
		if(flag.equals("register")){
			container = (RelativeLayout) findViewById(R.id.register_success_container);
			container.setVisibility(View.VISIBLE);
			// "register" keeps the message text defined in the layout.
			setTimer();
		}
		if(flag.equals("update_pwd")){
			message.setText("修改成功!");
			container = (RelativeLayout) findViewById(R.id.register_success_container);
			container.setVisibility(View.VISIBLE);
			setTimer();
		}
		if(flag.equals("apply_update")){
			message.setText("申请提交成功!");
			container = (RelativeLayout) findViewById(R.id.register_success_container);
			container.setVisibility(View.VISIBLE);
			setTimer();
		}
		if(flag.equals("apply_updated")){
			message.setText("请耐心等待!");
			container = (RelativeLayout) findViewById(R.id.register_success_container);
			container.setVisibility(View.VISIBLE);
			setTimer();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes only the "flag" and "update_pwd" screens. For other flags it does nothing
		// here, since super.onKeyDown is not called.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(flag.equals("flag") || flag.equals("update_pwd")){
				finish();
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	// close the message screen automatically after a short delay
	private void setTimer(){
		// The task runs on the Timer's own background thread 800 ms later and calls finish from
		// there.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				finish();
			}
		}, 800);
	}

	@Override
	public void onClick(View v) {
		// Matches by view id, so the close icon and the agree button both simply close the screen.
		if(v.getId() == dealClose.getId() || v.getId() == agreeBtn.getId()){
			finish();
		}
	}
}
