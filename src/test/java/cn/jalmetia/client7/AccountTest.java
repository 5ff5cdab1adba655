/*
 * Robolectric tests drive the user-centre screen through its views: each opens it with
 * UserCentre.open, types into fields and clicks buttons, then checks the shown fragment, toasts,
 * dialogs and stored preferences. Registration is followed through the agreement, the success
 * page, logging out and a repeated name; other tests check each input rule, the service's
 * wrong-name and wrong-password replies, a busy service through Portal.replies, automatic login,
 * the find-password messages and Back. Names come from the clock or UserCentre.newMember, so each
 * run registers new members.
 */
package cn.jalmetia.client7;

import static cn.jalmetia.client7.UserCentre.await;
import static cn.jalmetia.client7.UserCentre.blur;
import static cn.jalmetia.client7.UserCentre.click;
import static cn.jalmetia.client7.UserCentre.text;
import static cn.jalmetia.client7.UserCentre.toast;
import static cn.jalmetia.client7.UserCentre.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import cn.jalmetia.client7.ui.fragment.FindPawFragment;
import cn.jalmetia.client7.ui.fragment.LoginFragment;
import cn.jalmetia.client7.ui.fragment.RegisterFragment;
import cn.jalmetia.client7.ui.fragment.UsercenterFirstFragment;
import cn.jalmetia.client7.utils.SharedPrefHelper;
import cn.jalmetia.client7_407.R;

