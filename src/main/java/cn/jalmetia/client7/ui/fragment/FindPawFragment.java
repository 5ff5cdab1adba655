/*
 * Asks the server to recover a password by user name. The user types a name, the confirm button
 * checks that it is not blank, and findPaw() posts it as XML through HttpTask. TaskHandler parses
 * the reply and shows a toast for each known result code. The title-bar back button opens
 * HomeActivity1.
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import cn.jalmetia.client7.custom.MyEditView;
import cn.jalmetia.client7.localbean.Paramater;
import cn.jalmetia.client7.simplebean.Response;
import cn.jalmetia.client7.ui.HomeActivity1;
import cn.jalmetia.client7.utils.HttpTask;
import cn.jalmetia.client7_407.R;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class FindPawFragment extends BaseFragment implements View.OnClickListener {

	@SuppressWarnings("unused")
	private FragmentTransaction ft;

	private Context mContext;

	private String userName;
	
	private MyEditView mEdit;
	
	private Button btnConfirm;

	private FragmentActivity parentActivity;


	/**
	 * Sets mContext from the container and parentActivity before the layout is inflated.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = container.getContext();
		parentActivity = getActivity();
		loadLayout(inflater, container);
		return loadLayout(inflater, container);
	}

	
	
	
	/**
	 * Views are looked up first because setListener() and process() use btnConfirm and mEdit.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViewById(view);
		setListener();
		setLeftButtonListener(this);
		process();
	}

	@Override
	protected void findViewById(View container) {
		mEdit=(MyEditView)container.findViewById(R.id.layout_find_paw);
		btnConfirm=(Button)container.findViewById(R.id.btn_find_paw);
	}

	@Override
	protected void loadLayout() {
	}

	@Override
	protected View loadLayout(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.find_paw, container, false);
	}

	@Override
	protected void process() {
		setTitle("找回密码");
		mEdit.setHint("请输入用户名");
		mEdit.setHintColor(getResources().getColor(R.color.gray));
	}

	@Override
	protected void setListener() {
		btnConfirm.setOnClickListener(this);
	}

	/**
	 * Hides the soft keyboard first, for every click.
	 */
	@Override
	public void onClick(View v) {
		// 关掉输入键盘
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
		int id = v.getId();
		switch (id) {
		case R.id.title_bar_left:
			// Back starts HomeActivity1 instead of popping the back stack.
			Intent mIntent = new Intent(parentActivity, HomeActivity1.class);
			startActivity(mIntent);
			break;
		case R.id.btn_find_paw:
			userName = mEdit.getEditText().toString().trim();
			// The text is trimmed first, so a name of only spaces counts as empty and is not sent.
			if (userName == null || "".equals(userName) || userName.length() == 0) {
				Animation shake = AnimationUtils.loadAnimation(mContext, R.anim.shake);
				mEdit.startAnimation(shake);
				showToast("用户名不能为空");
			}else {
				findPaw();
			}
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * Opens the progress dialog before sending; TaskHandler closes it when the reply is parsed or
	 * is null.
	 */
	private void findPaw(){
		buildProgrssDialog("找回密码","正在发送请求请稍候...");
		ArrayList<Paramater> params = new ArrayList<Paramater>();
		Paramater namePara=new Paramater("userName", userName);
		params.add(namePara);
		String paramXml = buildXML("user", params);
		new HttpTask(buildUrl("/service/usr/fndpwd.xml", null), paramXml,
				new TaskHandler(), 0).start();
	}
	
	
	
	
	
	// 处理找回密码请求的返回结果
	class TaskHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			try {
				String resource = (String) msg.obj;
				// A null reply is reported as having no network.
				if (resource!=null) {
					Serializer serializer = new Persister();
					Response response = serializer.read(Response.class, resource);
					progress.dismiss();
					int response_code = response.getCode();
					if (response_code == 1) {
						showToast("系统已将新密码发送到您的注册邮箱，操作成功！");
					}
					if (response_code == -1) {
						showToast("该用户名不存在，请重新输入");
					}
					if (response_code == -2) {
						showToast("对不起，您未填写邮箱，无法找回密码");
					}
				}else {
					showToast("暂无网络");
					progress.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
