/*
 * Covers the four home screen variants: the notice ticker, the advert carousel, the eight blocks
 * and where each block leads. It also covers the notice list and detail with their read marker,
 * the advert switch in the More menu, the advert detail, timer threads ending on destroy, and the
 * Back key leading to System.exit. Screens come from the StartTest helpers, and an intent a tap
 * asks for is started by hand when the test goes on to the next screen. Most tests call sync()
 * first so that notices and adverts are stored. The first test opens a home screen before that
 * call, so it sees the empty ticker.
 */
package cn.jalmetia.client7;

import static cn.jalmetia.client7.StartTest.described;
import static cn.jalmetia.client7.StartTest.open;
import static cn.jalmetia.client7.StartTest.start;
import static cn.jalmetia.client7.StartTest.started;
import static cn.jalmetia.client7.StartTest.sync;
import static cn.jalmetia.client7.StartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import cn.jalmetia.client7.database.NoticeDaoUtil;
import cn.jalmetia.client7.simplebean.Notice;
import cn.jalmetia.client7.ui.AdverDetailActivity;
import cn.jalmetia.client7.ui.HomeActivity1;
import cn.jalmetia.client7.ui.HomeActivity2;
import cn.jalmetia.client7.ui.HomeActivity3;
import cn.jalmetia.client7.ui.HomeActivity4;
import cn.jalmetia.client7.ui.MoreLstActivity;
import cn.jalmetia.client7.ui.NoticeListActivity;
import cn.jalmetia.client7_407.R;

