/*
 * Registers a new account from a username and password form. onClick checks the input;
 * doUserRegister then sends it as XML through HttpTask, and TaskHandler parses the XML Response on
 * the main thread. When registration succeeds, the handler saves the new user's id, the typed
 * name, a login flag, the registration date and the user type to shared preferences. It then opens
 * BlurActivity and, 800 ms later, replaces this fragment with UsercenterFirstFragment. The
 * username and password fields carry the submitted values from onClick to the handler.
 * UserCenterFragmentActivity.isRegister is set true while this screen shows and cleared on
 * success.
 */
package cn.jalmetia.client7.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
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
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.client7.localbean.Paramater;
import cn.jalmetia.client7.simplebean.Response;
import cn.jalmetia.client7.simplebean.User;
import cn.jalmetia.client7.ui.BlurActivity;
import cn.jalmetia.client7.ui.HomeActivity1;
import cn.jalmetia.client7.ui.UserCenterFragmentActivity;
import cn.jalmetia.client7.ui.main.Constants;
import cn.jalmetia.client7.utils.HttpTask;
import cn.jalmetia.client7.utils.JalmetiaUtils;
import cn.jalmetia.client7.utils.SharedPrefHelper;
import cn.jalmetia.client7_407.R;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class RegisterFragment extends BaseFragment implements View.OnClickListener {
	private Context mContext;
	private String username;
	private String password;
	private EditText etUserName;
	private EditText etPassword;
	private Button registerBtn;
	private FragmentActivity parentActivity;
	private CheckBox chShowPassWord;
	private CheckBox agreeDeal;
	private TextView deal;
	private TextView tvUNameTip;
	private SharedPrefHelper sp;
	private Toast t;
	public User user;

	/**
	 * Stores the activity and its application context before inflating, because later animations,
	 * intents and preference access all go through mContext.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		parentActivity = getActivity();
		mContext = parentActivity.getApplicationContext();
		loadLayout(inflater, container); // 加载布局（独立出来，方便继承）
		return loadLayout(inflater, container);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		findViewById(view);// 查找控件（必须放在拿到布局之后）
		setListener();// 设置监听器
		setLeftButtonListener(this);
		process(); // 设置标题等 不依赖网络
	}

	// 用户注册
	public void doUserRegister() {
		// Reached only after onClick's checks pass; the progress dialog opened here is dismissed
		// by TaskHandler on every path, including parse failure.
		buildProgrssDialog("注  册", "正在注册请稍候...");
		ArrayList<Paramater> params = new ArrayList<Paramater>();
		Paramater namePara = new Paramater("userName", username);
		Paramater pwdPara = new Paramater("password", password);
		params.add(namePara);
		params.add(pwdPara);

		// The two parameters, named userName and password, are passed to buildXML under the root
		// name "user" to form the request body.
		String paramXml = buildXML("user", params);

		// The Handler is created here on the UI thread during a click, so handleMessage runs on
		// that thread and may touch views.
		new HttpTask(buildUrl("/service/usr/reg.xml", null), paramXml,
				new TaskHandler(), 0).start();
	}

	@Override
	protected void findViewById(View container) {
		etUserName = (EditText) container.findViewById(R.id.et_register_username);
		etPassword = (EditText) container.findViewById(R.id.et_register_password);
		registerBtn = (Button) container.findViewById(R.id.register_button);
		chShowPassWord = (CheckBox) container.findViewById(R.id.ch_box_show_password);
		agreeDeal = (CheckBox) container.findViewById(R.id.ch_box_agree_deal);
		deal = (TextView) container.findViewById(R.id.register_deal);
	}

	@Override
	protected View loadLayout(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.register, container, false);
	}

	@Override
	protected void loadLayout() {

	}

	@Override
	protected void process() {
		// Marks the user center as being in registration mode; TaskHandler resets it to false
		// after a successful sign-up.
		UserCenterFragmentActivity.isRegister = true;
		setTitle(getString(R.string.register));
	}

	@Override
	protected void setListener() {
		registerBtn.setOnClickListener(this);
		deal.setOnClickListener(this);
		chShowPassWord
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Switching between the visible-password and password variations toggles
						// whether typed characters are shown or masked.
						if (isChecked) {
							etPassword
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
						} else {
							etPassword
									.setInputType(InputType.TYPE_CLASS_TEXT
											| InputType.TYPE_TEXT_VARIATION_PASSWORD);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// 隐藏软键盘
		InputMethodManager imm = (InputMethodManager) v.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The soft keyboard is hidden before any button is handled, so toasts and shake animations
		// stay visible.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
		}
		int id = v.getId();
		Intent mIntent = null;

		if (id == registerBtn.getId()) {
			// Both values are trimmed, so "  abcd  " is checked and sent as "abcd".
			username = etUserName.getText().toString().trim();
			password = etPassword.getText().toString().trim();

			// Checks run in a fixed order and the first failure shows a toast and returns:
			// agreement box, character check on name then password, emptiness, then lengths.
			if (!agreeDeal.isChecked()) {
				showToast("请同意注册协议后，再注册!");
				return;
			}

			if (!JalmetiaUtils.getInstance(parentActivity).checkIsLetterOrDigit(
					username)) {
				showToast("用户名格式不正确!");
				return;
			}

			if (!JalmetiaUtils.getInstance(parentActivity).checkIsLetterOrDigit(
					password)) {
				showToast("密码格式不正确!");
				return;
			}

			// Length rules are 4 to 15 for the name and 6 to 16 for the password; for example
			// "abc" shakes the username row, and a 17-character password shakes the password row.
			if (username == null || ("").equals(username)) {
				Animation shake = AnimationUtils.loadAnimation(mContext,
						R.anim.shake);
				getView().findViewById(R.id.layout_username).startAnimation(shake);
				showToast("用户名未填写!");
				return;
			} else if (password == null || ("").equals(password)) {
				Animation shake = AnimationUtils.loadAnimation(mContext,
						R.anim.shake);
				getView().findViewById(R.id.layout_password).startAnimation(shake);
				showToast("密码未填写!");
				return;
			} else if (username.length() < 4) {
				Animation shake = AnimationUtils.loadAnimation(mContext,
						R.anim.shake);
				getView().findViewById(R.id.layout_username).startAnimation(shake);
				showToast("用户名长度最少4位!");
				return;
			} else if (username.length() > 15) {
				Animation shake = AnimationUtils.loadAnimation(mContext,
						R.anim.shake);
				getView().findViewById(R.id.layout_username).startAnimation(shake);
				showToast("用户名长度最多15位!");
				return;
			} else if (password.length() < 6) {
				Animation shake = AnimationUtils.loadAnimation(mContext,
						R.anim.shake);
				getView().findViewById(R.id.layout_password).startAnimation(shake);
				showToast("密码长度最少6位!");
				return;
			} else if (password.length() > 16) {
				Animation shake = AnimationUtils.loadAnimation(mContext,
						R.anim.shake);
				getView().findViewById(R.id.layout_password).startAnimation(shake);
				showToast("密码长度最多16位!");
				return;
			}
			doUserRegister();

		}

		// Opens BlurActivity with the extra flag set to "flag", unlike the "register" value sent
		// after a successful sign-up.
		if (id == deal.getId()) {
			// 查看c7用户协议
			Intent dealIntent = new Intent(mContext, BlurActivity.class)
					.putExtra("flag", "flag");
			startActivity(dealIntent);
		}

		switch (id) {
		case R.id.title_bar_left:
			// The left title button starts HomeActivity1 rather than popping back.
			mIntent = new Intent(parentActivity, HomeActivity1.class);
			startActivity(mIntent);
			break;
		}
	}

	class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			try {
				// msg.obj is expected to hold the response XML; null leads to the no-network
				// toast.
				String resource = (String) msg.obj;
				if (resource != null) {
					Serializer serializer = new Persister();
					Response response = serializer.read(Response.class,
							resource);
					int response_code = response.getCode();
					// Data is stored only when the code equals USER_REGISTER_SUCCESS and a user
					// list is present; the first user in that list is used.
					if (response_code == Constants.CODE.USER_REGISTER_SUCCESS) {
						// 如果请求成功
						if (response.getUsers() != null) {
							// 如果得到的user不为空
							user = response.getUsers().get(0); // 获取
							int userId = user.getId();

							sp = SharedPrefHelper.getSp(mContext);
							sp.setInt("user_id", userId); // 设置user_id
							// The saved name is the one typed in the form, not a value read from
							// the response.
							sp.setString("user_name", username); // user_name
							sp.setBoolean("is_login", true); // is_login
							System.out.println(user.getId());
							// Only the first ten characters of the registration time are kept; a
							// shorter or null value throws and ends in the retry toast from the
							// catch block.
							sp.setString("user_reg_time", user.getRegTime()
									.substring(0, 10)); // user_reg_time
							sp.setInt("user_type", user.getUserType()); // user_type

							Intent intent = new Intent(mContext,
									BlurActivity.class)
									.putExtra("flag", "register");

							startActivity(intent);

							UserCenterFragmentActivity.isRegister = false;

							Timer timer = new Timer();
							// The timer fires once after 800 ms and swaps this fragment for
							// UsercenterFirstFragment; commitAllowingStateLoss lets the swap run
							// even after the activity's state has been saved.
							timer.schedule(new TimerTask() {
								
								@Override
								public void run() {
									FragmentManager fm;
									FragmentTransaction ft;
									fm = getFragmentManager();
									ft = fm.beginTransaction();
									ft.remove(RegisterFragment.this).replace(R.id.usercenter_parent_fragment, new UsercenterFirstFragment()).commitAllowingStateLoss();
								}
							}, 800);
							
							
						}
					}
					// A taken name shakes the username row and shows the string resource for an
					// existing user.
					if (response_code == Constants.CODE.USER_NAME_EXIST) {
						Animation shake = AnimationUtils.loadAnimation(
								mContext, R.anim.shake);
						getView().findViewById(R.id.layout_username)
								.startAnimation(shake);
						showToast(getString(R.string.user_name_exist));
					}
				} else {
					showToast("暂无网络");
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
