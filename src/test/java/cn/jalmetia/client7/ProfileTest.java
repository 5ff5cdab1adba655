/*
 * Tests the user-centre home and the screens its rows open: the logo, the password, the company
 * profile with its map location, and the upgrade application. Each test logs a fresh member in
 * through UserCentre and drives the views. Results are read from toasts or blur screens, then
 * checked against what the service's login reply holds. Portal.replies swaps the service out where
 * a failure must be shown. Three private helpers type a password change, read the logo drawable
 * and pick a spinner item by text.
 */
package cn.jalmetia.client7;

import static cn.jalmetia.client7.UserCentre.answer;
import static cn.jalmetia.client7.UserCentre.await;
import static cn.jalmetia.client7.UserCentre.blur;
import static cn.jalmetia.client7.UserCentre.click;
import static cn.jalmetia.client7.UserCentre.field;
import static cn.jalmetia.client7.UserCentre.text;
import static cn.jalmetia.client7.UserCentre.toast;
import static cn.jalmetia.client7.UserCentre.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import cn.jalmetia.client7.ui.MyMapActivity;
import cn.jalmetia.client7.ui.fragment.ApplyUpdateFragment;
import cn.jalmetia.client7.ui.fragment.EditUserFragment;
import cn.jalmetia.client7.ui.fragment.HistoryMessageFragment;
import cn.jalmetia.client7.ui.fragment.ModifyPawFragment;
import cn.jalmetia.client7.ui.fragment.MyAdviceFragment;
import cn.jalmetia.client7.ui.fragment.MyCollectionFragment;
import cn.jalmetia.client7.ui.fragment.MySupplyBuyFragment;
import cn.jalmetia.client7.ui.fragment.UsercenterFirstFragment;
import cn.jalmetia.client7.utils.SharedPrefHelper;
import cn.jalmetia.client7_407.R;

