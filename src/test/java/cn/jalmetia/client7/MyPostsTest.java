package cn.jalmetia.client7;

import static cn.jalmetia.client7.AccountTest.text;
import static cn.jalmetia.client7.UserCentre.answer;
import static cn.jalmetia.client7.UserCentre.await;
import static cn.jalmetia.client7.UserCentre.click;
import static cn.jalmetia.client7.UserCentre.field;
import static cn.jalmetia.client7.UserCentre.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import cn.jalmetia.client7.ui.PublishAdviceActivity;
import cn.jalmetia.client7.ui.SupplyBuyDetialActivity;
import cn.jalmetia.client7.ui.fragment.EditSupplyBuyFragment;
import cn.jalmetia.client7.ui.fragment.MySupplyBuyFragment;
import cn.jalmetia.client7.ui.fragment.PublishSupplyBuyFragment;
import cn.jalmetia.client7.ui.fragment.SupplyBuyAdviceFragment;
import cn.jalmetia.client7_407.R;

/** My supply and buy posts: the lists, publishing with pictures, editing, deleting and the advices on a post. */
@RunWith(RobolectricTestRunner.class)
public class MyPostsTest {

	@Before
	public void start() {
		UserCentre.newProcess();
	}

	@Test
	public void mySupplyListPageByPageAndARowOpensTheDetail() throws Exception {
		// a VIP company may hold more posts than a page shows
		String mark = Long.toString(System.nanoTime() % 1000000, 36);
		for (int i = 0; i < 9; i++) {
			UserCentre.publish(1, "供应机床配件" + mark + i, 0, "5", "100");
		}
		String first = values(UserCentre.posts(1, 0, 1), "id").get(0);
		int all = Integer.parseInt(values(UserCentre.posts(1, 0, 1), "total").get(0));
		try {
			FragmentActivity activity = UserCentre.loggedIn("hengda", "hengda123");
			ListView list = myList(activity, R.id.user_center_lv1);
			assertEquals(10, list.getAdapter().getCount() - 1);
			MyListsTest.scrollToTheEnd(list);
			Wait.until(() -> list.getAdapter().getCount() - 1 == all);
			MyListsTest.scrollToTheEnd(list);
			Wait.until(() -> list.getFooterViewsCount() == 0);

			list.setSelection(0);
			Wait.until(() -> list.getFirstVisiblePosition() == 0);
			list.performItemClick(list.getChildAt(0), 0, 0);
			Intent detail = shadowOf(activity).getNextStartedActivity();
			assertEquals(SupplyBuyDetialActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals(first, detail.getStringExtra("id"));
			assertEquals(0, detail.getIntExtra("flag", -1));
			assertEquals("1", detail.getStringExtra("memberId"));
		} finally {
			for (String id : values(UserCentre.posts(1, 0, 1), "id")) {
				if (UserCentre.post("/service/buysup/qbuysup.xml", "<buysupply><id>" + id + "</id></buysupply>")
						.contains(mark)) {
					UserCentre.post("/service/buysup/dbuysup.xml",
							"<buysupply><id>" + id + "</id><memberId>1</memberId></buysupply>");
				}
			}
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void publishASupplyWithAPickedAndATakenPicture() throws Exception {
		String name = company();
		int member = UserCentre.id(name, "secret1");
		FragmentActivity activity = UserCentre.loggedIn(name, "secret1");
		myList(activity, R.id.user_center_lv1);
		click(activity, R.id.title_bar_right);
		PublishSupplyBuyFragment publish = await(activity, PublishSupplyBuyFragment.class);
		assertEquals(activity.getString(R.string.supply_publish_info), text(activity, R.id.title_bar_text));
		categoriesLoaded(publish);

		click(activity, R.id.upload_img1);
		UserCentre.menu(R.id.button2);
		picture(55, 35, Color.RED);
		answer(activity, Intent.ACTION_GET_CONTENT, null);
		Wait.until(() -> "上传图像成功".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		UserCentre.mediaStore();
		click(activity, R.id.upload_img2);
		UserCentre.menu(R.id.button1);
		picture(64, 48, Color.GREEN);
		answer(activity, MediaStore.ACTION_IMAGE_CAPTURE, null);
		picture(55, 35, Color.BLUE);
		answer(activity, "com.android.camera.action.CROP", null);
		Wait.until(() -> "上传图像成功".equals(ShadowToast.getTextOfLatestToast()));

		field(activity, R.id.supply_title).setText("供应不锈钢法兰");
		field(activity, R.id.supply_num).setText("200");
		field(activity, R.id.supply_price).setText("35.5");
		((EditText) activity.findViewById(R.id.supply_detial)).setText("304不锈钢法兰，规格齐全。");
		click(activity, R.id.supply_submit);
		Wait.until(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()));
		ListView list = (ListView) await(activity, MySupplyBuyFragment.class).getView().findViewById(R.id.supply_list);
		Wait.until(() -> list.getChildCount() > 1);
		assertEquals("供应不锈钢法兰", text(activity, R.id.item_title));

		String post = UserCentre.posts(member, 0, 1);
		assertEquals("2", values(post, "imgCount").get(0));
		assertEquals("200", values(post, "stock").get(0));
		for (String path : values(post, "imgUrl").get(0).split(",")) {
			assertEquals(55, UserCentre.served(path).getWidth());
		}
	}

	@Test
	public void publishChecksItsFieldsAndThePublishLimit() throws Exception {
		String name = company();
		FragmentActivity activity = UserCentre.loggedIn(name, "secret1");
		myList(activity, R.id.user_center_lv2);
		click(activity, R.id.title_bar_right);
		// before the categories come from the service
		submit(activity, R.id.supply_title, "求购深沟球轴承", "请选择类别");
		PublishSupplyBuyFragment publish = await(activity, PublishSupplyBuyFragment.class);
		assertEquals(activity.getString(R.string.buy_publish_info), text(activity, R.id.title_bar_text));
		categoriesLoaded(publish);
		submit(activity, R.id.supply_title, "", "请填写标题");
		submit(activity, R.id.supply_title, "求购深沟球轴承六二零四型号大量长期稳定采购优质货源！", "标题需在25字以内");
		submit(activity, R.id.supply_title, "求购深沟球轴承", "请填写数量");
		submit(activity, R.id.supply_num, "0100", "数量填写格式错误");
		click(activity, R.id.more_check);
		submit(activity, R.id.supply_price, "", "请填写价格");
		submit(activity, R.id.supply_price, "12.55", "价格填写格式错误");
		click(activity, R.id.person_price);
		submit(activity, R.id.supply_price, "", "内容不能为空");

		int member = UserCentre.id(name, "secret1");
		for (int i = 0; i < 5; i++) {
			UserCentre.publish(member, "求购轴承" + i, 1, "10", "-1");
		}
		((EditText) activity.findViewById(R.id.supply_detial)).setText("长期求购6204轴承。");
		click(activity, R.id.supply_submit);
		Wait.until(() -> "您最多只能发布五条信息，想要发布更多，请升级！".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void editThenDeleteMyPost() throws Exception {
		String name = UserCentre.newMember("secret1");
		int member = UserCentre.id(name, "secret1");
		String id = UserCentre.publish(member, "供应开关电源", 0, "大量", "-1");
		FragmentActivity activity = UserCentre.loggedIn(name, "secret1");
		ListView list = myList(activity, R.id.user_center_lv1);
		click(activity, R.id.title_bar_right);
		assertEquals("请先编辑企业信息！", ShadowToast.getTextOfLatestToast());
		operate(list, 0);
		EditSupplyBuyFragment edit = await(activity, EditSupplyBuyFragment.class);
		assertEquals(activity.getString(R.string.supply_publish_edit), text(activity, R.id.title_bar_text));
		Wait.until(() -> "供应开关电源".equals(field(activity, R.id.supply_title).getText().toString()));
		categoriesLoaded(edit);
		assertEquals("电子电工", ((Spinner) activity.findViewById(R.id.supply_cate)).getSelectedItem());
		assertTrue(((CheckBox) activity.findViewById(R.id.more_check)).isChecked());
		assertTrue(((CheckBox) activity.findViewById(R.id.person_price)).isChecked());

		field(activity, R.id.supply_title).setText("供应12V开关电源");
		click(activity, R.id.person_price);
		field(activity, R.id.supply_price).setText("28");
		click(activity, R.id.supply_submit);
		Wait.until(() -> "编辑成功".equals(ShadowToast.getTextOfLatestToast()));
		String post = UserCentre.post("/service/buysup/qbuysup.xml", "<buysupply><id>" + id + "</id></buysupply>");
		assertEquals("供应12V开关电源", values(post, "title").get(0));
		assertEquals(28.0, Double.parseDouble(values(post, "price").get(0)), 0);

		ListView again = myList(activity, -1);
		operate(again, 2);
		Wait.until(() -> "数据删除成功!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, again.getAdapter().getCount() - 1);
		assertEquals(0, values(UserCentre.posts(member, 0, 1), "id").size());
	}

	@Test
	public void advicesOnMyPostAndAnsweringOne() throws Exception {
		String owner = UserCentre.newMember("secret1");
		String id = UserCentre.publish(UserCentre.id(owner, "secret1"), "供应铝合金型材", 0, "500", "18");
		String asker = UserCentre.newMember("secret1");
		int askerId = UserCentre.id(asker, "secret1");
		UserCentre.post("/service/advc/iadvc.xml", "<advice><memberId>" + askerId + "</memberId><memberName>"
				+ "华建门窗</memberName><content>请问有现货吗？</content><isAsk>1</isAsk><infoId>" + id
				+ "</infoId><dateType>0</dateType></advice>");
		FragmentActivity activity = UserCentre.loggedIn(owner, "secret1");
		operate(myList(activity, R.id.user_center_lv1), 1);
		await(activity, SupplyBuyAdviceFragment.class);
		assertEquals("供应铝合金型材", text(activity, R.id.title_bar_text));
		ListView advices = (ListView) activity.findViewById(R.id.supply_buy_advice_list);
		Wait.until(() -> advices.getChildCount() == 1);
		assertEquals("华建门窗", text(activity, R.id.member_name));

		advices.performItemClick(advices.getChildAt(0), 0, 0);
		Intent answer = shadowOf(activity).getNextStartedActivity();
		assertEquals(PublishAdviceActivity.class.getName(), answer.getComponent().getClassName());
		assertEquals("0", answer.getStringExtra("isAsk"));
		assertEquals(String.valueOf(askerId), answer.getStringExtra("memberId"));
		PublishAdviceActivity screen = Robolectric.buildActivity(PublishAdviceActivity.class, answer).setup().get();
		((EditText) screen.findViewById(R.id.advice_input)).setText("有现货，欢迎来厂参观。");
		screen.findViewById(R.id.send_advice).performClick();
		Wait.until(() -> "发送咨询成功".equals(ShadowToast.getTextOfLatestToast()));
		String talk = UserCentre.get("/service/advc/qadvclstp.xml?memberId=" + askerId + "&infoId=" + id);
		assertEquals(List.of("1", "0"), values(talk, "isAsk"));
	}

	/** A new member with a company name, which publishing asks for. */
	private static String company() throws Exception {
		String name = UserCentre.newMember("secret1");
		UserCentre.post("/service/usr/ucom.xml", "<user><id>" + UserCentre.id(name, "secret1")
				+ "</id><comName>鑫达贸易" + name + "</comName></user>");
		return name;
	}

	/** Opens my supply or buy list from the home row (or takes the one shown) and waits for its first page. */
	private static ListView myList(FragmentActivity activity, int row) {
		if (row != -1) {
			click(activity, row);
		}
		MySupplyBuyFragment fragment = await(activity, MySupplyBuyFragment.class);
		View progress = fragment.getView().findViewById(R.id.progbar);
		Wait.until(() -> progress.getVisibility() == View.GONE);
		return (ListView) fragment.getView().findViewById(R.id.supply_list);
	}

	/** Long-presses the first row and picks the item of the context menu. */
	private static void operate(ListView list, int item) {
		Wait.until(() -> list.getChildCount() > 1);
		list.getChildAt(0).performLongClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static void categoriesLoaded(Object screen) {
		Wait.until(() -> ReflectionHelpers.<Integer>getField(screen, "categoryID") != -1);
	}

	/** The picture the gallery, camera or crop screen writes where the screen asked (file:///sdcard/temp22.jpg). */
	private static void picture(int width, int height, int color) throws Exception {
		try (FileOutputStream out = new FileOutputStream("/sdcard/temp22.jpg")) {
			UserCentre.picture(width, height, color).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	private static void submit(FragmentActivity activity, int field, String text, String toast) {
		field(activity, field).setText(text);
		click(activity, R.id.supply_submit);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}
}
