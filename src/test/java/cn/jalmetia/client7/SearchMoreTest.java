package cn.jalmetia.client7;

import static cn.jalmetia.client7.StartTest.described;
import static cn.jalmetia.client7.StartTest.open;
import static cn.jalmetia.client7.StartTest.next;
import static cn.jalmetia.client7.StartTest.start;
import static cn.jalmetia.client7.StartTest.started;
import static cn.jalmetia.client7.StartTest.sync;
import static cn.jalmetia.client7.StartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalmetia.client7.ui.AboutUsActivity;
import cn.jalmetia.client7.ui.MoreLstActivity;
import cn.jalmetia.client7.ui.SearchActivity;
import cn.jalmetia.client7.utils.SharedPrefHelper;
import cn.jalmetia.client7_407.R;

/** Search, the More menu (update check, advert switch) and About us. */
@RunWith(RobolectricTestRunner.class)
public class SearchMoreTest {

	private static int rows(ListView list) {
		// 0 before the first search sets an adapter. The load-more footer is not counted as a row.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	private static ListView search(SearchActivity screen, String keyword) {
		// Cleared so the latest toast can only come from this search.
		ShadowToast.reset();
		((TextView) screen.findViewById(R.id.auto_et_search)).setText(keyword);
		screen.findViewById(R.id.search_btn).performClick();
		// The search is done once its progress dialog is hidden.
		Wait.until(() -> !screen.progress.isShowing());
		return (ListView) screen.findViewById(R.id.search_listview);
	}

	private static String row(ListView menu, int position) {
		return text(menu.getAdapter().getView(position, null, menu), R.id.column_name);
	}

