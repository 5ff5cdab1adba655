package cn.jalmetia.client7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.simpleframework.xml.core.Persister;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalmetia.client7.custom.WheelView;
import cn.jalmetia.client7.localbean.Paramater;
import cn.jalmetia.client7.simplebean.Response;
import cn.jalmetia.client7.utils.HttpUtils;
import cn.jalmetia.client7.utils.JalmetiaUtils;
import cn.jalmetia.client7.utils.PrefHelper;
import cn.jalmetia.client7_407.R;

/** The service and the member state the channel screens need, set up the way the app itself does it. */
final class Portal {
	private Portal() {
	}

	/** POSTs parent{key, value, ...} to the service path as HttpTask does. */
	static Response post(String path, String parent, String... kv) throws Exception {
		ArrayList<Paramater> params = new ArrayList<Paramater>();
		// kv is read in pairs; an odd count throws ArrayIndexOutOfBoundsException at kv[i + 1].
		for (int i = 0; i < kv.length; i += 2) {
			params.add(new Paramater(kv[i], kv[i + 1]));
		}
		String url = JalmetiaUtils.getInstance(RuntimeEnvironment.getApplication()).buildUrl(path, null);
		return new Persister().read(Response.class,
				HttpUtils.getInstance().executeHttpPost(url, JalmetiaUtils.buildXML(parent, params)));
	}

	/** Registers a new member and returns its id. */
	static int member(String name) throws Exception {
		// nanoTime makes every name new on each call. "secret1" is the password the tests log in
		// with.
		return post("/service/usr/reg.xml", "user", "userName", name + System.nanoTime(), "password", "secret1")
				.getUsers().get(0).getId();
	}

	/** Logs the member in as LoginFragment leaves the preferences. */
	static void logIn(int id) {
		// commit() writes the preferences synchronously, so a screen started next reads the member
		// as logged in.
		PrefHelper.getPreference(RuntimeEnvironment.getApplication()).edit().putBoolean("is_login", true)
				.putInt("user_id", id).putString("user_name", "member" + id).commit();
	}

	/** A post of the member, with the given image paths; returns its id. */
	static String publish(int memberId, int dateType, String title, String imgUrl) throws Exception {
		// The content holds a carriage return, so the screens get a post with two lines.
		post("/service/buysup/ibuysup.xml", "buysupply", "memberId", "" + memberId, "dateType", "" + dateType,
				"title", title, "content", "内容\r第二行", "price", "12.5", "stock", "30", "categoryId", "2",
				"imgUrl", imgUrl);
		// The new id is taken as the first row of the member's list for that dateType, so this
		// relies on that list starting with the post just made.
		return post("/service/buysup/qmybuysuplstp.xml", "buysupply", "memberId", "" + memberId, "dateType",
				"" + dateType).getBuysupplys().get(0).getId();
	}