/** The user-centre home, the logo, the password, the company profile and the upgrade application. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/**
	 * Checks the member's name, type and registration date on the home. Each row is clicked in
	 * turn, the fragment it opens is awaited, and the back stack is popped to the home so the next
	 * row can be found.
	 */
	@Test
	public void homeShowsTheMemberAndItsRowsOpenTheirScreens() throws Exception {
		UserCentre.regionsLoaded();
		String name = UserCentre.company();
		FragmentActivity activity = UserCentre.loggedIn(name, "secret1");
		// The company name is a fixed prefix followed by the login name, as this assertion expects
		// from the seeded company.
		assertEquals("鑫达贸易" + name, text(activity, R.id.txt_user_center1));
		assertEquals(name, text(activity, R.id.txt_user_center_user_name));
		assertEquals(activity.getString(R.string.normal_member), text(activity, R.id.txt_user_center_user_type));
		// The registration date shows as a four-digit year, then two-digit month and day.
		assertTrue(text(activity, R.id.txt_user_center_register_time).matches("\\d{4}-\\d\\d-\\d\\d"));
		int[] rows = {R.id.user_center_lv0, R.id.user_center_lv1, R.id.user_center_lv2, R.id.user_center_lv3,
				R.id.user_center_lv4, R.id.user_center_lv5, R.id.btn_go_modify_paw, R.id.btn_go_apply_update};
		// Paired with rows by index; the two post rows open the same fragment, so the buy row's
		// title is checked to tell them apart.
		Class<?>[] screens = {EditUserFragment.class, MySupplyBuyFragment.class, MySupplyBuyFragment.class,
				MyAdviceFragment.class, MyCollectionFragment.class, HistoryMessageFragment.class,
				ModifyPawFragment.class, ApplyUpdateFragment.class};
		for (int i = 0; i < rows.length; i++) {
			click(activity, rows[i]);
			await(activity, screens[i].asSubclass(Fragment.class));
			if (i == 2) {
				assertEquals(activity.getString(R.string.user_center_lv2), text(activity, R.id.title_bar_text));
			}
			activity.getSupportFragmentManager().popBackStackImmediate();
			await(activity, UsercenterFirstFragment.class);
		}
	}

	/**
	 * Menu button one takes a picture: the camera is answered with 120 by 90, then the crop with
	 * 96 by 96. The crop's width is then checked on the server and in the view, and again after
	 * the tab is reopened.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void changeTheLogoWithATakenPicture() throws Exception {
		FragmentActivity activity = UserCentre.loggedIn(UserCentre.newMember(), "secret1");
		click(activity, R.id.layout_head_portrait);
		UserCentre.menu(R.id.button1);
		answer(activity, MediaStore.ACTION_IMAGE_CAPTURE, new Intent().putExtra("data",
				UserCentre.picture(120, 90, Color.RED)));
		Intent crop = answer(activity, "com.android.camera.action.CROP", new Intent().putExtra("data",
				UserCentre.picture(96, 96, Color.BLUE)));
		// The crop is asked to write to a fixed file URI.
		assertEquals(Uri.parse("file:///sdcard/myImage/111.obj"), crop.getData());
		toast("图像更改成功");
		// The user_logo preference holds the path the service stored.
		assertEquals(96, UserCentre.served(SharedPrefHelper.getString("user_logo", "")).getWidth());
		assertEquals(96, logo(activity).getIntrinsicWidth());

		// the tab opened again shows the logo the service keeps
		FragmentActivity again = UserCentre.open();
		// The drawable may be null until the logo arrives, so both conditions are waited on.
		Wait.until(() -> logo(again) != null && logo(again).getIntrinsicWidth() == 96);
	}

	@Test
	public void changePasswordChecksThenSucceeds() throws Exception {
		String name = UserCentre.newMember();
		FragmentActivity activity = UserCentre.loggedIn(name, "secret1");
		click(activity, R.id.btn_go_modify_paw);
		await(activity, ModifyPawFragment.class);
		// Each case is old, new, confirm and the expected message, in the order the screen checks
		// them. "12345" has 5 characters, under the minimum of 6; the 17-character value is over
		// the maximum of 16; "secret22" has 8 and passes.
		String[][] cases = {{"", "secret22", "secret22", "旧密码未填写!"}, {"secret1", "", "", "新密码未填写!"},
				{"secret1", "12345", "12345", "新密码最少6位长!"},
				{"secret1", "12345678901234567", "12345678901234567", "新密码最多16位长!"},
				{"secret1", "secret22", "", "确认新密码未填写!"}, {"secret1", "secret22", "secret23", "两次密码输入不一致!"},
				{"secret9", "secret22", "secret22", "旧密码不正确!"}, {"secret1", "secret1", "secret1", "新密码与旧密码相同，请重新输入！"}};
		for (String[] c : cases) {
			modify(activity, c[0], c[1], c[2]);
			toast(c[3]); // the old password is checked by the service
		}
		// Success shows a blur screen, and a login with the new password then returns code 1.
		modify(activity, "secret1", "secret22", "secret22");
		assertEquals("修改成功!", text(blur(activity, "update_pwd"), R.id.blur_message));
		assertTrue(UserCentre.login(name, "secret22").contains("<code>1</code>"));
		// again, from the password it has now; and with no service
		modify(activity, "secret22", "secret33", "secret33");
		blur(activity, "update_pwd");
		assertTrue(UserCentre.login(name, "secret33").contains("<code>1</code>"));
		// With no service the change shows the weak-network toast.
		try (AutoCloseable down = Portal.replies(null)) {
			modify(activity, "secret33", "secret44", "secret44");
			toast("网络状态不佳，请重试");
		}
	}

	/**
	 * Another member first takes an email address, so the taken-address check can fire. The
	 * location button refuses to work before an address is typed. Each case fills one more field
	 * and expects the next message. Valid choices are then made, the map place is picked, and the
	 * login reply is checked for the stored type, city and address.
	 */
	@Test
	public void editTheCompanyProfileAfterItsChecksWithItsMapLocation() throws Exception {
		UserCentre.regionsLoaded();
		String other = UserCentre.newMember();
		UserCentre.post("/service/usr/ucom.xml", "<user><id>" + UserCentre.id(other) + "</id><comEmail>" + other
				+ "@mail.test</comEmail></user>");
		String name = UserCentre.newMember();
		FragmentActivity activity = UserCentre.loggedIn(name, "secret1");
		click(activity, R.id.user_center_lv0);
		await(activity, EditUserFragment.class);
		click(activity, R.id.txt_edit_location);
		assertEquals("请先填入地址", ShadowToast.getTextOfLatestToast());
		// Masks off the variation bits so only the input class is compared.
		assertEquals(InputType.TYPE_CLASS_TEXT, field(activity, R.id.edit_user_email).getInputType()
				& InputType.TYPE_MASK_CLASS);
		// The blank member name " " is refused the same as an empty one.
		Object[][] cases = {{R.id.edit_user_nick_name, " ", "请填写会员名称"},
				{R.id.edit_user_nick_name, "宏远机电" + name, "请填写电话号码"},
				{R.id.edit_user_contact_telphone, "020-12345678", "请填写地址"},
				{R.id.edit_user_location, "天河路1号", "请填写e-mail地址"},
				{R.id.edit_user_email, "sales@hongyuan", "e-mail地址格式有误"},
				{R.id.edit_user_email, other + "@mail.test", "您的邮箱已经被占用"}};
		for (Object[] c : cases) {
			field(activity, (Integer) c[0]).setText((String) c[1]);
			click(activity, R.id.edit_submit);
			toast((String) c[2]);
		}

		field(activity, R.id.edit_user_email).setText(name + "@hongyuan.test");
		choose(activity, R.id.com_type, "电子电工");
		choose(activity, R.id.spiner_provice, "广东省");
		// The city spinner has no adapter until a province is chosen.
		Wait.until(() -> ((Spinner) activity.findViewById(R.id.spiner_city)).getAdapter() != null);
		choose(activity, R.id.spiner_city, "广州市");
		click(activity, R.id.txt_edit_location);
		Intent locate = UserCentre.started(activity, MyMapActivity.class);
		assertEquals(List.of("天河路1号", "广东省"), List.of(locate.getStringExtra("addr"),
				locate.getStringExtra("province")));
		Robolectric.buildActivity(MyMapActivity.class, locate).setup();
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ListView places = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.places);
		places.performItemClick(places.getChildAt(0), 0, 0);
		// back from the map the address is the place picked there
		UserCentre.controller.pause().stop().restart().resume();
		// The address becomes the province, a space, then the place.
		assertEquals("广东省 天河路1号", field(activity, R.id.edit_user_location).getText().toString());

		click(activity, R.id.edit_submit);
		toast("企业信息修改成功!");
		await(activity, UsercenterFirstFragment.class);
		assertEquals("宏远机电" + name, text(activity, R.id.txt_user_center1));
		String member = UserCentre.login(name, "secret1");
		// The whole reply is the failure message, so a miss shows what came back.
		assertTrue(member, member.contains("<hyType>2</hyType>") && member.contains("<areaName>广州市</areaName>")
				&& member.contains("<comAddress>广东省 天河路1号</comAddress>"));

		// an address typed in, with no map, goes as typed; a reply that cannot be read is told
		click(activity, R.id.user_center_lv0);
		await(activity, EditUserFragment.class);
		field(activity, R.id.edit_user_location).setText("天河路2号");
		// A body that is not XML gives the weak-network toast; the submit after the close saves
		// the typed address.
		try (AutoCloseable busy = Portal.replies("busy")) {
			click(activity, R.id.edit_submit);
			toast("网络状态不佳，请重试");
		}
		click(activity, R.id.edit_submit);
		toast("企业信息修改成功!");
		assertTrue(UserCentre.login(name, "secret1").contains("<comAddress>天河路2号</comAddress>"));
	}

	/**
	 * The first application shows the apply_update blur screen, and the second shows apply_updated
	 * with its wait message.
	 */
	@Test
	public void applyForTheUpgradeThenAgain() throws Exception {
		FragmentActivity activity = UserCentre.loggedIn(UserCentre.newMember(), "secret1");
		click(activity, R.id.btn_go_apply_update);
		await(activity, ApplyUpdateFragment.class);
		click(activity, R.id.btn_apply_update);
		assertEquals("申请提交成功!", text(blur(activity, "apply_update"), R.id.blur_message));
		click(activity, R.id.btn_apply_update);
		assertEquals("请耐心等待!", text(blur(activity, "apply_updated"), R.id.blur_message));
	}

	/**
	 * Only types and clicks; the caller checks the toast or blur screen that follows.
	 */
	private static void modify(FragmentActivity activity, String old, String password, String confirm) {
		type(activity, R.id.et_old_paw, old);
		type(activity, R.id.et_new_paw, password);
		type(activity, R.id.et_confirm_new_paw, confirm);
		click(activity, R.id.btn_modify_paw);
	}

	private static Drawable logo(Activity activity) {
		return ((ImageView) activity.findViewById(R.id.img_head_portrait)).getDrawable();
	}

	/**
	 * Selects each position whose item equals the text, so the last match wins among duplicates.
	 * With no match the wait below is never met.
	 */
	private static void choose(Activity activity, int spinner, String item) {
		Spinner view = (Spinner) activity.findViewById(spinner);
		for (int i = 0; i < view.getCount(); i++) {
			if (item.equals(view.getItemAtPosition(i))) {
				view.setSelection(i);
			}
		}
		Wait.until(() -> item.equals(view.getSelectedItem()));
	}
}
