/*
 * Drives JPush's push flow through Robolectric without a real push service. push() sends the
 * broadcast JPush would deliver, and settle() idles the main looper so the app's receiver runs and
 * its effects land before the test looks. The list tests then build ApnListActivity and feed raw
 * MotionEvents to a row with touch(), letting the row's gesture handling decide between tap, swipe
 * and long press. Each touch is followed by settle() so delayed gesture callbacks fire.
 * showDetail() holds the checks shared by the two paths into the detail screen.
 */
package cn.jalmetia.client7;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jalmetia.client7.custom.JalmetiaGestureListener;
import cn.jalmetia.client7.ui.ApnListActivity;
import cn.jalmetia.client7.ui.JpushNotificationDetailActivity;
import cn.jalmetia.client7.ui.MainTabActivity;
import cn.jalmetia.client7_407.R;

/** Push messages: JPush's broadcasts reach the app's receiver; the push list shows, deletes and opens them. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/** A received notification is stored and listed; a tap on its row shows its title and content. */
	@Test
	public void receivedIsListedAndOpened() {
		// Stored first, before the list activity exists, so the list must read it back from
		// storage rather than from a live update.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "展会通知", "五月广交会开幕");
		ApnListActivity list = Robolectric.buildActivity(ApnListActivity.class, new Intent()).setup().get();
		// row() settles first, so the list's adapter has laid out its children before position 0
		// is read.
		View row = row(list, 0);
		assertEquals("展会通知", text(row, R.id.apnlist_title));
		assertEquals("五月广交会开幕", text(row, R.id.apnlist_content));

		// One down time shared by both events makes them a single gesture; touch() sets each
		// event's own time.
		long t = SystemClock.uptimeMillis();
		touch(row, t, MotionEvent.ACTION_DOWN, 50);
		touch(row, t, MotionEvent.ACTION_UP, 50);
		// Waits past the double-tap timeout, so a tap that is only confirmed once no second tap
		// follows has time to be reported.
		settle(ViewConfiguration.getDoubleTapTimeout() + 100);
		// The list itself starts the detail screen, so the started intent is read from the list's
		// shadow.
		JpushNotificationDetailActivity detail = showDetail(shadowOf(list).getNextStartedActivity());
		detail.findViewById(R.id.notificationdetail_uri).performClick();
		Intent back = shadowOf(detail).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), back.getComponent().getClassName());
		// The detail screen reached from the list sends toFlag 14 back; opened from the
		// notification it sends 0 (see openedShowsDetail).
		assertEquals(14, back.getIntExtra("toFlag", -1));
	}

	/** A left swipe shows the row's delete button, which deletes it; a long press deletes after "确定". */
	@Test
	public void deleteBySwipeOrLongPress() {
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "旧消息", "a");
		// Pushed second, so it is the newest; the check below shows the list puts it first.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "新消息", "b");
		ApnListActivity list = Robolectric.buildActivity(ApnListActivity.class, new Intent()).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.listview_apnlist);
		View row = row(list, 0);
		assertEquals("新消息", text(row, R.id.apnlist_title));

		long t = SystemClock.uptimeMillis();
		// Swipe trace: x goes 300 → 100 → 100, a 200 px move to the left. The later events are
		// stamped 50 ms after the down.
		touch(row, t, MotionEvent.ACTION_DOWN, 300);
		touch(row, t, MotionEvent.ACTION_MOVE, 100);
		touch(row, t, MotionEvent.ACTION_UP, 100);
		settle(100);
		// The row is fetched again after settling, because the list may have rebound its child
		// views since the swipe.
		View delete = row(list, 0).findViewById(R.id.apnlist_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		settle(100);
		// Only the swiped row is gone: two pushed, one left, and it is the older message.
		assertEquals(1, rows.getAdapter().getCount());
		assertEquals("旧消息", text(row(list, 0), R.id.apnlist_title));

		t = SystemClock.uptimeMillis();
		touch(row(list, 0), t, MotionEvent.ACTION_DOWN, 50);
		// A down with no up, held past the tap and long-press timeouts, so the long press fires
		// and the confirm dialog opens.
		settle(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100);
		ShadowDialog.getLatestDialog().findViewById(R.id.yes_dialog_apn).performClick();
		settle(100);
		assertEquals(0, rows.getAdapter().getCount());
	}

	/** A swipe of many moves calls flingLeft once. */
	@Test
	public void oneSwipeIsOneFling() {
		// A one-element array, so the anonymous callback can count into a local from inside the
		// lambda-like class.
		int[] left = {0};
		GestureDetector detector = new GestureDetector(RuntimeEnvironment.getApplication(),
				new JalmetiaGestureListener(new JalmetiaGestureListener.GestureCallBack() {
					public void flingLeft() {
						left[0]++;
					}

					public void flingRight() {
					}

					public void longPress() {
					}

					public void singleTap() {
					}
				}));
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 4; i++) {
			// Event i sits at x = 300 − 60·i and t + 20·i ms: 300, 240, 180, 120 over 60 ms, a
			// steady leftward move. The detector is expected to report one fling for the whole
			// move, not one per MOVE.
			detector.onTouchEvent(MotionEvent.obtain(t, t + 20 * i, actions[i], 300 - 60 * i, 20, 0));
		}
		assertEquals(1, left[0]);
	}

	/** An opened notification shows its detail straight from JPush's extras; leaving goes to the home tab. */
	@Test
	public void openedShowsDetail() {
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, "展会通知", "五月广交会开幕");
		Application app = RuntimeEnvironment.getApplication();
		// With no activity in front, the receiver starts the detail screen from the application,
		// so the application's shadow holds the intent.
		JpushNotificationDetailActivity detail = showDetail(shadowOf(app).getNextStartedActivity());
		detail.findViewById(R.id.notificationdetail_uri).performClick();
		assertEquals(0, shadowOf(detail).getNextStartedActivity().getIntExtra("toFlag", -1));
	}

	/** The broadcast JPush sends to the app (its package as category). */
	private static void push(String action, String title, String content) {
		Application app = RuntimeEnvironment.getApplication();
		// The category is the app's package name, matching how the broadcast reaches this app's
		// receiver.
		app.sendBroadcast(new Intent(action).addCategory(app.getPackageName())
				.putExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE, title).putExtra(JPushInterface.EXTRA_ALERT, content));
		// A zero-length idle runs the already-queued delivery without moving the clock.
		settle(0);
	}

	private static JpushNotificationDetailActivity showDetail(Intent intent) {
		assertEquals(JpushNotificationDetailActivity.class.getName(), intent.getComponent().getClassName());
		JpushNotificationDetailActivity detail = Robolectric.buildActivity(JpushNotificationDetailActivity.class, intent)
				.setup().get();
		// Both detail paths push the same title and content, so the expected text is fixed here.
		assertEquals("展会通知", text(detail.getWindow().getDecorView(), R.id.notificationdetail_title));
		assertEquals("五月广交会开幕", text(detail.getWindow().getDecorView(), R.id.notificationdetail_content));
		return detail;
	}

	private static View row(Activity list, int position) {
		settle(100);
		// getChildAt counts visible children, which matches adapter position only while the list
		// is scrolled to the top, as it is in these tests.
		return ((ListView) list.findViewById(R.id.listview_apnlist)).getChildAt(position)
				.findViewById(R.id.apnlist_layout);
	}

	private static void touch(View row, long downTime, int action, float x) {
		// A down is stamped at the current uptime and every other action 50 ms later, so the
		// detector sees time pass even when the clock has not moved.
		MotionEvent e = MotionEvent.obtain(downTime, SystemClock.uptimeMillis() + (action == MotionEvent.ACTION_DOWN ? 0 : 50),
				action, x, 20, 0);
		row.dispatchTouchEvent(e);
		// The event is recycled after dispatch; the row must not keep a reference to it.
		e.recycle();
	}

	private static void settle(long millis) {
		// Runs main-looper tasks due within the window and advances the fake clock by it, so timed
		// gesture and UI callbacks fire.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
