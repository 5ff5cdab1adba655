/*
 * Tests three user-centre lists under Robolectric: my advices, my collections and my messages.
 * Each test first builds its data through UserCentre's service calls: new members, posts, advices,
 * collects or messages, and one deletion. It then logs in, taps the centre's menu row, waits for
 * the fragment to appear, and checks the rows and the intents their taps ask for. A screen reached
 * that way is started by hand from the captured intent, and its result is read back from the
 * service.
 */
package cn.jalmetia.client7;

import static cn.jalmetia.client7.UserCentre.await;
import static cn.jalmetia.client7.UserCentre.click;
import static cn.jalmetia.client7.UserCentre.started;
import static cn.jalmetia.client7.UserCentre.text;
import static cn.jalmetia.client7.UserCentre.toast;
import static cn.jalmetia.client7.UserCentre.type;
import static cn.jalmetia.client7.UserCentre.values;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalmetia.client7.ui.FairDetailActivity;
import cn.jalmetia.client7.ui.InfoDetailActivity;
import cn.jalmetia.client7.ui.LeaveMessageActivity;
import cn.jalmetia.client7.ui.PublishAdviceActivity;
import cn.jalmetia.client7.ui.SupplyBuyDetialActivity;
import cn.jalmetia.client7.ui.UserDetailActivity;
import cn.jalmetia.client7.ui.fragment.HistoryMessageFragment;
import cn.jalmetia.client7.ui.fragment.MyAdviceFragment;
import cn.jalmetia.client7.ui.fragment.MyCollectionFragment;
import cn.jalmetia.client7_407.R;

