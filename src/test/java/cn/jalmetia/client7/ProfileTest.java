package cn.jalmetia.client7;

import static cn.jalmetia.client7.AccountTest.blur;
import static cn.jalmetia.client7.AccountTest.text;
import static cn.jalmetia.client7.UserCentre.answer;
import static cn.jalmetia.client7.UserCentre.await;
import static cn.jalmetia.client7.UserCentre.click;
import static cn.jalmetia.client7.UserCentre.field;
import static cn.jalmetia.client7.UserCentre.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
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

	@Before
	public void start() {
		UserCentre.newProcess();
	}

	@Test
	public void homeShowsTheMemberAndItsRowsOpenTheirScreens() throws Exception {
		UserCentre.regionsLoaded();
		String name = UserCentre.newMember("secret1");
		UserCentre.post("/service/usr/ucom.xml", "<user><id>" + UserCentre.id(name, "secret1")
				+ "</id><comName>恒通五金" + name + "</comName></user>");
		FragmentActivity activity = UserCentre.loggedIn(name, "secret1");
		assertEquals("恒通五金" + name, text(activity, R.id.txt_user_center1));
		assertEquals(name, text(activity, R.id.txt_user_center_user_name));
		assertEquals(activity.getString(R.string.normal_member), text(activity, R.id.txt_user_center_user_type));
		assertTrue(text(activity, R.id.txt_user_center_register_time).matches("\\d{4}-\\d\\d-\\d\\d"));

		Map<Integer, Class<? extends Fragment>> rows = new LinkedHashMap<Integer, Class<? extends Fragment>>();
		rows.put(R.id.user_center_lv0, EditUserFragment.class);
		rows.put(R.id.user_center_lv1, MySupplyBuyFragment.class);
		rows.put(R.id.user_center_lv2, MySupplyBuyFragment.class);
		rows.put(R.id.user_center_lv3, MyAdviceFragment.class);
		rows.put(R.id.user_center_lv4, MyCollectionFragment.class);
		rows.put(R.id.user_center_lv5, HistoryMessageFragment.class);
		rows.put(R.id.btn_go_modify_paw, ModifyPawFragment.class);
		rows.put(R.id.btn_go_apply_update, ApplyUpdateFragment.class);
		for (Map.Entry<Integer, Class<? extends Fragment>> row : rows.entrySet()) {
			click(activity, row.getKey());
			await(activity, row.getValue());
			activity.getSupportFragmentManager().popBackStackImmediate();
			await(activity, UsercenterFirstFragment.class);
		}
		click(activity, R.id.user_center_lv2);
		assertEquals(Integer.valueOf(1), await(activity, MySupplyBuyFragment.class).getFlag());
		assertEquals(activity.getString(R.string.user_center_lv2), text(activity, R.id.title_bar_text));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void changeTheLogoWithATakenOrAPickedPicture() throws Exception {
		FragmentActivity activity = UserCentre.loggedIn(UserCentre.newMember("secret1"), "secret1");
		click(activity, R.id.layout_head_portrait);
		UserCentre.menu(R.id.button1);
		answer(activity, MediaStore.ACTION_IMAGE_CAPTURE, new Intent().putExtra("data", UserCentre.picture(120, 90, Color.RED)));
		Intent crop = answer(activity, "com.android.camera.action.CROP",
				new Intent().putExtra("data", UserCentre.picture(96, 96, Color.BLUE)));
		assertEquals(Uri.fromFile(new File("/sdcard/myImage/111.obj")), crop.getData());
		Wait.until(() -> "图像更改成功".equals(ShadowToast.getTextOfLatestToast()));
		String logo = SharedPrefHelper.getString("user_logo", "");
		assertEquals(96, UserCentre.served(logo).getWidth());
		assertEquals(96, shownLogo(activity).getIntrinsicWidth());

		ShadowToast.reset();
		click(activity, R.id.layout_head_portrait);
		UserCentre.menu(R.id.button2);
		Uri picked = Uri.parse("content://media/external/images/media/7");
		answer(activity, Intent.ACTION_PICK, new Intent().setData(picked));
		crop = answer(activity, "com.android.camera.action.CROP",
				new Intent().putExtra("data", UserCentre.picture(80, 80, Color.GREEN)));
		assertEquals(picked, crop.getData());
		Wait.until(() -> "图像更改成功".equals(ShadowToast.getTextOfLatestToast()));
		String second = SharedPrefHelper.getString("user_logo", "");
		assertTrue(!second.equals(logo));

		// the tab opened again shows the logo the service keeps
		FragmentActivity again = UserCentre.open();
		Wait.until(() -> shownLogo(again) instanceof BitmapDrawable && shownLogo(again).getIntrinsicWidth() == 80);
	}

	@Test
	public void changePasswordShowsTheSuccess() throws Exception {
		String name = UserCentre.newMember("secret1");
		FragmentActivity activity = UserCentre.loggedIn(name, "secret1");
		click(activity, R.id.btn_go_modify_paw);
		await(activity, ModifyPawFragment.class);
		modify(activity, "secret1", "secret22", "secret22");
		assertEquals("修改成功!", text(blur(activity, "update_pwd"), R.id.blur_message));
		assertTrue(UserCentre.login(name, "secret22").contains("<code>1</code>"));
	}

	@Test
	public void changePasswordChecksEmptyLengthMismatchAndOldPassword() throws Exception {
		FragmentActivity activity = UserCentre.loggedIn(UserCentre.newMember("secret1"), "secret1");
		click(activity, R.id.btn_go_modify_paw);
		await(activity, ModifyPawFragment.class);
		String[][] cases = {
				{"", "secret22", "secret22", "旧密码未填写!"},
				{"secret1", "", "", "新密码未填写!"},
				{"secret1", "12345", "12345", "新密码最少6位长!"},
				{"secret1", "12345678901234567", "12345678901234567", "新密码最多16位长!"},
				{"secret1", "secret22", "", "确认新密码未填写!"},
				{"secret1", "secret22", "secret23", "两次密码输入不一致!"},
				{"secret9", "secret22", "secret22", "旧密码不正确!"},
				{"secret1", "secret1", "secret1", "新密码与旧密码相同，请重新输入！"}};
		for (String[] c : cases) {
			modify(activity, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void editTheCompanyProfileWithItsMapLocation() throws Exception {
		UserCentre.regionsLoaded();
		String name = UserCentre.newMember("secret1");
		FragmentActivity activity = UserCentre.loggedIn(name, "secret1");
		click(activity, R.id.user_center_lv0);
		await(activity, EditUserFragment.class);
		field(activity, R.id.edit_user_nick_name).setText("宏远机电" + name);
		choose(activity, R.id.com_type, "电子电工");
		choose(activity, R.id.spiner_provice, "广东省");
		Wait.until(() -> ((Spinner) activity.findViewById(R.id.spiner_city)).getAdapter() != null);
		choose(activity, R.id.spiner_city, "广州市");
		field(activity, R.id.edit_user_contact_telphone).setText("020-12345678");
		field(activity, R.id.edit_user_email).setText(name + "@hongyuan.test");
		field(activity, R.id.edit_user_location).setText("天河路1号");

		click(activity, R.id.txt_edit_location);
		Intent locate = shadowOf(activity).getNextStartedActivity();
		assertEquals("天河路1号", locate.getStringExtra("addr"));
		assertEquals("广东省", locate.getStringExtra("province"));
		Robolectric.buildActivity(MyMapActivity.class, locate).setup();
		Wait.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ListView places = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.places);
		places.performItemClick(places.getChildAt(0), 0, 0);
		// back from the map the address is the place picked there
		UserCentre.controller.pause().stop().restart().resume();
		assertEquals("广东省 天河路1号", field(activity, R.id.edit_user_location).getText().toString());

		click(activity, R.id.edit_submit);
		Wait.until(() -> "企业信息修改成功!".equals(ShadowToast.getTextOfLatestToast()));
		await(activity, UsercenterFirstFragment.class);
		assertEquals("宏远机电" + name, text(activity, R.id.txt_user_center1));
		String member = UserCentre.login(name, "secret1");
		assertTrue(member, member.contains("<hyType>2</hyType>") && member.contains("<areaName>广州市</areaName>")
				&& member.contains("<comAddress>广东省 天河路1号</comAddress>"));
	}

	@Test
	public void editTheCompanyProfileChecksNamePhoneAddressAndEmail() throws Exception {
		UserCentre.regionsLoaded();
		String other = UserCentre.newMember("secret1");
		UserCentre.post("/service/usr/ucom.xml", "<user><id>" + UserCentre.id(other, "secret1")
				+ "</id><comEmail>" + other + "@mail.test</comEmail></user>");
		FragmentActivity activity = UserCentre.loggedIn(UserCentre.newMember("secret1"), "secret1");
		click(activity, R.id.user_center_lv0);
		await(activity, EditUserFragment.class);
		click(activity, R.id.txt_edit_location);
		assertEquals("请先填入地址", ShadowToast.getTextOfLatestToast());
		submit(activity, R.id.edit_user_nick_name, " ", "请填写会员名称");
		submit(activity, R.id.edit_user_nick_name, "宏远机电", "请填写电话号码");
		submit(activity, R.id.edit_user_contact_telphone, "020-12345678", "请填写地址");
		submit(activity, R.id.edit_user_location, "天河路1号", "请填写e-mail地址");
		submit(activity, R.id.edit_user_email, "sales@hongyuan", "e-mail地址格式有误");
		submit(activity, R.id.edit_user_email, other + "@mail.test", null);
		Wait.until(() -> "您的邮箱已经被占用".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void applyForTheUpgradeThenAgain() throws Exception {
		FragmentActivity activity = UserCentre.loggedIn(UserCentre.newMember("secret1"), "secret1");
		click(activity, R.id.btn_go_apply_update);
		await(activity, ApplyUpdateFragment.class);
		click(activity, R.id.btn_apply_update);
		assertEquals("申请提交成功!", text(blur(activity, "apply_update"), R.id.blur_message));
		click(activity, R.id.btn_apply_update);
		Activity applied = blur(activity, "apply_updated");
		assertEquals(View.VISIBLE, applied.findViewById(R.id.register_success_container).getVisibility());
		assertEquals("请耐心等待!", text(applied, R.id.blur_message));
	}

	private static Drawable shownLogo(Activity activity) {
		return ((ImageView) activity.findViewById(R.id.img_head_portrait)).getDrawable();
	}

	private static void modify(FragmentActivity activity, String old, String password, String confirm) {
		type(activity, R.id.et_old_paw, old);
		type(activity, R.id.et_new_paw, password);
		type(activity, R.id.et_confirm_new_paw, confirm);
		click(activity, R.id.btn_modify_paw);
	}

	private static void choose(Activity activity, int spinner, String item) {
		Spinner view = (Spinner) activity.findViewById(spinner);
		for (int i = 0; i < view.getCount(); i++) {
			if (item.equals(view.getItemAtPosition(i))) {
				view.setSelection(i);
			}
		}
		Wait.until(() -> item.equals(view.getSelectedItem()));
	}

	private static void submit(FragmentActivity activity, int field, String text, String toast) {
		field(activity, field).setText(text);
		click(activity, R.id.edit_submit);
		if (toast != null) {
			assertEquals(toast, ShadowToast.getTextOfLatestToast());
		}
	}
}
