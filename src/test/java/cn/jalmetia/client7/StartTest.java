package cn.jalmetia.client7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jalmetia.client7.database.NoticeDaoUtil;
import cn.jalmetia.client7.ui.HomeActivity1;
import cn.jalmetia.client7.ui.MainTabActivity;
import cn.jalmetia.client7.ui.NavigationActivity;
import cn.jalmetia.client7.utils.PrefHelper;
import cn.jalmetia.client7.utils.SharedPrefHelper;
import cn.jalmetia.client7_407.R;

/** Start of the app: the sync on the welcome screen, the first-run guide and the main tab screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Starts the activity an intent names, as the system would. */
	static Activity start(Intent intent) throws Exception {
		// The class comes from the intent's component, so an implicit intent fails here. A class
		// that is not an Activity throws ClassCastException.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static <T extends Activity> T open(Class<T> type) {
		// Builds the activity with a default intent, so it has no extras.
		return Robolectric.buildActivity(type).setup().get();
	}

	static Intent started(Activity from) {
		// Removes the intent from the queue; it returns null if nothing was started.
		return shadowOf(from).getNextStartedActivity();
	}

	/** The next screen an activity starts, once its background work has started it. */
	static Intent next(Activity from) {
		// peek leaves the intent queued for the getNext call below.
		Wait.until(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	/** The started screen's class and its extras, sorted: "MainTabActivity toFlag=2". */
	static String described(Intent intent) {
		String name = intent.getComponent().getClassName();
		StringBuilder sb = new StringBuilder(name.substring(name.lastIndexOf('.') + 1));
		// With no extras, only the class name is printed.
		Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
		// Keys are sorted so the string is stable, e.g. "SearchActivity flag=0
		// search_content=null". A null value prints as "null".
		for (String key : new TreeSet<String>(extras.keySet())) {
			sb.append(' ').append(key).append('=').append(extras.get(key));
		}
		return sb.toString();
	}

	/** Launches the app with the guide already seen and runs the welcome screen's sync. */
	static Intent sync() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SharedPrefHelper.getSp(app);
		// The guide counts as seen, so the welcome screen goes straight to the main tab screen.
		SharedPrefHelper.setBoolean("navigation", true);
		Intent intent = next(start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
		// The next screen can start before the notices are stored, so the test also waits for at
		// least two.
		Wait.until(() -> new NoticeDaoUtil(app).queryNotice().size() >= 2);
		return intent;
	}

	static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	static String tab(MainTabActivity tabs) {
		return ((TabHost) tabs.findViewById(android.R.id.tabhost)).getCurrentTabTag();
	}

	static Intent tabContent(MainTabActivity tabs) {
		TabHost host = (TabHost) tabs.findViewById(android.R.id.tabhost);
		return shadowOf(shadowOf(host).getCurrentTabSpec()).getContentAsIntent();
	}

	/** Issue 3 and J2: the launcher activity, the guide on a first start, then the main tab screen with its home page. */
	@Test
	public void launcherReachesMainTabWithHomePage() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		SharedPrefHelper.getSp(app);
		// False makes the welcome screen open the guide.
		SharedPrefHelper.setBoolean("navigation", false);
		Activity welcome = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		Activity guide = start(next(welcome));
		assertTrue(guide instanceof NavigationActivity);
		assertTrue(welcome.isFinishing());

		// five guide pages; only a tap on the last one goes on and marks the guide seen
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(5, pager.getAdapter().getCount());
		assertFalse(pager.getChildAt(0).hasOnClickListeners());
		for (int page = 1; page <= 4; page++) { // swiped one page at a time
			pager.setCurrentItem(page);
			Wait.until(() -> true);
		}
		// The last child is taken to be the final page.
		pager.getChildAt(pager.getChildCount() - 1).performClick();
		assertTrue(SharedPrefHelper.getBoolean("navigation", false));
		assertTrue(guide.isFinishing());

		Intent intent = started(guide);
		// toFlag 0 picks the home page tab.
		assertEquals("MainTabActivity toFlag=0", described(intent));
		MainTabActivity tabs = (MainTabActivity) start(intent);
		assertEquals("homePage", tab(tabs));
		Activity home = start(tabContent(tabs));
		assertTrue(home instanceof HomeActivity1);
		assertEquals(8, ((AdapterView<?>) home.findViewById(R.id.mg_home_industries)).getAdapter().getCount());
	}

	/** The guide swiped on and back to its first page, then turned (recreated) on a later page, shows each page in place. */
	@Test
	public void guideSwipedBackAndTurned() throws Exception {
		ActivityController<NavigationActivity> guide = Robolectric.buildActivity(NavigationActivity.class).setup();
		// The path goes back to page 0, then forward to 3, so page views are rebuilt in both
		// directions.
		for (int page : new int[] {1, 2, 1, 0, 1, 2, 3}) { // swiped one page at a time
			((ViewPager) guide.get().findViewById(R.id.viewpager)).setCurrentItem(page);
			Wait.until(() -> true);
		}
		// The recreated guide must come back on page 3.
		guide.recreate();
		ViewPager pager = (ViewPager) guide.get().findViewById(R.id.viewpager);
		assertEquals(3, pager.getCurrentItem());
		pager.setCurrentItem(4);
		Wait.until(() -> true);
		// A set, so the order of the pager's children does not matter.
		TreeSet<Integer> shown = new TreeSet<Integer>();
		for (int i = 0; i < pager.getChildCount(); i++) {
			shown.add(shadowOf(pager.getChildAt(i).getBackground()).getCreatedFromResId());
		}
		// Page i shows drawable f(i+1). On page 4, only pages 3 and 4 (f4, f5) remain as children.
		assertEquals(new TreeSet<Integer>(List.of(R.drawable.f4, R.drawable.f5)), shown);
	}

	/** J1: the welcome screen stores the config, the adverts (images under the root path) and the notices. */
	@Test
	public void startSyncsConfigAdvertsAndNotices() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		assertEquals("MainTabActivity toFlag=0", described(sync()));
		assertEquals("020-88886666", PrefHelper.getContactNum(app));
		assertTrue(PrefHelper.getAboutUsText(app).startsWith("商贸通是面向中小企业的供求信息平台。"));
		assertEquals(2, SharedPrefHelper.getInt("advert_num", 0));
		assertEquals("/uploads/imgs/407/advert/advert1.png", SharedPrefHelper.getString("advert_0", ""));
		assertEquals("2", SharedPrefHelper.getString("advert_id_1", ""));
		// Advert index 1 is saved as advert_1.png under the root path. A missing file has length
		// 0.
		assertTrue(new File("/sdcard/jalmetia/407/advert_1.png").length() > 0);
		assertEquals("关于规范发布供求信息的通知", new NoticeDaoUtil(app).queryNotice().get(0).getTitle());
		assertTrue(SharedPrefHelper.getInt("screenWidth", 0) > 0);
	}

	/** J1 without a network: the welcome screen goes on at once, nothing is stored, the screens say so. */
	@Test
	public void withoutNetworkStartGoesOn() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network means offline.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		SharedPrefHelper.getSp(app);
		SharedPrefHelper.setBoolean("navigation", true);
		Activity welcome = start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		assertEquals("MainTabActivity toFlag=0", described(next(welcome)));
		// Empty because nothing was synced.
		assertEquals("", PrefHelper.getContactNum(app));
		open(HomeActivity1.class);
		assertEquals("暂无网络", ShadowToast.getTextOfLatestToast());
	}

	/** J3: the five buttons switch the tabs; toFlag picks the first tab, 10-14 add the extra one. */
	@Test
	public void tabsFollowButtonsAndToFlag() throws Exception {
		MainTabActivity tabs = open(MainTabActivity.class);
		// Each button in this order must show the tag and screen at the same index of the shown
		// array.
		int[] buttons = {R.id.radio_btn2, R.id.radio_btn3, R.id.radio_btn4, R.id.radio_btn1, R.id.radio_btn0};
		String[] shown = {"Search SearchActivity flag=0 search_content=null", "Msg LeaveMessageActivity",
				"More MoreLstActivity", "UserCenter UserCenterFragmentActivity", "homePage HomeActivity1"};
		for (int i = 0; i < buttons.length; i++) {
			tabs.findViewById(buttons[i]).performClick();
			assertEquals(shown[i], tab(tabs) + " " + described(tabContent(tabs)));
		}

		// Flags 1 and 7 both give the user centre, and 10–14 each put a screen in the extra tab.
		// Only the search tab passes flag and search_content on, and only 13 passes vip_position.
		int[] flags = {2, 3, 4, 1, 7, 10, 11, 12, 13, 14};
		shown = new String[] {"Search SearchActivity flag=1 search_content=机床", "Msg LeaveMessageActivity",
				"More MoreLstActivity", "UserCenter UserCenterFragmentActivity", "UserCenter UserCenterFragmentActivity",
				"Ohter JalmetiaServiceActivity", "Ohter CreateQRActivity", "Ohter AboutUsActivity",
				"Ohter BusinessCircleActivity vip_position=<response/>", "Ohter ApnListActivity"};
		for (int i = 0; i < flags.length; i++) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainTabActivity.class)
					.putExtra("toFlag", flags[i]).putExtra("flag", 1).putExtra("search_content", "机床")
					.putExtra("vip_position", "<response/>");
			tabs = (MainTabActivity) start(intent);
			assertEquals(shown[i], tab(tabs) + " " + described(tabContent(tabs)));
		}
	}
}