/** The home pages: notice ticker, advert carousel, blocks, notices, adverts and leaving the app. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/**
	 * The newest notice's title: it shows in each ticker and at the top of the notice list.
	 */
	private static final String NEWEST = "关于规范发布供求信息的通知";

	static String ticker(Activity home, int id) {
		// Reads the TextSwitcher's current child, the line shown right now; the casts fail if the
		// id is not a TextSwitcher holding TextViews.
		return ((TextView) ((TextSwitcher) home.findViewById(id)).getCurrentView()).getText().toString();
	}

	/** J4: each home variant shows the ticker, the carousel where it has one, and the eight blocks. */
	@Test
	public void homePagesShowTickerCarouselAndBlocks() throws Exception {
		// Opened before sync(), so no notice is stored yet and the ticker shows its empty text.
		HomeActivity3 empty = open(HomeActivity3.class);
		Wait.until(() -> "暂无公告".equals(ticker(empty, R.id.ts_home2_annoument_content))); // nothing stored yet

		sync();
		// homes and tickers are parallel: index i pairs a home class with its ticker id. Variants
		// 2 and 4 use the same id.
		Class<?>[] homes = {HomeActivity1.class, HomeActivity2.class, HomeActivity3.class, HomeActivity4.class};
		int[] tickers = {R.id.mt_home_annoument_content, R.id.ts_home_annoument_content,
				R.id.ts_home2_annoument_content, R.id.ts_home_annoument_content};
		for (int i = 0; i < homes.length; i++) {
			Activity home = start(new Intent(RuntimeEnvironment.getApplication(), homes[i]));
			int ticker = tickers[i];
			Wait.until(() -> NEWEST.equals(ticker(home, ticker)));
			// Index 2 is HomeActivity3, which has its own grid id and no carousel at all, so
			// findViewById returns null for the carousel.
			int blocks = i == 2 ? R.id.gv_home2_industries : R.id.mg_home_industries;
			assertEquals(8, ((AdapterView<?>) home.findViewById(blocks)).getAdapter().getCount());
			ViewPager carousel = (ViewPager) home.findViewById(R.id.mv_home_advert_img);
			if (i == 2) {
				assertNull(carousel);
			} else {
				// The two stored adverts give two carousel pages and one dot each.
				assertEquals(2, carousel.getAdapter().getCount());
				assertEquals(2, ((LinearLayout) home.findViewById(R.id.ml_home_dots)).getChildCount());
			}
		}
	}

	/** More's 关闭广告 leaves the homes' carousels empty; 打开广告 brings the adverts back. */
	@Test
	public void advertSwitchEmptiesAndRefillsCarousel() throws Exception {
		sync();
		ListView menu = (ListView) open(MoreLstActivity.class).findViewById(R.id.supply_list);
		// Each pass taps item 9 again: the first tap switches the adverts off, leaving 0 pages,
		// and the second switches them on, giving 2.
		for (int shown : new int[] {0, 2}) {
			shadowOf(menu).performItemClick(9);
			// HomeActivity3 is left out because it has no carousel.
			for (Class<? extends Activity> type : new Class[] {HomeActivity1.class, HomeActivity2.class, HomeActivity4.class}) {
				assertEquals(shown, ((ViewPager) open(type).findViewById(R.id.mv_home_advert_img)).getAdapter().getCount());
			}
		}
	}

	/** J5: a block opens its channel by its type and category; the search icon and box open the search tab. */
	@Test
	public void blocksOpenTheirChannels() throws Exception {
		// Entry i is what block i starts, in the form given by described(): the screen's class
		// name followed by its extras.
		String[] opened = {"InformationLstActivity categoryName=资讯", "SupplybuyLstActivity datetype=0",
				"SupplybuyLstActivity datetype=1", "UserLstActivity", "FairLstActivity categoryName=展会",
				"InformationLstActivity categoryId=11 categoryName=行业动态", "CaptureActivity",
				"MoreLstActivity toFlag=4"};
		// Home 1 and home 4 use the same grid id and the same block order.
		for (Class<? extends Activity> type : new Class[] {HomeActivity1.class, HomeActivity4.class}) {
			Activity home = open(type);
			AdapterView<?> blocks = (AdapterView<?>) home.findViewById(R.id.mg_home_industries);
			for (int i = 0; i < opened.length; i++) {
				shadowOf(blocks).performItemClick(i);
				assertEquals(opened[i], described(started(home)));
			}
		}

		Activity home2 = open(HomeActivity2.class);
		home2.findViewById(R.id.iv_home_search).performClick();
		assertEquals("MainTabActivity flag=1 toFlag=2", described(started(home2)));

		Activity home3 = open(HomeActivity3.class);
		((TextView) home3.findViewById(R.id.autoct_home2_search)).setText(" 机床 ");
		home3.findViewById(R.id.iv_home2_search).performClick();
		assertEquals("MainTabActivity search_content=机床 toFlag=2",
				described(started(home3)));
	}

	/** J6: the ticker and the notice icon open the notices; the detail marks the notice read. */
	@Test
	public void noticesListDetailAndReadMark() throws Exception {
		sync();
		Activity home = open(HomeActivity1.class);
		// The notices must be loaded before the ticker's tap can carry one.
		Wait.until(() -> NEWEST.equals(ticker(home, R.id.mt_home_annoument_content)));
		home.findViewById(R.id.mt_home_annoument_content).performClick();
		// The ticker passes the whole notice object as a Serializable extra, not an id.
		Notice shown = (Notice) started(home).getSerializableExtra("notice");
		assertEquals(NEWEST, shown.getTitle());

		home.findViewById(R.id.mt_home_annoument).performClick();
		Activity list = start(started(home));
		ListView rows = (ListView) list.findViewById(R.id.notice_list);
		// Two notices are stored, and the newest is in row 0.
		assertEquals(2, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals(NEWEST + " 2013-05-10", text(row, R.id.notice_title) + " " + text(row, R.id.notice_time));
		// An unread notice shows the new marker.
		assertNotNull(((ImageView) row.findViewById(R.id.notice_new)).getDrawable());

		shadowOf(rows).performItemClick(0);
		Activity detail = start(started(list));
		assertEquals(NEWEST, text(detail, R.id.notice_title));
		assertEquals("请如实填写供求信息的价格与数量，虚假信息将被删除。", text(detail, R.id.notice_content));
		// Only the notice the detail showed is marked: of the two stored notices, index 0 reads 1
		// and index 1 stays 0.
		assertEquals(1, new NoticeDaoUtil(detail).queryNotice().get(0).getIsRead());
		assertEquals(0, new NoticeDaoUtil(detail).queryNotice().get(1).getIsRead());

		// a list opened again shows no marker on the read notice
		rows = (ListView) open(NoticeListActivity.class).findViewById(R.id.notice_list);
		assertNull(((ImageView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.notice_new)).getDrawable());
		// nor does a row recycled from the unread one
		View unread = rows.getAdapter().getView(1, null, rows);
		// Row 0 is drawn into a view taken from the unread row, so getView must clear that view's
		// marker and not keep it.
		assertNull(((ImageView) rows.getAdapter().getView(0, unread, rows).findViewById(R.id.notice_new)).getDrawable());
	}

	/** J7: a carousel page opens its advert; an advert without an image hides the image view. */
	@Test
	public void carouselPageOpensAdvertDetail() throws Exception {
		sync();
		Activity home = open(HomeActivity1.class);
		ViewPager carousel = (ViewPager) home.findViewById(R.id.mv_home_advert_img);
		// Carousel pages exist as children only once the pager has laid them out, so the test
		// waits before tapping one.
		Wait.until(() -> carousel.getChildCount() > 0);
		carousel.getChildAt(0).performClick();
		Intent intent = started(home);
		assertEquals("AdverDetailActivity id=1", described(intent));
		Activity detail = start(intent);
		Wait.until(() -> "春季机械设备采购节".equals(text(detail, R.id.adver_title)));
		// The content is compared by prefix only; text after the first line break is not checked.
		assertTrue(text(detail, R.id.adver_content).startsWith("三月一日至三月三十一日，平台机械设备类供应信息免费置顶。\n"));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.adver_img).getVisibility());
		// Once the advert is loaded, the image stays visible and the progress bar is gone.
		assertEquals(View.GONE, detail.findViewById(R.id.progbar).getVisibility());

		// Advert 2 has no image, so its image view is hidden. Its id goes in as the string "2",
		// the same type the carousel's intent carries.
		Activity second = start(new Intent(home, AdverDetailActivity.class).putExtra("id", "2"));
		Wait.until(() -> "VIP会员限时优惠".equals(text(second, R.id.adver_title)));
		assertEquals(View.GONE, second.findViewById(R.id.adver_img).getVisibility());
	}

	/** A home page closed (or turned, which recreates it) ends its carousel and ticker timers. */
	@Test
	public void closedHomesEndTheirTimers() throws Exception {
		for (Class<? extends Activity> type : new Class[] {HomeActivity1.class, HomeActivity2.class, HomeActivity3.class,
				HomeActivity4.class}) {
			// A snapshot of the threads alive before setup. Threads started afterwards whose names
			// begin with Timer-, the default name of java.util.Timer threads, are taken to be this
			// screen's timers.
			Set<Thread> before = Thread.getAllStackTraces().keySet();
			ActivityController<? extends Activity> home = Robolectric.buildActivity(type).setup();
			List<Thread> timers = new ArrayList<Thread>(Thread.getAllStackTraces().keySet());
			timers.removeIf(t -> before.contains(t) || !t.getName().startsWith("Timer-"));
			// Each variant must start at least one timer; otherwise the check after destroy would
			// pass with nothing to check.
			assertFalse(timers.isEmpty());
			home.pause().stop().destroy();
			// Cancelled timer threads end on their own schedule, so the test waits until they die
			// instead of checking once.
			Wait.until(() -> timers.stream().noneMatch(Thread::isAlive));
		}
	}

	/** J21: Back on a home page asks; cancelling stays, confirming finishes the screens and ends the process. */
	@Test
	public void backAsksAndConfirmEndsApp() throws Exception {
		Activity home = open(HomeActivity2.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// A key event that is not consumed would go on to the screen hosting the home page.
		assertTrue(home.dispatchKeyEvent(back)); // consumed, so the main tab screen does not go back too
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("退出提示 确认退出吗？", shadowOf(ask).getTitle() + " " + shadowOf(ask).getMessage());
		// The negative button is the cancel choice; the screen must stay open.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Wait.until(() -> !ask.isShowing());
		assertFalse(home.isFinishing());

		home.dispatchKeyEvent(back);
		// An array so the anonymous class can write the status into it; -1 means System.exit was
		// never called.
		int[] exitStatus = {-1};
		SecurityManager before = System.getSecurityManager();
		// checkPermission allows everything so that only exit is stopped. checkExit records the
		// status and throws, so the call returns as an exception instead of halting the JVM.
		System.setSecurityManager(new SecurityManager() { // System.exit must not end the test run
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus[0] = status;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The exit may run from work posted to the main looper, so the looper is idled inside
			// the try.
			shadowOf(Looper.getMainLooper()).idle();
		} catch (SecurityException expected) {
			// the app called System.exit
		} finally {
			// Restored in finally so the tests after this one run without the recording manager.
			System.setSecurityManager(before);
		}
		// The app must exit with status 0 after finishing its screens.
		assertEquals(0, exitStatus[0]);
		assertTrue(home.isFinishing());
	}
}
