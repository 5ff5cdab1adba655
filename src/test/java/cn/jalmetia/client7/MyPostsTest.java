/*
 * Drives a member's own supply and buy post screens under Robolectric against a live service.
 * UserCentre seeds members and posts through the service's XML paths, logs in, clicks views and
 * waits for fragments. Each test builds the server state first, then works the screens, then
 * checks what the service stored as well as what is shown. Portal.replies, closed by
 * try-with-resources, swaps the service for a fixed reply or for nothing so that the error toasts
 * can be asserted. The private helpers at the end open a list, pick context items, wait for
 * categories, write the gallery file and press long.
 */
package cn.jalmetia.client7;

import static cn.jalmetia.client7.UserCentre.answer;
import static cn.jalmetia.client7.UserCentre.await;
import static cn.jalmetia.client7.UserCentre.click;
import static cn.jalmetia.client7.UserCentre.field;
import static cn.jalmetia.client7.UserCentre.text;
import static cn.jalmetia.client7.UserCentre.toast;
import static cn.jalmetia.client7.UserCentre.type;
import static cn.jalmetia.client7.UserCentre.values;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import cn.jalmetia.client7.adapter.ImgAdapter;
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

	/**
	 * Seeds nine posts under member 1 that share a short base-36 tag. It reads the total from a
	 * one-item page, pages the list to its end, then opens the top row. The finally block deletes
	 * only the tagged posts.
	 */
	@Test
	public void mySupplyListPageByPageAndARowOpensTheDetail() throws Exception {
		// the VIP company of the seed may hold more posts than a page shows; they go again afterwards
		String mark = Long.toString(System.nanoTime() % 1000000, 36);
		// Nine extra posts make sure the member holds more than the ten rows of one page, so a
		// second page exists to load.
		for (int i = 0; i < 9; i++) {
			// Each title ends with the tag and the index, which is what the cleanup matches on.
			UserCentre.publish(1, "供应机床配件" + mark + i, 0, "5", "100");
		}
		// A page of size one costs little, and its total counts posts across all pages; its only
		// id is the post the top row should open.
		String first = UserCentre.posts(1, 0, 1);
		int all = Integer.parseInt(values(first, "total").get(0));
		try {
			FragmentActivity activity = UserCentre.loggedIn("hengda", "hengda123");
			ListView list = myList(activity, R.id.user_center_lv1);
			// The adapter also counts the loading footer, so a full first page of ten gives a
			// count of eleven.
			assertEquals(10, list.getAdapter().getCount() - 1);
			// the loading footer is no post: a tap or a press on it does nothing
			View footer = list.getAdapter().getView(10, null, list);
			list.performItemClick(footer, 10, 10);
			// The long-click listener still reports the press as consumed on the footer, though no
			// menu is expected.
			assertTrue(list.getOnItemLongClickListener().onItemLongClick(list, footer, 10, 10));
			// The first stop at the end asks for the next page. The idle pass makes the list stop
			// there again before that page arrives.
			UserCentre.scrollToTheEnd(list);
			UserCentre.idleAgain(list); // before the page came
			// The count must reach exactly total; a second request for the same page would push it
			// past total and this wait would not be met.
			Wait.until(() -> list.getAdapter().getCount() - 1 == all);
			// A scroll after the last page drops the footer, so the count then equals total with
			// nothing added.
			UserCentre.scrollToTheEnd(list);
			Wait.until(() -> list.getFooterViewsCount() == 0);
			assertEquals(all, list.getAdapter().getCount());

			// Back at the top, child 0 is row 0, whose id was read from the one-item page.
			list.setSelection(0);
			Wait.until(() -> list.getFirstVisiblePosition() == 0);
			list.performItemClick(list.getChildAt(0), 0, 0);
			// The detail intent carries the post id as a string, flag 0 for this list, and the
			// member id as the string "1".
			Intent detail = UserCentre.started(activity, SupplyBuyDetialActivity.class);
			assertEquals(values(first, "id").get(0), detail.getStringExtra("id"));
			assertEquals(0, detail.getIntExtra("flag", -1));
			assertEquals("1", detail.getStringExtra("memberId"));
		} finally {
			// Only page one of member 1 is listed again; each post's detail is fetched and deleted
			// only if it holds the tag, so the seed posts stay.
			for (String id : values(UserCentre.posts(1, 0, 1), "id")) {
				if (UserCentre.post("/service/buysup/qbuysup.xml", "<r><id>" + id + "</id></r>").contains(mark)) {
					UserCentre.post("/service/buysup/dbuysup.xml", "<r><id>" + id + "</id><memberId>1</memberId></r>");
				}
			}
		}
	}

	/**
	 * Publishes a buy post as a new company member. With no service the publish button only shows
	 * a failure toast. Then each check fires in order as the fields are filled, two pictures are
	 * uploaded, and the stored post is compared. Four more posts then reach the cap.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void publishABuyPostWithPicturesAfterItsChecksThenTheLimit() throws Exception {
		String name = UserCentre.company();
		FragmentActivity activity = UserCentre.loggedIn(name, "secret1");
		// The second row opens the buy list, which is why the publish screen below carries the buy
		// title.
		myList(activity, R.id.user_center_lv2);
		// With no service, the request behind the publish button fails; the pop below leaves that
		// screen before the button is clicked again.
		try (AutoCloseable down = Portal.replies(null)) {
			click(activity, R.id.title_bar_right);
			toast("网络请求失败，请重试");
		}
		activity.getSupportFragmentManager().popBackStackImmediate();
		click(activity, R.id.title_bar_right);
		// before the categories come from the service
		submit(activity, R.id.supply_title, "求购深沟球轴承", "请选择类别");
		categoriesLoaded(await(activity, PublishSupplyBuyFragment.class));
		assertEquals(activity.getString(R.string.buy_publish_info), text(activity, R.id.title_bar_text));
		// Each call fills one more field, so each message is the next check the screen makes:
		// "0100" fails the quantity format where "200" passes, and "12.55" fails the price format
		// where "12.5" passes.
		submit(activity, R.id.supply_title, "", "请填写标题");
		submit(activity, R.id.supply_title, "求购深沟球轴承六二零四型号大量长期稳定采购优质货源！", "标题需在25字以内");
		submit(activity, R.id.supply_title, "求购深沟球轴承", "请填写数量");
		submit(activity, R.id.supply_num, "0100", "数量填写格式错误");
		submit(activity, R.id.supply_num, "200", "请填写价格");
		submit(activity, R.id.supply_price, "12.55", "价格填写格式错误");
		submit(activity, R.id.supply_price, "12.5", "内容不能为空");

		// For each slot the menu's second button picks the gallery. The file is written where the
		// screen reads it, and ACTION_GET_CONTENT is answered with no data.
		for (int slot : new int[] {R.id.upload_img1, R.id.upload_img2}) {
			// Clears the last toast so that the first slot's success cannot satisfy the second
			// slot's check.
			ShadowToast.reset();
			click(activity, slot);
			UserCentre.menu(R.id.button2);
			// Each picture is 55 by 35, red for the first slot and blue for the second; the width
			// is checked again on the server.
			picture(55, 35, slot == R.id.upload_img1 ? Color.RED : Color.BLUE);
			answer(activity, Intent.ACTION_GET_CONTENT, null);
			toast("上传图像成功");
		}
		// a long press on a slot with a picture asks to delete it, and opens no picture menu
		View slot = activity.findViewById(R.id.upload_img1);
		longPress(slot);
		assertEquals("是否删除？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// The negative button keeps the picture, which the image count of 2 below bears out.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		type(activity, R.id.supply_detial, "长期求购6204轴承。");
		click(activity, R.id.supply_submit);
		toast("发布成功");
		// -1 takes the list already shown after publishing instead of clicking a home row.
		ListView list = myList(activity, -1);
		Wait.until(() -> list.getChildCount() > 1);
		assertEquals("求购深沟球轴承", text(activity, R.id.item_title));
		int member = UserCentre.id(name);
		String post = UserCentre.posts(member, 1, 1);
		assertEquals(List.of("2", "200", "12.5"), List.of(values(post, "imgCount").get(0),
				values(post, "stock").get(0), values(post, "price").get(0)));
		// imgUrl holds the paths joined by commas; each served image keeps the 55-pixel width that
		// was written.
		for (String path : values(post, "imgUrl").get(0).split(",")) {
			assertEquals(55, UserCentre.served(path).getWidth());
		}

		// more than a normal member may hold: a large quantity at a negotiable price
		for (int i = 0; i < 4; i++) {
			// With the post above, these make five, so the next attempt is turned down by the cap
			// message.
			UserCentre.publish(member, "求购轴承" + i, 1, "10", "-1");
		}
		click(activity, R.id.title_bar_right);
		categoriesLoaded(await(activity, PublishSupplyBuyFragment.class));
		// Ticking the two boxes replaces quantity and price, so only title and content are typed.
		field(activity, R.id.supply_title).setText("求购圆锥滚子轴承");
		click(activity, R.id.more_check);
		click(activity, R.id.person_price);
		type(activity, R.id.supply_detial, "长期求购30205轴承。");
		click(activity, R.id.supply_submit);
		toast("您最多只能发布五条信息，想要发布更多，请升级！");
	}

	/**
	 * The member has no company data, so the publish button only asks for it. The seeded post has
	 * a non-numeric quantity and a price of -1, and the edit form shows both boxes ticked. After
	 * the edit, delete from the context menu empties the list.
	 */
	@Test
	public void editThenDeleteMyPost() throws Exception {
		String name = UserCentre.newMember();
		int member = UserCentre.id(name);
		String id = UserCentre.publish(member, "供应开关电源", 0, "大量", "-1");
		FragmentActivity activity = UserCentre.loggedIn(name, "secret1");
		ListView list = myList(activity, R.id.user_center_lv1);
		click(activity, R.id.title_bar_right);
		assertEquals("请先编辑企业信息！", ShadowToast.getTextOfLatestToast());
		operate(list, 0);
		// The title is filled only after the categories arrive, so the wait for it comes second.
		categoriesLoaded(await(activity, EditSupplyBuyFragment.class));
		Wait.until(() -> "供应开关电源".equals(field(activity, R.id.supply_title).getText().toString()));
		assertEquals("电子电工", ((Spinner) activity.findViewById(R.id.supply_cate)).getSelectedItem());
		assertTrue(((CheckBox) activity.findViewById(R.id.more_check)).isChecked());
		assertTrue(((CheckBox) activity.findViewById(R.id.person_price)).isChecked());

		field(activity, R.id.supply_title).setText("供应12V开关电源");
		// Unticking the price box makes the typed price of 28 count.
		click(activity, R.id.person_price);
		field(activity, R.id.supply_price).setText("28");
		click(activity, R.id.supply_submit);
		toast("编辑成功");
		String post = UserCentre.post("/service/buysup/qbuysup.xml", "<r><id>" + id + "</id></r>");
		assertEquals("供应12V开关电源", values(post, "title").get(0));
		// Parsed as a double so that any decimal form of 28 matches.
		assertEquals(28, Double.parseDouble(values(post, "price").get(0)), 0);

		ListView again = myList(activity, -1);
		// Item 2 of the row's menu deletes; afterwards only the footer is left, giving a count of
		// 1.
		operate(again, 2);
		toast("数据删除成功!");
		assertEquals(1, again.getAdapter().getCount());
		assertEquals(List.of(), values(UserCentre.posts(member, 0, 1), "id"));
	}

	/**
	 * A second member asks about the owner's post (isAsk 1). Item 1 of the row's menu opens the
	 * advices, titled with the post. A tap on the advice starts an answer to the asker, and the
	 * thread then holds the ask followed by the answer.
	 */
	@Test
	public void advicesOnMyPostAndAnsweringOne() throws Exception {
		String owner = UserCentre.newMember();
		String id = UserCentre.publish(UserCentre.id(owner), "供应铝合金型材", 0, "500", "18");
		int asker = UserCentre.id(UserCentre.newMember());
		UserCentre.post("/service/advc/iadvc.xml", "<advice><memberId>" + asker + "</memberId><memberName>华建门窗"
				+ "</memberName><content>请问有现货吗？</content><isAsk>1</isAsk><infoId>" + id + "</infoId></advice>");
		FragmentActivity activity = UserCentre.loggedIn(owner, "secret1");
		operate(myList(activity, R.id.user_center_lv1), 1);
		await(activity, SupplyBuyAdviceFragment.class);
		assertEquals("供应铝合金型材", text(activity, R.id.title_bar_text));
		ListView advices = (ListView) activity.findViewById(R.id.supply_buy_advice_list);
		Wait.until(() -> advices.getChildCount() == 1);
		assertEquals("华建门窗", text(activity, R.id.member_name));

		advices.performItemClick(advices.getChildAt(0), 0, 0);
		Intent answer = UserCentre.started(activity, PublishAdviceActivity.class);
		assertEquals("0", answer.getStringExtra("isAsk"));
		assertEquals(String.valueOf(asker), answer.getStringExtra("memberId"));
		// The started intent is replayed into a fresh PublishAdviceActivity, because Robolectric
		// does not launch it.
		Activity screen = Robolectric.buildActivity(PublishAdviceActivity.class, answer).setup().get();
		type(screen, R.id.advice_input, "有现货，欢迎来厂参观。");
		screen.findViewById(R.id.send_advice).performClick();
		toast("发送咨询成功");
		String talk = UserCentre.get("/service/advc/qadvclstp.xml?memberId=" + asker + "&infoId=" + id);
		// The thread between asker and post holds isAsk 1, then 0, in that order.
		assertEquals(List.of("1", "0"), values(talk, "isAsk"));
	}

	/** A post the service sends without its publish time is listed all the same. */
	@Test
	public void myPostWithoutAPublishTimeIsListed() throws Exception {
		String name = UserCentre.newMember();
		int member = UserCentre.id(name);
		UserCentre.publish(member, "供应不锈钢管", 0, "100", "30");
		// Strips every publishTime element from a real page, which is then served for every
		// request.
		String page = UserCentre.posts(member, 0, 1).replaceAll("<publishTime>[^<]*</publishTime>", "");
		FragmentActivity activity = UserCentre.loggedIn(name, "secret1");
		try (AutoCloseable service = Portal.replies(page)) {
			ListView list = myList(activity, R.id.user_center_lv1);
			Wait.until(() -> list.getChildCount() > 1);
			assertEquals("供应不锈钢管", text(activity, R.id.item_title));
		}
	}

	/** A long press on an image slot asks to delete its picture and opens no picture menu. */
	@Test
	public void longPressOnAnImageSlotOnlyAsksToDelete() {
		// Builds an ImgAdapter row with five copies of one 5-by-5 bitmap and presses its first
		// slot long. The dialog must show, and no popup window may have been opened at all.
		Activity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ArrayList<Bitmap> imgs = new ArrayList<Bitmap>(Collections.nCopies(5, UserCentre.picture(5, 5, Color.RED)));
		View row = new ImgAdapter(imgs, activity, activity.getWindow().getDecorView(), null).getView(0, null, null);
		activity.setContentView(row);
		View slot = row.findViewById(R.id.supply_upload_img);
		longPress(slot);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertNull(shadowOf(activity.getApplication()).getLatestPopupWindow());
	}

	/**
	 * The odd reply has code 1 and a category, but neither page nor post. The list shows the
	 * weak-network toast, and a scroll with no page must not fail. The edit screen gets a failure
	 * toast with no service. With the odd reply it still reads the category, but the post and the
	 * upload fail. Once the real service is back, the edit saves.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void myPostScreensTellWhenTheServiceFails() throws Exception {
		String name = UserCentre.newMember();
		String id = UserCentre.publish(UserCentre.id(name), "供应变频器", 0, "大量", "-1");
		FragmentActivity activity = UserCentre.loggedIn(name, "secret1");
		// a reply with categories but no page and no post
		String reply = "<response><code>1</code><industry><id>2</id><category>电子电工</category></industry></response>";
		try (AutoCloseable odd = Portal.replies(reply)) {
			ListView none = myList(activity, R.id.user_center_lv1);
			toast("网络状态不佳，请重试");
			UserCentre.scrollToTheEnd(none); // with no page yet
		}
		activity.getSupportFragmentManager().popBackStackImmediate();
		// Popping back returns to the home, so the first row is clicked again for a fresh list.
		ListView first = myList(activity, R.id.user_center_lv1);
		try (AutoCloseable down = Portal.replies(null)) {
			operate(first, 0);
			await(activity, EditSupplyBuyFragment.class);
			Wait.until(() -> ShadowToast.showedToast("网络请求失败，请重试"));
		}
		activity.getSupportFragmentManager().popBackStackImmediate();
		ListView list = myList(activity, -1);
		// The categories load from the industry element of the odd reply, while the missing post
		// gives the toast below.
		try (AutoCloseable odd = Portal.replies(reply)) {
			ShadowToast.reset();
			operate(list, 0);
			categoriesLoaded(await(activity, EditSupplyBuyFragment.class));
			toast("网络状态不佳，请重试");
			click(activity, R.id.upload_img1);
			UserCentre.menu(R.id.button2);
			picture(55, 35, Color.RED);
			answer(activity, Intent.ACTION_GET_CONTENT, null);
			toast("服务器繁忙，请稍候再试");
		}
		// the post not shown is still edited as a whole
		field(activity, R.id.supply_title).setText("供应变频器A");
		click(activity, R.id.more_check);
		click(activity, R.id.person_price);
		type(activity, R.id.supply_detial, "三相变频器。");
		click(activity, R.id.supply_submit);
		toast("编辑成功");
		assertEquals("供应变频器A", values(UserCentre.post("/service/buysup/qbuysup.xml", "<r><id>" + id + "</id></r>"),
				"title").get(0));
	}

	/** Opens my supply or buy list from the home row (or takes the one shown) and waits for its first page. */
	private static ListView myList(FragmentActivity activity, int row) {
		// -1 means the list is already on screen, as after publishing or editing.
		if (row != -1) {
			click(activity, row);
		}
		View page = await(activity, MySupplyBuyFragment.class).getView();
		// The progress bar is gone once the first page has been handled, whether it came or
		// failed.
		Wait.until(() -> page.findViewById(R.id.progbar).getVisibility() == View.GONE);
		return (ListView) page.findViewById(R.id.supply_list);
	}

	/** Long-presses the first row and picks the item of the context menu. */
	private static void operate(ListView list, int item) {
		// More than one child means at least one post row besides the footer.
		Wait.until(() -> list.getChildCount() > 1);
		list.getChildAt(0).performLongClick();
		// In the tests above, item 0 edits, item 1 opens the advices and item 2 deletes.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static void categoriesLoaded(Object screen) {
		// Reads the private categoryID field by reflection and waits for it to leave -1.
		Wait.until(() -> ReflectionHelpers.<Integer>getField(screen, "categoryID") != -1);
	}

	/** The picture the gallery writes, cropped, where the screen asks (file:///sdcard/temp22.jpg). */
	private static void picture(int width, int height, int color) throws Exception {
		// The fixed path from the comment above, written as JPEG at quality 90.
		try (FileOutputStream out = new FileOutputStream("/sdcard/temp22.jpg")) {
			UserCentre.picture(width, height, color).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	/**
	 * The toast is read at once with no wait, so these checks must show their toast during the
	 * click.
	 */
	private static void submit(FragmentActivity activity, int field, String text, String toast) {
		field(activity, field).setText(text);
		click(activity, R.id.supply_submit);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	/** Holds a finger on the view for a second, then lifts it. */
	private static void longPress(View view) {
		// Down and up share one down time. Idling a second in between lets the long-press timeout
		// fire, and the last idle runs what the up posts.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
