/*
 * Shows a push notification's title and message, taken either from a stored record found by the
 * apn_id extra or from JPush's own intent extras. Both the button and the back key leave through
 * exit, which opens MainTabActivity with toFlag 14 for stored records and 0 otherwise, then closes
 * this screen.
 */
package cn.jalmetia.client7.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jalmetia.client7.database.ApnDaoUtil;
import cn.jalmetia.client7.simplebean.ApnData;
import cn.jalmetia.client7_407.R;

public class JpushNotificationDetailActivity extends BaseActivity {

	private TextView title;
	private TextView content;

	String notificationId;
	String notificationApiKey;
	String notificationTitle;
	String notificationMessage;
	String notificationUri;
	String apn_id;

	private Button back;


	@Override
	protected void findViewById() {
        title = (TextView) findViewById(R.id.notificationdetail_title);
		content = (TextView) findViewById(R.id.notificationdetail_content);
		back = (Button) findViewById(R.id.notificationdetail_uri);
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_androidpn_detail);
	}

	@Override
	protected void process() {
		setTitle(getResources().getString(R.string.app_name));

		Intent intent = getIntent();

		if(intent!=null) {
			apn_id = intent.getStringExtra("apn_id");

			// A non-empty apn_id means the text is read from the local database. Otherwise it
			// comes from the extras that JPush placed on the intent.
			if(apn_id!=null&&!apn_id.equals("")) {
				ApnDaoUtil daoUtil = new ApnDaoUtil(this);
				ApnData data = daoUtil.getApnDataById(apn_id);
				notificationId = data.getId();
				notificationTitle =data.getTitle();
				notificationMessage = data.getContent();
			}else{
				Bundle bundle = intent.getExtras();
				notificationTitle =bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
				notificationMessage = bundle.getString(JPushInterface.EXTRA_ALERT);
			}


			title.setText(notificationTitle);
			content.setText(notificationMessage);	

			// The button gets its listener only when an intent is present.
			back.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					exit();
				}
			});			
		}		

	}

	@Override
	protected void setListener() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed here, returning true, so the default back handling does not
		// run.
		boolean result = true;
		if (keyCode == event.KEYCODE_BACK) {// 得到返回键被点击到的动作
			exit();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	public void exit() {

		Intent intent_t = new Intent(this, MainTabActivity.class);
		// This uses the same apn_id test as process, so the flag matches the source the text was
		// read from.
		if(apn_id!=null&&!apn_id.equals("")){
			intent_t.putExtra("toFlag", 14);
		}else {
			intent_t.putExtra("toFlag", 0);
		}
		this.startActivity(intent_t);
		// finish closes this screen after MainTabActivity is started, so it is not left underneath
		// it.
		finish();
	}

}
