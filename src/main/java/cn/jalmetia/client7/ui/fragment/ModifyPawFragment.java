/*
 * Lets a signed-in user change their password. process() copies the three input boxes into fields
 * before each check, so the checks always see the text present at tap time. Only input that passes
 * every check is sent to the server as an XML body. The reply arrives on TaskHandler, which parses
 * it into a Response. On success it opens BlurActivity, on code -2 it shakes the old-password row,
 * and if parsing fails it asks the user to retry; the progress dialog is closed in each of these
 * paths.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.jalmetia.client7.localbean.Paramater;
import cn.jalmetia.client7.simplebean.Response;
import cn.jalmetia.client7.ui.BlurActivity;
import cn.jalmetia.client7.ui.main.Constants;
import cn.jalmetia.client7.utils.HttpTask;
import cn.jalmetia.client7.utils.SharedPrefHelper;
import cn.jalmetia.client7_407.R;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class ModifyPawFragment extends BaseFragment implements View.OnClickListener {

	// 上下文
	private FragmentActivity parentActivity;
	private FragmentTransaction ft;
	private Context mContext;
	private Button btnModifButton; // 修改按钮
	private String oldPaw; // 旧密码
	private String newPaw; // 新密码
	private String conNewPaw; // 确认新密码
	private EditText oldPawEdit; // 旧密码输入框
	private EditText newPawEdit; // 新密码输入框
	private EditText confirmNewPawEdit; // 确认新密码输入框
	private SharedPrefHelper sp;
	private LinearLayout oldPawLayout;//旧密码输入框父布局
	private LinearLayout newPawLayout;//新密码输入框父布局
	private LinearLayout confirmNewPawLayout;//确认新密码输入框父布局

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentActivity = getActivity();
		// mContext holds the application context; it is later used to load the shake animation,
		// get the preferences helper and build the success Intent.
		mContext = parentActivity.getApplicationContext();
		loadLayout(inflater, container);
		return loadLayout(inflater, container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);// 必须调用父类的方法
		findViewById(view);
		setListener();
		process();
	}

	@Override
	protected void findViewById(View container) {
		oldPawLayout = (LinearLayout)container.findViewById(R.id.layout_old_paw);
		oldPawEdit = (EditText) container.findViewById(R.id.et_old_paw);
		newPawLayout = (LinearLayout)container.findViewById(R.id.layout_new_paw);
		newPawEdit = (EditText) container.findViewById(R.id.et_new_paw);
		confirmNewPawLayout = (LinearLayout)container.findViewById(R.id.layout_confirm_new_paw);
		confirmNewPawEdit = (EditText) container
				.findViewById(R.id.et_confirm_new_paw);
		btnModifButton = (Button) container.findViewById(R.id.btn_modify_paw);
	}

	@Override
	protected View loadLayout(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.modify_paw, container, false);
	}

	@Override
	protected void loadLayout() {

	}

	@Override
	protected void process() {
		// Values are trimmed, so leading and trailing spaces are never part of a password and a
		// box holding only spaces counts as empty. This runs once at view creation, when the boxes
		// are normally empty, and again on every tap.
		oldPaw = oldPawEdit.getText().toString().trim();
		newPaw = newPawEdit.getText().toString().trim();
		conNewPaw = confirmNewPawEdit.getText().toString().trim();
		 sp = SharedPrefHelper.getSp(mContext);
	}

	@Override
	protected void setListener() {
		btnModifButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
		// Checks run in a fixed order and stop at the first failure: old password filled, new
		// password filled, new length between 6 and 16, confirmation filled, confirmation equal,
		// then new different from old. Only after all of them pass is a request sent. Example: a
		// new password "abc12" has 5 characters, so it stops at the length check and shakes the
		// new-password row.
		if (btnModifButton.getId() == id) {
			process();
			if (oldPaw != null&& !"".equals(oldPaw)) {
				if (newPaw != null&&!"".equals(newPaw)) {
					if (newPaw.length()<6) {
						newPawLayout.startAnimation(shake);
						showToast("新密码最少6位长!");
					} else if (newPaw.length()>16) {
						newPawLayout.startAnimation(shake);
						showToast("新密码最多16位长!");
					} else if (conNewPaw != null&&!"".equals(conNewPaw)) {

						if (newPaw.equals(conNewPaw)) {
							// the old password is checked by the server (code -2)
							if(newPaw.equals(oldPaw)){
								showToast("新密码与旧密码相同，请重新输入！");
							}else{
								doUpdatePaw();
							}

						} else {
							newPawLayout.startAnimation(shake);
							confirmNewPawLayout.startAnimation(shake);
							showToast("两次密码输入不一致!");
						}
					} else {
						confirmNewPawLayout.startAnimation(shake);
						showToast("确认新密码未填写!");
					}
				} else {
					newPawLayout.startAnimation(shake);
					showToast("新密码未填写!");

				}
			} else {
				oldPawLayout.startAnimation(shake);
				showToast("旧密码未填写!");
			}
		}
	}

	/**
	 * 修改密码
	 */
	public void doUpdatePaw() {

		// The dialog is opened before the request starts, and TaskHandler closes it through the
		// shared progress field.
		buildProgrssDialog("修改密码", "正在发送请求请稍候...");
		ArrayList<Paramater> params = new ArrayList<Paramater>();
		// The user id comes from preferences, with 0 when none is stored. The three parameters are
		// wrapped in a root element named user.
		int userId=SharedPrefHelper.getInt("user_id", 0);
		Paramater idPara = new Paramater("id",
				String.valueOf(userId));
		Paramater pwdPara = new Paramater("password", newPaw);
		Paramater oldPwdPara = new Paramater("oldPassword", oldPaw);
		params.add(idPara);
		params.add(pwdPara);
		params.add(oldPwdPara);
		String paramXml = buildXML("user", params);
		// TaskHandler is created here on the thread handling the click, so the reply is handled on
		// that thread, where view animation and toasts run.
		new HttpTask(buildUrl("/service/usr/upwd.xml", null), paramXml,
				new TaskHandler(), 0).start();
	}

	class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				String resource = (String) msg.obj;
				Serializer serializer = new Persister();
				Response response = serializer.read(Response.class, resource);
				// Any code other than the success constant or -2 only closes the dialog and shows
				// no message.
				if(response.getCode()==Constants.CODE.USER_PWD_UPDATE_SUCCESS)
					{
					
						Intent intent = new Intent(mContext,BlurActivity.class)
						.putExtra("flag", "update_pwd");
						startActivity(intent);
				} else if (response.getCode() == -2) {
					oldPawLayout.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.shake));
					showToast("旧密码不正确!");
				}
				progress.dismiss();

			} catch (Exception e) {
				e.printStackTrace();
				progress.dismiss();
				showToast("网络状态不佳，请重试");
			}
		}
	}

}
