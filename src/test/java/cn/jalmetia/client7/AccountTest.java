package cn.jalmetia.client7;

import static cn.jalmetia.client7.UserCentre.await;
import static cn.jalmetia.client7.UserCentre.click;
import static cn.jalmetia.client7.UserCentre.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalmetia.client7.ui.BlurActivity;
import cn.jalmetia.client7.ui.fragment.FindPawFragment;
import cn.jalmetia.client7.ui.fragment.LoginFragment;
import cn.jalmetia.client7.ui.fragment.RegisterFragment;
import cn.jalmetia.client7.ui.fragment.UsercenterFirstFragment;
import cn.jalmetia.client7.utils.SharedPrefHelper;
import cn.jalmetia.client7_407.R;

/** Register, log in, find the password and log out in the user-centre tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	@Before
	public void start() {
		UserCentre.newProcess();
	}

	@Test
	public void registerShowsTheAgreementAndTheSuccessThenTheHome() {
		FragmentActivity activity = UserCentre.open();
		click(activity, R.id.btn_go_register);
		await(activity, RegisterFragment.class);
		click(activity, R.id.register_deal);
		Activity deal = blur(activity, "flag");
		assertEquals(View.VISIBLE, deal.findViewById(R.id.register_deal_container).getVisibility());
		deal.findViewById(R.id.agree_button).performClick();
		assertTrue(deal.isFinishing());

		String name = "r" + Long.toString(System.nanoTime() % 100000000000L, 36);
		register(activity, name);
		Activity success = blur(activity, "register");
		assertEquals(View.VISIBLE, success.findViewById(R.id.register_success_container).getVisibility());
		await(activity, UsercenterFirstFragment.class);
		assertEquals(name, text(activity, R.id.txt_user_center_user_name));
		assertEquals(activity.getString(R.string.normal_member), text(activity, R.id.txt_user_center_user_type));
		assertTrue(SharedPrefHelper.getBoolean("is_login", false));

		// logged out, the same name again: the service keeps it taken
		click(activity, R.id.title_bar_right);
		await(activity, LoginFragment.class);
		click(activity, R.id.btn_go_register);
		await(activity, RegisterFragment.class);
		register(activity, name);
		Wait.until(() -> activity.getString(R.string.user_name_exist).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void registerChecksAgreementFormatAndLengths() {
		FragmentActivity activity = UserCentre.open();
		click(activity, R.id.btn_go_register);
		await(activity, RegisterFragment.class);
		EditText password = (EditText) activity.findViewById(R.id.et_register_password);
		click(activity, R.id.ch_box_show_password);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());

		click(activity, R.id.ch_box_agree_deal);
		expect(activity, "abcd", "secret1", "请同意注册协议后，再注册!");
		click(activity, R.id.ch_box_agree_deal);
		expect(activity, "ab_cd", "secret1", "用户名格式不正确!");
		expect(activity, "abcd", "secret-1", "密码格式不正确!");
		expect(activity, "", "secret1", "用户名未填写!");
		expect(activity, "abcd", "", "密码未填写!");
		expect(activity, "abc", "secret1", "用户名长度最少4位!");
		expect(activity, "abcdefghijklmnop", "secret1", "用户名长度最多15位!");
		expect(activity, "abcd", "12345", "密码长度最少6位!");
		expect(activity, "abcd", "12345678901234567", "密码长度最多16位!");
	}

	@Test
	public void loginWithAutoLoginThenTheTabOpensOnTheHome() throws Exception {
		String name = UserCentre.newMember("secret1");
		FragmentActivity activity = UserCentre.open();
		type(activity, R.id.et_login_username, name);
		type(activity, R.id.et_login_password, "secret1");
		click(activity, R.id.ch_box_auto_login);
		click(activity, R.id.btn_login);
		await(activity, UsercenterFirstFragment.class);
		assertTrue(SharedPrefHelper.getBoolean("auto_login", false));
		assertEquals(name, SharedPrefHelper.getString("user_name", ""));

		assertTrue(UserCentre.shown(UserCentre.open()) instanceof UsercenterFirstFragment);
	}

	@Test
	public void loginGivesTheCodesMessages() throws Exception {
		String name = UserCentre.newMember("secret1");
		FragmentActivity activity = UserCentre.open();
		login(activity, "", "secret1", activity.getString(R.string.user_login_name_null));
		login(activity, name, "", activity.getString(R.string.user_login_pwd_null));
		login(activity, name + "x", "secret1", "用户名不存在");
		login(activity, name, "secret2", "密码错误");
		assertTrue(UserCentre.shown(activity) instanceof LoginFragment);
	}

	@Test
	public void findPasswordSendsANewOneOrSaysWhyNot() throws Exception {
		String withMail = UserCentre.newMember("secret1");
		UserCentre.post("/service/usr/ucom.xml", "<user><id>" + UserCentre.id(withMail, "secret1")
				+ "</id><comEmail>" + withMail + "@mail.test</comEmail></user>");
		String withoutMail = UserCentre.newMember("secret1");
		FragmentActivity activity = UserCentre.open();
		click(activity, R.id.tv_find_paw);
		await(activity, FindPawFragment.class);
		EditText field = (EditText) activity.findViewById(R.id.layout_find_paw).findViewById(R.id.edit);
		assertEquals("请输入用户名", field.getHint().toString());

		findPassword(activity, field, " ", "用户名不能为空");
		findPassword(activity, field, withMail + "x", "该用户名不存在，请重新输入");
		findPassword(activity, field, withoutMail, "对不起，您未填写邮箱，无法找回密码");
		findPassword(activity, field, withMail, "系统已将新密码发送到您的注册邮箱，操作成功！");
		assertTrue(UserCentre.login(withMail, "secret1").contains("<code>-2</code>"));
	}

	@Test
	public void logoutClearsTheMemberAndShowsTheLogin() throws Exception {
		FragmentActivity activity = UserCentre.loggedIn(UserCentre.newMember("secret1"), "secret1");
		click(activity, R.id.title_bar_right);
		await(activity, LoginFragment.class);
		assertEquals(false, SharedPrefHelper.getBoolean("is_login", true));
		assertEquals(-1, SharedPrefHelper.getInt("user_id", 0));
		assertEquals("", SharedPrefHelper.getString("user_name", null));
	}

	private static void register(FragmentActivity activity, String name) {
		type(activity, R.id.et_register_username, name);
		type(activity, R.id.et_register_password, "secret1");
		click(activity, R.id.register_button);
	}

	private static void expect(FragmentActivity activity, String name, String password, String toast) {
		type(activity, R.id.et_register_username, name);
		type(activity, R.id.et_register_password, password);
		click(activity, R.id.register_button);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static void login(FragmentActivity activity, String name, String password, String toast) {
		ShadowToast.reset();
		type(activity, R.id.et_login_username, name);
		type(activity, R.id.et_login_password, password);
		click(activity, R.id.btn_login);
		Wait.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void findPassword(FragmentActivity activity, EditText field, String name, String toast) {
		ShadowToast.reset();
		field.setText(name);
		click(activity, R.id.btn_find_paw);
		Wait.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the fragment to start BlurActivity with the flag and starts it as the system would. */
	static Activity blur(FragmentActivity activity, String flag) {
		Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BlurActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(flag, intent.getStringExtra("flag"));
		return Robolectric.buildActivity(BlurActivity.class, intent).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