	/** J8: a keyword lists matching rows, a row opens its detail by its type, no match says so. */
	@Test
	public void keywordListsRowsAndOpensDetail() throws Exception {
		SearchActivity screen = open(SearchActivity.class);
		assertEquals("搜索", text(screen, R.id.title_bar_text));
		// These are parallel arrays: each keyword matches one row, and that row opens the detail
		// at the same index.
		String[] keywords = {"二手注塑机", "贴片电容", "华南国际机械展", "税收优惠"};
		String[] opened = {"SupplyBuyDetialActivity flag=0 id=2 memberId=1",
				"SupplyBuyDetialActivity flag=1 id=4 memberId=2", "FairDetailActivity fairId=1",
				"InfoDetailActivity infoId=3"};
		for (int i = 0; i < keywords.length; i++) {
			ListView list = search(screen, keywords[i]);
			assertEquals(1, rows(list));
			shadowOf(list).performItemClick(0);
			assertEquals(opened[i], described(started(screen)));
		}

		assertEquals(0, rows(search(screen, "没有这样的标题")));
		assertEquals("对不起，没找到您想要的内容", ShadowToast.getTextOfLatestToast());
		// Back asks before leaving, and the main tab screen does not go back too
		assertTrue(screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("确认退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// the home page's search box hands its text over: the search runs at once
		Intent fromHome = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
				.putExtra("search_content", "二手注塑机");
		Activity given = start(fromHome);
		// The handed-over search runs without a button click.
		Wait.until(() -> rows((ListView) given.findViewById(R.id.search_listview)) == 1);
	}

	/** J8: scrolling to the footer loads the next page until the service has no more rows; a new or handed-over search pages again. */
	@Test
	public void scrollingLoadsPageByPage() throws Exception {
		SearchActivity screen = open(SearchActivity.class);
		// An empty keyword matches every row; the first page holds 10.
		ListView list = search(screen, "");
		assertEquals(10, rows(list));
		// The loop ends once loadMore reports that nothing more loaded.
		while (Portal.loadMore(list)) {
		}
		assertTrue(rows(list) > 10);
		assertEquals("没有更多的数据了", ShadowToast.getTextOfLatestToast());
		// The footer is removed after the last page.
		assertEquals(0, list.getFooterViewsCount());

		// A new search starts from page one again.
		search(screen, "");
		assertEquals(10, rows(list));
		assertTrue(Portal.loadMore(list));

		// a search handed over from the home page pages on its own keyword
		for (int m = 0; m < 3; m++) {
			int seller = Portal.member("seller");
			for (int i = 0; i < 4; i++) {
				Portal.publish(seller, 0, "翻页关键词" + i, "");
			}
		}
		ListView found = Portal.start(SearchActivity.class, new Intent().putExtra("search_content", "翻页关键词"))
				.findViewById(R.id.search_listview);
		Wait.until(() -> rows(found) == 10);
		assertTrue(Portal.loadMore(found));
		assertEquals(12, rows(found));
	}

	/** J9: each row of the More menu opens its screen; the business circle row sends the service's reply along. */
	@Test
	public void moreRowsOpenTheirScreens() throws Exception {
		MoreLstActivity more = open(MoreLstActivity.class);
		ListView menu = (ListView) more.findViewById(R.id.supply_list);
		// There are 11 rows. Rows 5, 8 and 9 are checked separately: the business circle below,
		// and the update and advert rows in the next test.
		assertEquals(11, menu.getAdapter().getCount());
		assertEquals("关于我们", row(menu, 7));
		int[] rows = {0, 1, 2, 3, 4, 6, 7, 10};
		String[] opened = {"MainTabActivity toFlag=1", "MainTabActivity toFlag=2", "MainTabActivity toFlag=3",
				"CaptureActivity", "MainTabActivity toFlag=11", "MainTabActivity toFlag=10", "MainTabActivity toFlag=12",
				"MainTabActivity toFlag=14"};
		for (int i = 0; i < rows.length; i++) {
			shadowOf(menu).performItemClick(rows[i]);
			assertEquals(opened[i], described(started(more)));
		}
		shadowOf(menu).performItemClick(5);
		// Waits because the business circle screen is started only after the service replies.
		Intent circle = next(more);
		assertEquals(13, circle.getIntExtra("toFlag", 0));
		assertTrue(circle.getStringExtra("vip_position").contains("<user>"));
	}

	/** J9: the update check shows its result after a second; the advert row flips its label and saved flag. */
	@Test
	public void updateCheckAndAdvertSwitch() throws Exception {
		// getSp is given the context before any setBoolean or getBoolean, as elsewhere in these
		// tests.
		SharedPrefHelper.getSp(RuntimeEnvironment.getApplication());
		SharedPrefHelper.setBoolean("advert", false);
		MoreLstActivity more = open(MoreLstActivity.class);
		ListView menu = (ListView) more.findViewById(R.id.supply_list);

		shadowOf(menu).performItemClick(8);
		assertTrue(more.progress.isShowing());
		// The check's result appears only after a one-second delay.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertFalse(more.progress.isShowing());
		AlertDialog result = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("版本检测 当前为最新版本", shadowOf(result).getTitle() + " " + shadowOf(result).getMessage());

		String[] labels = {"打开广告", "关闭广告", "打开广告"};
		String[] toasts = {"广告已经关闭", "广告已经打开", "广告已经关闭"};
		// Starting from false, the saved flag is true after the 1st and 3rd clicks and false after
		// the 2nd. Toast and label alternate with it.
		for (int i = 0; i < 3; i++) {
			shadowOf(menu).performItemClick(9);
			assertEquals(i != 1, SharedPrefHelper.getBoolean("advert", false));
			assertEquals(toasts[i] + " " + labels[i], ShadowToast.getTextOfLatestToast() + " " + row(menu, 9));
		}
		menu = (ListView) open(MoreLstActivity.class).findViewById(R.id.supply_list);
		// After three clicks the flag is true.
		assertEquals("打开广告", row(menu, 9)); // the saved flag gives the label
	}

	/** Issue job 10: About us shows the number and text from the config; the call icon dials the number. */
	@Test
	public void aboutUsShowsConfigAndDials() throws Exception {
		// Stores the config that the About us screen reads.
		sync();
		Activity about = open(AboutUsActivity.class);
		assertEquals("关于我们", text(about, R.id.title_bar_text));
		assertEquals("020-88886666", text(about, R.id.about_us_phone_number_text));
		assertTrue(text(about, R.id.aboutus).contains("在线咨询"));
		about.findViewById(R.id.call_phone).performClick();
		Intent call = started(about);
		// The dash is dropped from the number: 020-88886666 gives tel:02088886666.
		assertEquals(Intent.ACTION_CALL + " tel:02088886666", call.getAction() + " " + call.getDataString());
	}

	/** A search asks for each page once, and a scroll or tap with no rows behind it does nothing. */
	@Test
	public void searchPagesOnce() throws Exception {
		Portal.pagesOnce(() -> Portal.start(SearchActivity.class, new Intent().putExtra("search_content", "二手注塑机")),
				R.id.search_listview,
				UserCentre.post("/service/search/qsearchlstp.xml?page=1", "<search><title>二手注塑机</title></search>"), "search");
	}
}