/** My advices, my collections and my messages in the user centre. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

	@Test
	public void myAdvicesOpenThePostOrAskAgain() throws Exception {
		// One member owns the posts and another asks about them, so the list shows the asker's
		// view.
		int owner = UserCentre.id(UserCentre.newMember());
		// The third argument is 0 for a supply post and 1 for a buy post; it comes back later as
		// the flag extra.
		String kept = UserCentre.publish(owner, "供应数控刀具", 0, "50", "120");
		String gone = UserCentre.publish(owner, "求购刀柄", 1, "20", "-1");
		String name = UserCentre.newMember();
		int me = UserCentre.id(name);
		for (String post : new String[] {kept, gone}) {
			// An advice with isAsk 1 is posted from the asker about each post. The second one
			// posted is the newest.
			UserCentre.post("/service/advc/iadvc.xml", "<advice><memberId>" + me + "</memberId><content>规格？"
					+ "</content><isAsk>1</isAsk><infoId>" + post + "</infoId></advice>");
		}
		// The buy post is deleted through the service, so its advice now points to a post that no
		// longer exists.
		UserCentre.post("/service/buysup/dbuysup.xml", "<r><id>" + gone + "</id><memberId>" + owner
				+ "</memberId></r>");
		FragmentActivity activity = UserCentre.loggedIn(name, "secret1");
		click(activity, R.id.user_center_lv3);
		await(activity, MyAdviceFragment.class);
		ListView list = (ListView) activity.findViewById(R.id.my_advice_list);
		// One row for each of the two advices, with both the count label and the header showing 2.
		Wait.until(() -> list.getChildCount() == 2);
		assertEquals("(共2条咨询信息)", text(activity, R.id.total_count));
		assertEquals("2", text(activity, R.id.my_advice_count));

		// the newest is about the deleted post
		list.getChildAt(0).findViewById(R.id.item_title).performClick();
		assertEquals("对不起，本条信息已删除！", ShadowToast.getTextOfLatestToast());
		list.getChildAt(1).findViewById(R.id.item_title).performClick();
		// started(activity, class) takes the intent the tap asked for, for that screen class.
		Intent post = started(activity, SupplyBuyDetialActivity.class);
		// flag 0 marks a supply post, and memberId is the post owner's id as a string.
		assertEquals(List.of(kept, "0", String.valueOf(owner)), List.of(post.getStringExtra("id"),
				String.valueOf(post.getIntExtra("flag", -1)), post.getStringExtra("memberId")));

		list.getChildAt(1).findViewById(R.id.advice_btn).performClick();
		Intent again = started(activity, PublishAdviceActivity.class);
		assertEquals(List.of("1", String.valueOf(me)), List.of(again.getStringExtra("isAsk"),
				again.getStringExtra("memberId")));
		// The advice screen is started by hand from the captured intent; the tap itself only
		// recorded it.
		Activity screen = Robolectric.buildActivity(PublishAdviceActivity.class, again).setup().get();
		type(screen, R.id.advice_input, "请报一下含税价。");
		screen.findViewById(R.id.send_advice).performClick();
		toast("发送咨询成功");
		String talk = UserCentre.get("/service/advc/qadvclstp.xml?memberId=" + me + "&infoId=" + kept);
		// The service's thread for that post holds the first question and the new one, in that
		// order.
		assertEquals(List.of("规格？", "请报一下含税价。"), values(talk, "content"));
	}

	@Test
	public void myCollectionsOpenEachKindAndOneIsDeleted() throws Exception {
		int owner = UserCentre.id(UserCentre.newMember());
		String supply = UserCentre.publish(owner, "供应液压油缸", 0, "30", "800");
		String buy = UserCentre.publish(owner, "求购密封圈", 1, "1000", "-1");
		String name = UserCentre.newMember();
		int me = UserCentre.id(name);
		// Entry i is posted as contentType i + 1: 1 is the supply post, 2 the buy post, 3
		// information 1, 4 fair 1 and 5 the owner's company.
		String[] kinds = {supply, buy, "1", "1", String.valueOf(owner)};
		for (int i = 0; i < kinds.length; i++) {
			UserCentre.post("/service/cllct/icllct.xml", "<collect><memberId>" + me + "</memberId><contentType>"
					+ (i + 1) + "</contentType><contentId>" + kinds[i] + "</contentId></collect>");
		}
		FragmentActivity activity = UserCentre.loggedIn(name, "secret1");
		click(activity, R.id.user_center_lv4);
		await(activity, MyCollectionFragment.class);
		assertEquals(activity.getString(R.string.user_center_lv4), text(activity, R.id.title_bar_text));
		ListView list = (ListView) activity.findViewById(R.id.collection_list);
		// Five collects give five rows, the newest first, so their order is the reverse of the
		// posting order.
		Wait.until(() -> list.getChildCount() == 5);

		// the newest first: the company, the information, the fair, the buy and the supply post
		assertEquals(owner, open(activity, list, 0, UserDetailActivity.class).getIntExtra("userID", 0));
		assertEquals(1, open(activity, list, 1, InfoDetailActivity.class).getIntExtra("infoId", 0));
		assertEquals(1, open(activity, list, 2, FairDetailActivity.class).getIntExtra("fairId", 0));
		Intent detail = open(activity, list, 3, SupplyBuyDetialActivity.class);
		assertEquals(List.of(buy, 1), List.of(detail.getStringExtra("id"), detail.getIntExtra("flag", -1)));
		detail = open(activity, list, 4, SupplyBuyDetialActivity.class);
		// From the collections, the supply detail gets the memberId "-100", not the owner's id.
		assertEquals(List.of(supply, 0, "-100"), List.of(detail.getStringExtra("id"), detail.getIntExtra("flag", -1),
				detail.getStringExtra("memberId")));

		list.getChildAt(0).performLongClick();
		// A long press opens a dialog, and item 0 deletes the collect; the deletion shows both in
		// the adapter and in the service's list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		toast("数据删除成功!");
		assertEquals(4, list.getAdapter().getCount());
		assertEquals(4, values(UserCentre.get("/service/cllct/qcllctlst.xml?memberId=" + me), "id").size());
	}

	@Test
	public void myMessagesWithTheirRepliesPageByPageAndANewOne() throws Exception {
		// the company of the seed has messages, one of them answered; more of its own come before them
		for (int i = 0; i < 9; i++) {
			UserCentre.post("/service/msg/publish.xml", "<msg><memberId>1</memberId><content>询问" + i
					+ "</content></msg>");
		}
		// The service's total is read first so that the counts below do not depend on how many
		// messages were seeded.
		int total = Integer.parseInt(values(UserCentre.get("/service/msg/msglist.xml?memberId=1"), "total").get(0));
		FragmentActivity activity = UserCentre.loggedIn("hengda", "hengda123");
		click(activity, R.id.user_center_lv5);
		await(activity, HistoryMessageFragment.class);
		assertEquals("我的留言", text(activity, R.id.title_bar_text));
		ListView list = (ListView) activity.findViewById(R.id.history_message_listView);
		// 11 is ten rows plus the paging footer, which the adapter counts as an item.
		Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
		assertEquals(String.valueOf(total), text(activity, R.id.history_message_total_textView));
		assertEquals("（共" + total + "条留言信息）", text(activity, R.id.history_message_total_textView_right));
		// Newest first: 询问8 was posted last. The list shows each question with a ? after it.
		assertEquals("询问8?", row(list, 0, R.id.history_message_lv_item_askTextView));
		UserCentre.scrollToTheEnd(list);
		UserCentre.idleAgain(list); // before the page came
		// After the second page the count is total + 1, so every row is loaded and the footer is
		// still there; for example, 12 messages give 13 items.
		Wait.until(() -> list.getAdapter().getCount() == total + 1);
		UserCentre.scrollToTheEnd(list);
		// A scroll with nothing left to load gives a toast and removes the footer, so the count
		// drops to total.
		toast("没有更多的数据了");
		assertEquals(0, list.getFooterViewsCount());
		assertEquals(total, list.getAdapter().getCount());

		// The oldest message sits in the last row, at total - 1; it is the seeded message that has
		// a reply.
		int answered = total - 1;
		assertEquals("如何升级为VIP会员?", row(list, answered, R.id.history_message_lv_item_askTextView));
		assertEquals("请在会员中心点击申请升级，我们会尽快审核。", row(list, answered,
				R.id.history_message_lv_item_askTextView_reply));
		assertEquals("2013-05-11 15:40:00", row(list, answered, R.id.history_message_lv_item_dateTextView_reply) + " "
				+ row(list, answered, R.id.history_message_lv_item_timeTextView_reply));
		// The row before it has no reply, so its reply block is hidden.
		assertEquals(View.GONE, list.getAdapter().getView(answered - 1, null, list)
				.findViewById(R.id.history_message_lv_item_reply_layout).getVisibility());

		click(activity, R.id.title_bar_right);
		Intent leave = started(activity, LeaveMessageActivity.class);
		// flag -1 is what the 我的留言 screen sends to the leave-message screen.
		assertEquals(-1, leave.getIntExtra("flag", 0));
		Activity screen = Robolectric.buildActivity(LeaveMessageActivity.class, leave).setup().get();
		type(screen, R.id.leave_message_editText1, "能否开具增值税发票");
		screen.findViewById(R.id.leave_message_submitBtn).performClick();
		toast("留言提交成功！");
		// back in the user centre the list starts again from page 1
		UserCentre.controller.pause().stop().restart().resume();
		Wait.until(() -> list.getAdapter().getCount() > 1
				&& "能否开具增值税发票?".equals(row(list, 0, R.id.history_message_lv_item_askTextView)));
		assertEquals(String.valueOf(total + 1), text(activity, R.id.history_message_total_textView));
		// With one more message than before, the list has pages to load again, so the footer is
		// back.
		assertEquals(1, list.getFooterViewsCount()); // and pages again

		// with no messages yet the list may be scrolled all the same; a reply that cannot be read is told
		Portal.logIn(UserCentre.id(UserCentre.newMember()));
		FragmentActivity none = UserCentre.open();
		// Opened while the service's replies are unreadable, the list only gives the network
		// toast.
		try (AutoCloseable busy = Portal.replies("busy")) {
			click(none, R.id.user_center_lv5);
			toast("网络状态不佳，请重试");
		}
		// Popping the fragment lets the same menu tap add it again, this time with readable
		// replies.
		none.getSupportFragmentManager().popBackStackImmediate();
		click(none, R.id.user_center_lv5);
		Wait.until(() -> none.findViewById(R.id.no_data).getVisibility() == View.VISIBLE);
		// A list with no messages shows no_data, and scrolling it to the end must still work.
		UserCentre.scrollToTheEnd((ListView) none.findViewById(R.id.history_message_listView));
	}

	private static Intent open(Activity activity, ListView list, int position, Class<? extends Activity> screen) {
		// Passes the visible child at the position, so the row must be on screen.
		list.performItemClick(list.getChildAt(position), position, position);
		return started(activity, screen);
	}

	private static String row(ListView list, int position, int id) {
		// Draws a fresh view for the position, so a row can be read even when it is not one of the
		// visible children.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}
}
