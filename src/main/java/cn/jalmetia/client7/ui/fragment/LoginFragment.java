/*
 * Signs a user in from a user name and password and switches to the user-center screen on success.
 * Clicks go through onClick: the two fields are checked to be non-blank, doLogin posts them as
 * XML, and TaskHandler parses the reply. On the success code, TaskHandler stores the returned
 * profile through SharedPrefHelper, keeps the auto-login choice, and replaces this fragment. On
 * the unknown-name or wrong-password codes it shakes the matching field. The same onClick also
 * opens password recovery or registration, and the title bar's left button leads home.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalmetia.client7.localbean.Paramater;
import cn.jalmetia.client7.simplebean.Response;
import cn.jalmetia.client7.simplebean.User;
import cn.jalmetia.client7.ui.HomeActivity1;
import cn.jalmetia.client7.ui.main.Constants;
import cn.jalmetia.client7.utils.HttpTask;
import cn.jalmetia.client7.utils.SharedPrefHelper;
import cn.jalmetia.client7_407.R;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class LoginFragment extends BaseFragment implements View.OnClickListener {

	private Button loginBtn;
	private String userName;
	private String pwd;
	private EditText userNameEv;
	private EditText passWrdEv;
	private FragmentActivity parentActivity;
	private FragmentTransaction ft;
	private CheckBox autoLoginCheckbox;
	private TextView findPawTextView;
	private Button goRegister;
	private Context mContext;
	private SharedPrefHelper sp;
	private String TAG = "LoginFragment";
	/**
	 * Follows the checkbox state and is only read when a login succeeds, to store the auto_login
	 * preference.
	 */
	private Boolean isAutoLogin = false;
	private LinearLayout userNameLayout;
	private LinearLayout pwdLayout;

	/**
	 * Holds the first user returned by a successful login.
	 */
	public User user;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentActivity = this.getActivity();
		mContext = parentActivity.getApplicationContext();
		return loadLayout(inflater, container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views must be looked up before setListener attaches click handlers to them.
		findViewById(view);
		setListener();
		setLeftButtonListener(this);
		process();
	}

	@Override
	protected void findViewById(View container) {

		userNameLayout = (LinearLayout) container.findViewById(R.id.layout_username);
		userNameEv = (EditText) container.findViewById(R.id.et_login_username);
		passWrdEv = (EditText) container.findViewById(R.id.et_login_password);
		pwdLayout = (LinearLayout) container.findViewById(R.id.layout_password);
		loginBtn = (Button) container.findViewById(R.id.btn_login);
		goRegister = (Button) container.findViewById(R.id.btn_go_register);
		autoLoginCheckbox = (CheckBox) container
				.findViewById(R.id.ch_box_auto_login);
		findPawTextView = (TextView) container.findViewById(R.id.tv_find_paw);
	}

	@Override
	protected View loadLayout(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.login, container, false);
	}

	@Override
	protected void loadLayout() {

	}

	@Override
	protected void process() {
		setTitle(getString(R.string.login));
	}

	@Override
	protected void setListener() {
		loginBtn.setOnClickListener(this);
		goRegister.setOnClickListener(this);
		findPawTextView.setOnClickListener(this);
		autoLoginCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				isAutoLogin = isChecked;

			}
		});

	}

	@Override
	public void onClick(View v) {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden on every click, before the action runs.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}

		// A new transaction is opened per click. Only the recovery and register cases commit it.
		ft = getFragmentManager().beginTransaction();
		switch (v.getId()) {
		case R.id.title_bar_left:
			Intent intent = new Intent(parentActivity, HomeActivity1.class);
			startActivity(intent);
			break;
		case R.id.tv_find_paw:
			ft.replace(R.id.usercenter_parent_fragment, new FindPawFragment());
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// Tagged "login" so that pressing back from the pushed screen returns here.
			ft.addToBackStack("login");

			ft.commit();

			break;
		case R.id.btn_login:
			// Both values are trimmed, so input of only spaces counts as empty, and "  bob " is
			// sent as "bob".
			userName = userNameEv.getText().toString().trim();
			pwd = passWrdEv.getText().toString().trim();
			if ("".equals(userName)) {
				Animation shake = AnimationUtils.loadAnimation(mContext,
						R.anim.shake);
				userNameLayout.startAnimation(shake);// 晃动动画
				showToast(getString(R.string.user_login_name_null));
				// Leaves the switch without logging in. The password is checked only after the
				// name passes.
				break;
			}
			if ("".equals(pwd)) {
				Animation shake = AnimationUtils.loadAnimation(mContext,
						R.anim.shake);
				pwdLayout.startAnimation(shake);// 晃动动画
				showToast(getString(R.string.user_login_pwd_null));
				break;
			}

			doLogin();
			break;

		case R.id.btn_go_register:
			ft.replace(R.id.usercenter_parent_fragment, new RegisterFragment());
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack("login");

			ft.commit();

			break;
		}
	}

	/**
	 * Puts up the blocking dialog that the handler dismisses whichever way the reply goes.
	 */
	private void doLogin() {

		buildProgrssDialog("登  录", "正在登录请稍候...");

		ArrayList<Paramater> params = new ArrayList<Paramater>();

		Paramater namePara = new Paramater("userName", userName);
		Paramater pwdPara = new Paramater("password", pwd);

		params.add(namePara);
		params.add(pwdPara);

		// Wraps the two parameters in an XML body under a "user" root. This body is posted, and
		// the URL carries no query string.
		String paramXml = buildXML("user", params);
		String requestUrl = buildUrl("/service/usr/login.xml", null);

		HttpTask httpTask = new HttpTask(requestUrl, paramXml,
				new TaskHandler(), 0);
		httpTask.start();

	}

	class TaskHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				String resource = (String) msg.obj;

				// A null body means no reply arrived, which is reported as no network.
				if (resource != null) {
					Serializer serializer = new Persister();
					Response response = serializer.read(Response.class,
							resource);
					System.err.println(resource);
					System.err.println(response.getCode());
					int response_code = response.getCode();

					if (response_code == Constants.CODE.USER_LOGIN_SUCCESS) {
						// A success code without a user list does nothing beyond closing the
						// dialog.
						if (response.getUsers() != null) {
							user = response.getUsers().get(0);

							int userId = user.getId();
							sp = SharedPrefHelper.getSp(mContext);
							SharedPrefHelper.setInt("user_id", userId);
							SharedPrefHelper.setString("user_name", userName);
							SharedPrefHelper.setBoolean("is_login", true);
							// Keeps only the first ten characters of the registration time. A
							// shorter value throws, and the catch below turns that into the
							// network toast.
							SharedPrefHelper.setString("user_reg_time", user
									.getRegTime().substring(0, 10));
							SharedPrefHelper.setString("user_logo",
									user.getUserLogo());
							SharedPrefHelper.setInt("user_type",
									user.getUserType());
							SharedPrefHelper.setString("provice",
									user.getProvinceName());
							SharedPrefHelper.setString("company_name",
									user.getComName());
							SharedPrefHelper.setString("city",
									user.getAreaName());
							SharedPrefHelper.setString("scope",
									user.getComScope());
							SharedPrefHelper.setInt("class", user.getHyType());
							SharedPrefHelper.setString("introduce",
									user.getComIntroduction());
							SharedPrefHelper.setString("contacter",
									user.getContacter());
							SharedPrefHelper.setString("phone",
									user.getComPhone());
							SharedPrefHelper
									.setString("email", user.getComEmail());
							SharedPrefHelper.setString("address",
									user.getComAddress());
							SharedPrefHelper.setString("user_logo",
									user.getUserLogo());

							// Both branches write auto_login explicitly, so unticking the box
							// overwrites an earlier true.
							if (isAutoLogin) {
								SharedPrefHelper.getSp(mContext);
								SharedPrefHelper.setBoolean("auto_login", true);
							} else {
								SharedPrefHelper.getSp(mContext);
								SharedPrefHelper.setBoolean("auto_login", false);

							}
							// Replaces this fragment without adding to the back stack, so back
							// does not return to the login form.
							FragmentTransaction ft = getFragmentManager().beginTransaction();
							ft.replace(R.id.usercenter_parent_fragment,
									new UsercenterFirstFragment());
							ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
							ft.commit();
							// Cleared after a successful login so the credentials do not stay in
							// the fields.
							userNameEv.setText("");
							passWrdEv.setText("");
						}

					}

					// 设置抖动动画
					if (response_code == Constants.CODE.USER_LOGIN_NAME_INEXISTENCE) {
						// 设置用户名输入框布局抖动
						Animation shake = AnimationUtils.loadAnimation(
								mContext, R.anim.shake);
						userNameLayout.startAnimation(shake);
						showToast("用户名不存在");
					}

					// The code checks are separate ifs. A code matching none of them only closes
					// the dialog.
					if (response_code == Constants.CODE.USER_LOGIN_PWD_ERROR) {
						// 设置密码输入框布局抖动
						Animation shake = AnimationUtils.loadAnimation(
								mContext, R.anim.shake);
						pwdLayout.startAnimation(shake);// 设置抖动
						showToast("密码错误");
					}

				} else {
					showToast("暂无网络");
				}

				// Reached on every path that does not throw, so the dialog never outlives the
				// reply.
				progress.dismiss();

			} catch (Exception e) {
				e.printStackTrace();
				progress.dismiss();
				showToast("网络状态不佳，请重试");
			}

		}

	}

}