/** Register, log in, find the password and log out in the user-centre tab. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Registers a fresh name, checks the logged-in page, logs out, and expects the same name to be
	 * refused on a second registration.
	 */
	@Test
	public void registerWithTheAgreementAndTheSuccessThenLogOutAndTheNameIsTaken() {
		FragmentActivity activity = UserCentre.open();
		click(activity, R.id.btn_go_register);
		await(activity, RegisterFragment.class);
		click(activity, R.id.register_deal);
		// deal is the activity reached from the agreement link; its agreement container must be
		// visible, and pressing agree must finish it.
		Activity deal = blur(activity, "flag");
		assertEquals(View.VISIBLE, deal.findViewById(R.id.register_deal_container).getVisibility());
		deal.findViewById(R.id.agree_button).performClick();
		assertTrue(deal.isFinishing());

		// nanoTime modulo 10^11 written in base 36 has at most eight digits, so the name is at
		// most nine characters, under the 15-character maximum the form checks.
		String name = "r" + Long.toString(System.nanoTime() % 100000000000L, 36);
		register(activity, name, "secret1");
		Activity success = blur(activity, "register");
		assertEquals(View.VISIBLE, success.findViewById(R.id.register_success_container).getVisibility());
		await(activity, UsercenterFirstFragment.class);
		assertEquals(name, text(activity, R.id.txt_user_center_user_name));
		assertEquals(activity.getString(R.string.normal_member), text(activity, R.id.txt_user_center_user_type));
		assertEquals("", SharedPrefHelper.getString("user_password", "")); // the password is not kept

		// log out, then the name again
		click(activity, R.id.title_bar_right);
		await(activity, LoginFragment.class);
		// After logout is_login is false, user_id is -1 and user_name is empty; the defaults
		// passed (true, 0, null) differ from these, so each check also fails if a key is simply
		// missing.
		assertEquals(List.of(false, -1, ""), List.of(SharedPrefHelper.getBoolean("is_login", true),
				SharedPrefHelper.getInt("user_id", 0), SharedPrefHelper.getString("user_name", null)));
		click(activity, R.id.btn_go_register);
		// Uses the same name and password as before, so the refusal can only come from the name
		// being taken.
		register(activity, name, "secret1");
		toast(activity.getString(R.string.user_name_exist));
	}

	@Test
	public void registerChecksAgreementFormatAndLengths() throws Exception {
		FragmentActivity activity = UserCentre.open();
		click(activity, R.id.btn_go_register);
		// The first click clears the agreement box, which the first case shows; the click after
		// that case ticks it again.
		click(activity, R.id.ch_box_agree_deal);
		register(activity, "abcd", "secret1");
		assertEquals("请同意注册协议后，再注册!", ShadowToast.getTextOfLatestToast());
		click(activity, R.id.ch_box_agree_deal);
		// Each case breaks one rule while the other field stays valid, so only that rule's message
		// is expected: an underscore in the name, a hyphen in the password, each empty field, and
		// one past each length bound (name 3 and 16, password 5 and 17).
		String[][] cases = {{"ab_cd", "secret1", "用户名格式不正确!"}, {"abcd", "secret-1", "密码格式不正确!"},
				{"", "secret1", "用户名未填写!"}, {"abcd", "", "密码未填写!"},
				{"abc", "secret1", "用户名长度最少4位!"}, {"abcdefghijklmnop", "secret1", "用户名长度最多15位!"},
				{"abcd", "12345", "密码长度最少6位!"}, {"abcd", "12345678901234567", "密码长度最多16位!"}};
		for (String[] c : cases) {
			register(activity, c[0], c[1]);
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
		// The try block limits Portal.replies("busy") to this one attempt, and closing it ends
		// that setting before the test returns.
		try (AutoCloseable busy = Portal.replies("busy")) {
			register(activity, "abcd", "secret1");
			toast("网络状态不佳，请重试");
		}
	}

	@Test
	public void loginGivesTheCodesMessagesThenLogsInWithAutoLogin() throws Exception {
		String name = UserCentre.newMember();
		FragmentActivity activity = UserCentre.open();
		// The first two texts are the screen's own checks from string resources; the last two come
		// from the service for an unknown name and a wrong password.
		String[][] cases = {{"", "secret1", activity.getString(R.string.user_login_name_null)},
				{name, "", activity.getString(R.string.user_login_pwd_null)}, {name + "x", "secret1", "用户名不存在"},
				{name, "secret2", "密码错误"}};
		for (String[] c : cases) {
			login(activity, c[0], c[1]);
			toast(c[2]);
		}
		try (AutoCloseable busy = Portal.replies("busy")) {
			login(activity, name, "secret1");
			toast("网络状态不佳，请重试");
		}
		// Ticking auto-login before a good login must store auto_login while still keeping no
		// password, and a newly opened screen must then go straight to the user-centre fragment.
		click(activity, R.id.ch_box_auto_login);
		login(activity, name, "secret1");
		await(activity, UsercenterFirstFragment.class);
		assertTrue(SharedPrefHelper.getBoolean("auto_login", false));
		assertEquals("", SharedPrefHelper.getString("user_password", ""));
		assertTrue(UserCentre.shown(UserCentre.open()) instanceof UsercenterFirstFragment);
	}

	@Test
	public void findPasswordSendsANewOneOrSaysWhyNot() throws Exception {
		String mailed = UserCentre.newMember();
		// Only this member gets an email address; the second newMember below has none, which gives
		// the no-email message.
		UserCentre.post("/service/usr/ucom.xml", "<user><id>" + UserCentre.id(mailed) + "</id><comEmail>" + mailed
				+ "@mail.test</comEmail></user>");
		FragmentActivity activity = UserCentre.open();
		click(activity, R.id.tv_find_paw);
		await(activity, FindPawFragment.class);
		EditText field = (EditText) activity.findViewById(R.id.layout_find_paw).findViewById(R.id.edit);
		assertEquals("请输入用户名", field.getHint().toString());
		// The cases run from a blank name to an unknown name, a member without email, and finally
		// the member with an email.
		String[][] cases = {{" ", "用户名不能为空"}, {mailed + "x", "该用户名不存在，请重新输入"},
				{UserCentre.newMember(), "对不起，您未填写邮箱，无法找回密码"}, {mailed, "系统已将新密码发送到您的注册邮箱，操作成功！"}};
		for (String[] c : cases) {
			field.setText(c[0]);
			click(activity, R.id.btn_find_paw);
			toast(c[1]);
		}
		// After the reset the old password no longer logs in: the reply carries code -2.
		assertTrue(UserCentre.login(mailed, "secret1").contains("<code>-2</code>"));
	}

	/** Back in the user-centre tab only asks before exiting; opened on its own (to log in first) it just goes back. */
	@Test
	public void backAsksInTheTabAndGoesBackOnItsOwn() {
		Activity tabs = Robolectric.buildActivity(Activity.class).setup().get();
		FragmentActivity tab = UserCentre.open();
		ReflectionHelpers.setField(tab, "mParent", tabs); // as the main tab screen hosts it
		back(tab);
		// With a parent set, Back shows the confirmation dialog and neither activity finishes.
		assertTrue(Portal.dialog().isShowing());
		assertFalse(tab.isFinishing() || tabs.isFinishing());

		// Clears the recorded dialog so the null check below concerns only the second Back.
		ShadowAlertDialog.reset();
		FragmentActivity own = UserCentre.open();
		back(own);
		assertNull(Portal.dialog());
		assertTrue(own.isFinishing());
	}

	private static void back(Activity activity) {
		// Sends a full press, down then up, as a real key does.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	private static void register(FragmentActivity activity, String name, String password) {
		type(activity, R.id.et_register_username, name);
		type(activity, R.id.et_register_password, password);
		click(activity, R.id.register_button);
	}

	private static void login(FragmentActivity activity, String name, String password) {
		// Clearing toasts first lets each case's toast check see only this login's message.
		ShadowToast.reset();
		type(activity, R.id.et_login_username, name);
		type(activity, R.id.et_login_password, password);
		click(activity, R.id.btn_login);
	}
}