	/** Turns the wheel to the item as a user does: it settles there and ends its scroll. */
	static void spin(WheelView wheel, int index) {
		wheel.setCurrentItem(index);
		long t = SystemClock.uptimeMillis();
		// The events are 100 ms apart (t, t+100, t+200, t+300). The first move goes one pixel down
		// and the second comes back, so the wheel is touched without changing its item.
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 4; i++) {
			wheel.onTouchEvent(MotionEvent.obtain(t, t + 100 * i, actions[i], 20, i == 1 ? 51 : 50, 0));
		}
		// The one-second idle lets the wheel settle and end its scroll.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static Intent started(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** The text a share passes to the chooser it starts. */
	static String shared(Activity a) {
		// The share starts a chooser; the text is on the intent the chooser wraps in EXTRA_INTENT.
		return ((Intent) started(a).getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void collect(Activity a, String message) {
		// The reset keeps an earlier toast with the same text from ending the wait.
		ShadowToast.reset();
		a.findViewById(R.id.collection_layout).performClick();
		Wait.until(() -> message.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The rows of a list screen: its adapter's data (behind the loading footer). */
	@SuppressWarnings("unchecked")
	static <T> List<T> rows(ListView list) {
		// Before the first page there is no adapter, and the list then has no rows.
		if (list.getAdapter() == null) {
			return new ArrayList<T>();
		}
		// The loading footer wraps the data adapter in a HeaderViewListAdapter. getData is reached
		// by reflection, so an adapter without it throws IllegalStateException.
		Object adapter = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		try {
			return (List<T>) adapter.getClass().getMethod("getData").invoke(adapter);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Scrolls to the list's end as a user does; true when the next page came, false once the list has ended. */
	static boolean loadMore(ListView list) {
		int before = list.getCount();
		UserCentre.scrollToTheEnd(list);
		// Either the list grew, or the footer went away because no page was left.
		Wait.until(() -> list.getCount() > before || list.getFooterViewsCount() == 0);
		return list.getCount() > before;
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void confirm() {
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * Until close, every request gets this body as its reply (200), or, with null, no service at all; the proxy
	 * setting then points at the service again.
	 */
	static AutoCloseable replies(String body) throws Exception {
		// http.proxyPort must already be set: the close puts it back with setProperty, which
		// throws on null.
		String port = System.getProperty("http.proxyPort");
		HttpServer server = null;
		if (body == null) {
			// The free port is closed again at once, so requests go to a port nothing listens on.
			try (ServerSocket free = new ServerSocket(0)) {
				System.setProperty("http.proxyPort", "" + free.getLocalPort());
			}
		} else {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			server.createContext("/", x -> {
				// The length sent is the UTF-8 byte count, not the character count, because the
				// bodies hold Chinese text. Every path gets the same body.
				byte[] b = body.getBytes(StandardCharsets.UTF_8);
				x.sendResponseHeaders(200, b.length);
				x.getResponseBody().write(b);
				x.close();
			});
			server.start();
			System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		}
		HttpServer started = server;
		return () -> {
			System.setProperty("http.proxyPort", port);
			if (started != null) {
				started.stop(0);
			}
		};
	}

	/**
	 * A list screen's paging: opened while the service is down, a scroll finds no rows and asks for none; opened on
	 * a reply whose rows (the tag's) come ten times over on every page, two stops at the footer before the next page
	 * came ask for it once, and a tap on the footer row opens nothing.
	 */
	static void pagesOnce(Supplier<Activity> screen, int listId, String reply, String tag) throws Exception {
		try (AutoCloseable down = replies(null)) {
			ShadowToast.reset();
			ListView list = screen.get().findViewById(listId);
			Wait.until(() -> "网络状态不佳，请重试".equals(ShadowToast.getTextOfLatestToast()));
			UserCentre.scrollToTheEnd(list);
		}
		int from = reply.indexOf("<" + tag + ">");
		// "+3" covers "</" and ">". For the tag "item", "</item>" is 4 + 3 = 7 characters.
		int to = reply.lastIndexOf("</" + tag + ">") + tag.length() + 3;
		// Everything from the first opening tag to the last closing tag is repeated ten times, so
		// every page gets ten times as many rows.
		try (AutoCloseable full = replies(reply.substring(0, from) + reply.substring(from, to).repeat(10)
				+ reply.substring(to))) {
			Activity a = screen.get();
			ListView list = a.findViewById(listId);
			Wait.until(() -> list.getCount() > 10);
			// The footer is not counted, so page is the row count of one page.
			int page = list.getCount() - 1;
			UserCentre.scrollToTheEnd(list);
			UserCentre.idleAgain(list);
			Wait.until(() -> list.getCount() > page + 1);
			// This gives a second request, if any were made, time to come back. Exactly two pages
			// must then be in the list.
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(2 * page, list.getCount() - 1);
			// The last position is the footer; tapping it must start nothing.
			list.performItemClick(null, list.getCount() - 1, 0);
			assertNull(started(a));
		}
	}
}
