package cn.jalmetia.client7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalmetia.client7.application.JalmetiaApplication;
import cn.jalmetia.client7.custom.MyTextEditHView;
import cn.jalmetia.client7.ui.BlurActivity;
import cn.jalmetia.client7.ui.UserCenterFragmentActivity;
import cn.jalmetia.client7.ui.fragment.UsercenterFirstFragment;
import cn.jalmetia.client7_407.R;

/** What the user-centre tests share: the tab and its screens, and members and posts of the service. */
final class UserCentre {
	private UserCentre() {
	}

	/** The last user-centre tab opened, to take it through its lifecycle. */
	static ActivityController<UserCenterFragmentActivity> controller;

	/** A new member (registered with the service as the register screen does); answers its name. */
	static String newMember() throws Exception {
		// nanoTime modulo 10^11 in base 36 is at most eight characters, so names stay short but
		// differ between calls.
		String name = "u" + Long.toString(System.nanoTime() % 100000000000L, 36);
		// The test takes code 1 in the answer as a successful registration.
		assertTrue(post("/service/usr/reg.xml", "<user><userName>" + name + "</userName><password>secret1</password>"
				+ "</user>").contains("<code>1</code>"));
		return name;
	}

	/** A new member with a company name (set with the service as the profile screen does). */
	static String company() throws Exception {
		String name = newMember();
		// Appending the member name makes each company name distinct.
		post("/service/usr/ucom.xml", "<user><id>" + id(name) + "</id><comName>鑫达贸易" + name + "</comName></user>");
		return name;
	}

	static String login(String name, String password) throws Exception {
		return post("/service/usr/login.xml", "<user><userName>" + name + "</userName><password>" + password
				+ "</password></user>");
	}

	static int id(String name) throws Exception {
		// Logs in with the fixed password "secret1", so this works only for members made by
		// newMember.
		return Integer.parseInt(values(login(name, "secret1"), "id").get(0));
	}

	/** The texts of the elements of the name in an answer of the service, in order. */
	static List<String> values(String xml, String element) {
		List<String> list = new ArrayList<String>();
		// Only elements holding plain text with no child elements match. An empty element gives
		// "".
		Matcher m = Pattern.compile("<" + element + ">([^<]*)</" + element + ">").matcher(xml);
		while (m.find()) {
			list.add(m.group(1));
		}
		return list;
	}

	/** A post of the member (published with the service as the publish screen does); answers its id. */
	static String publish(int member, String title, int dateType, String stock, String price) throws Exception {
		post("/service/buysup/ibuysup.xml", "<buysupply><categoryId>2</categoryId><title>" + title + "</title><price>"
				+ price + "</price><content>" + title + "</content><dateType>" + dateType + "</dateType><stock>"
				+ stock + "</stock><memberId>" + member + "</memberId></buysupply>");
		// Takes the first id on page 1 of the member's posts of that dateType as the new post's
		// id.
		return values(posts(member, dateType, 1), "id").get(0);
	}

	static String posts(int member, int dateType, int page) throws Exception {
		return post("/service/buysup/qmybuysuplstp.xml?page=" + page, "<buysupply><memberId>" + member
				+ "</memberId><dateType>" + dateType + "</dateType></buysupply>");
	}

	static String post(String path, String xml) throws Exception {
		// setDoOutput makes HttpURLConnection send a POST. getInputStream throws an IOException on
		// an error status, so a failing call fails the test.
		HttpURLConnection con = (HttpURLConnection) new URL("http://service.app.example" + path).openConnection();
		con.setDoOutput(true);
		try (OutputStream out = con.getOutputStream()) {
			out.write(xml.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = con.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static String get(String path) throws Exception {
		try (InputStream in = new URL("http://service.app.example" + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The picture the service keeps under the path, as an image host gives it out. */
	static Bitmap served(String path) throws Exception {
		// Pictures come from the image host, not the service host.
		try (InputStream in = new URL("http://img.app.example" + path).openStream()) {
			// decodeStream gives null when the bytes are not an image.
			return BitmapFactory.decodeStream(in);
		}
	}

	static FragmentActivity open() {
		// setup runs create, start and resume. The controller is kept so tests can drive the rest
		// of the lifecycle.
		controller = Robolectric.buildActivity(UserCenterFragmentActivity.class).setup();
		return controller.get();
	}

	/** Opens the user centre and logs the member in through the login screen. */
	static FragmentActivity loggedIn(String name, String password) {
		FragmentActivity activity = open();
		type(activity, R.id.et_login_username, name);
		type(activity, R.id.et_login_password, password);
		click(activity, R.id.btn_login);
		await(activity, UsercenterFirstFragment.class);
		return activity;
	}

	static Fragment shown(FragmentActivity activity) {
		// Runs committed transactions first, so a fragment just replaced is the one found.
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity.getSupportFragmentManager().findFragmentById(R.id.usercenter_parent_fragment);
	}

	static <T extends Fragment> T await(FragmentActivity activity, Class<T> type) {
		Wait.until(() -> type.isInstance(shown(activity)));
		return type.cast(shown(activity));
	}

	static void click(FragmentActivity activity, int id) {
		activity.findViewById(id).performClick();
		// Flushes any fragment change the click committed.
		shown(activity);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The edit box of a MyTextEditHView. */
	static EditText field(Activity activity, int id) {
		return ((MyTextEditHView) activity.findViewById(id)).getEditContent();
	}

	static void toast(String text) {
		Wait.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static Intent started(Activity activity, Class<? extends Activity> screen) {
		// Peek does not consume the intent, so waiting leaves it for getNextStartedActivity, which
		// removes it.
		Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static Activity blur(Activity activity, String flag) {
		Intent intent = started(activity, BlurActivity.class);
		assertEquals(flag, intent.getStringExtra("flag"));
		return Robolectric.buildActivity(BlurActivity.class, intent).setup().get();
	}

	/** Waits until the application has the regions and industries the profile screen offers. */
	static void regionsLoaded() {
		JalmetiaApplication app = (JalmetiaApplication) RuntimeEnvironment.getApplication();
		Wait.until(() -> app.getPros().size() > 1 && app.getIndustries() != null && !app.getIndustries().isEmpty());
	}

	/** The list scrolled by hand to its loading footer and let go. */
	static void scrollToTheEnd(ListView list) {
		// getCount() - 1 is the last row, the loading footer.
		list.setSelection(list.getCount() - 1);
		Wait.until(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		// setSelection sends no scroll-state change, so the let-go is sent by hand.
		idleAgain(list);
	}

	/** Taps a button of the picture menu (MenuPop) the screen shows. */
	static void menu(int button) {
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(button).performClick();
	}

	/** Waits for the screen to start an activity for a result, checks its action and answers it. */
	static Intent answer(FragmentActivity activity, String action, Intent data) {
		Wait.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(action, request.getAction());
		// Delivers the result to the screen's onActivityResult as RESULT_OK with the given data.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
		return request;
	}

	static Bitmap picture(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** The list let go at where it stands (at its end: once more, before the page the first asked for came). */
	static void idleAgain(ListView list) {
		// Reads AbsListView's private listener field by name, since the list exposes no getter for
		// it.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
