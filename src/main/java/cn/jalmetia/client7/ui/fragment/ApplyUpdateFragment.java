/*
 * Lets the user ask the server to upgrade their account with one button. A click shows a progress
 * dialog and starts an HttpTask that posts the user id as XML. The reply reaches the inner
 * TaskHandler, which parses it, closes the dialog and opens BlurActivity with a flag that tells a
 * fresh request from one already made.
 */
package cn.jalmetia.client7.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.jalmetia.client7.localbean.Paramater;
import cn.jalmetia.client7.simplebean.Response;
import cn.jalmetia.client7.ui.BlurActivity;
import cn.jalmetia.client7.ui.HomeActivity1;
import cn.jalmetia.client7.utils.HttpTask;
import cn.jalmetia.client7.utils.SharedPrefHelper;
import cn.jalmetia.client7_407.R;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ApplyUpdateFragment extends BaseFragment implements
		View.OnClickListener {
	private FragmentTransaction ft;
	private Context mContext;
	private SharedPrefHelper sp;
	private FragmentActivity parentActivity;
	private Button btnApplyUpdate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The activity's application context is kept here because the click branches and
		// TaskHandler later build intents from mContext.
		parentActivity = getActivity();
		mContext = parentActivity.getApplicationContext();
		loadLayout(inflater, container);
		return loadLayout(inflater, container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The super call binds the title bar widgets that setLeftButtonListener and setTitle rely
		// on, so it has to run before them.
		super.onViewCreated(view, savedInstanceState);

		findViewById(view);
		setListener();
		setLeftButtonListener(this);

		process();
	}

	@Override
	protected void findViewById(View container) {
		btnApplyUpdate = (Button) container.findViewById(R.id.btn_apply_update);

	}

	@Override
	protected View loadLayout(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.apply_update, container, false);
	}

	@Override
	protected void loadLayout() {

	}

	@Override
	protected void process() {
		sp = SharedPrefHelper.getSp(mContext);

		setTitle(getString(R.string.apply_update));
	}

	@Override
	protected void setListener() {
		btnApplyUpdate.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left:
			Intent i = new Intent(mContext, HomeActivity1.class);
			startActivity(i);
			break;
		case R.id.btn_apply_update:
			buildProgrssDialog("申请升级", "正在发送请求请稍候...");

			// The request carries a single id parameter taken from the stored user_id, or -1 when
			// none is stored; for example, user 42 is sent as the string "42".
			ArrayList<Paramater> params = new ArrayList<Paramater>();

			Paramater idPara = new Paramater("id", SharedPrefHelper.getInt(
					"user_id", -1) + "");
			params.add(idPara);

			String paramXml = buildXML("user", params);
			// TaskHandler is created on the UI thread here, so its handleMessage runs on that
			// thread and may touch the dialog and start activities.
			new HttpTask(buildUrl("/service/usr/applyupgrade.xml", null),
					paramXml, new TaskHandler(), 0).start();
			break;

		default:
			break;
		}

	}

	class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				// A null body is reported to the user as no network.
				String resource = (String) msg.obj;
				if (resource != null) {
					Serializer serializer = new Persister();
					Response response = serializer.read(Response.class,
							resource);
					int response_code = response.getCode();
					// The dialog closes only after parsing succeeds; if serializer.read throws,
					// control jumps to the catch block before this line.
					progress.dismiss();
					// Codes 1 and -1 open BlurActivity with different flags; any other code only
					// closes the dialog.
					if (response_code == 1) {
						Intent i = new Intent(mContext, BlurActivity.class)
								.putExtra("flag", "apply_update");
						startActivity(i);
					} else if (response_code == -1) {
						Intent i = new Intent(mContext, BlurActivity.class)
								.putExtra("flag", "apply_updated");
						startActivity(i);
					}
				} else {
					progress.dismiss();
					showToast("暂无网络");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}
}
