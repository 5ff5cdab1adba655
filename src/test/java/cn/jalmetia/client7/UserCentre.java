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
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import cn.jalmetia.client7.application.JalmetiaApplication;
import cn.jalmetia.client7.custom.MyTextEditHView;

import cn.jalmetia.client7.ui.UserCenterFragmentActivity;
import cn.jalmetia.client7.ui.fragment.UsercenterFirstFragment;
import cn.jalmetia.client7.utils.SharedPrefHelper;
import cn.jalmetia.client7_407.R;

/** Steps the user-centre tests share: the user-centre tab, its fragments, and members of the service. */
final class UserCentre {
	private UserCentre() {
	}

	/** Registers a member with the service as the register screen does and answers its name. */
	static String newMember(String password) throws Exception {
		String name = "u" + Long.toString(System.nanoTime() % 100000000000L, 36);
		String reply = post("/service/usr/reg.xml",
				"<user><userName>" + name + "</userName><password>" + password + "</password></user>");
		assertEquals(true, reply.contains("<code>1</code>"));
		return name;
	}

	/** The service's answer to the member logging in. */
	static String login(String name, String password) throws Exception {
		return post("/service/usr/login.xml",
				"<user><userName>" + name + "</userName><password>" + password + "</password></user>");
	}

	/** The member's id, from the service's answer to a login. */
	static int id(String name, String password) throws Exception {
		return Integer.parseInt(values(login(name, password), "id").get(0));
	}

	/** The texts of the elements of the name in an answer of the service, in order. */
	static List<String> values(String xml, String element) {
		List<String> list = new ArrayList<String>();
		Matcher m = Pattern.compile("<" + element + ">([^<]*)</" + element + ">").matcher(xml);
		while (m.find()) {
			list.add(m.group(1));
		}
		return list;
	}

	/** A post of the member, published with the service as the publish screen does; answers its id. */
	static String publish(int member, String title, int dateType, String stock, String price) throws Exception {
		post("/service/buysup/ibuysup.xml", "<buysupply><categoryId>2</categoryId><title>" + title
				+ "</title><price>" + price + "</price><imgCount>0</imgCount><content>" + title
				+ "，欢迎咨询。</content><dateType>" + dateType + "</dateType><stock>" + stock
				+ "</stock><memberId>" + member + "</memberId></buysupply>");
		List<String> ids = values(posts(member, dateType, 1), "id");
		return ids.get(0);
	}

	/** Page N of the member's posts as the service gives them out. */
	static String posts(int member, int dateType, int page) throws Exception {
		return post("/service/buysup/qmybuysuplstp.xml?page=" + page, "<buysupply><memberId>" + member
				+ "</memberId><dateType>" + dateType + "</dateType></buysupply>");
	}

	/** The answer of the service to a GET of the path. */
	static String get(String path) throws Exception {
		try (InputStream in = new URL("http://service.app.example" + path).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Posts an XML body to the service, as the app's HttpTask does, and answers the reply. */
	static String post(String path, String xml) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL("http://service.app.example" + path).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		try (OutputStream out = con.getOutputStream()) {
			out.write(xml.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = con.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The last user-centre tab opened, to take it through its lifecycle. */
	static ActivityController<UserCenterFragmentActivity> controller;

	/**
	 * A test is a new start of the app: the preference helper and the register flag are static, and the JVM keeps
	 * them from the test before, so they start again from this test's application, as in a new process.
	 */
	static void newProcess() {
		ReflectionHelpers.setStaticField(SharedPrefHelper.class, "spHelper", null);
		SharedPrefHelper.getSp(RuntimeEnvironment.getApplication());
		UserCenterFragmentActivity.isRegister = false;
	}

	/** The user-centre tab as the main tab screen starts it. */
	static FragmentActivity open() {
		controller = Robolectric.buildActivity(UserCenterFragmentActivity.class).setup();
		return controller.get();
	}

	/** The fragment the user centre shows. */
	static Fragment shown(FragmentActivity activity) {
		activity.getSupportFragmentManager().executePendingTransactions();
		return activity.getSupportFragmentManager().findFragmentById(R.id.usercenter_parent_fragment);
	}

	/** Waits until the user centre shows a fragment of the type. */
	static <T extends Fragment> T await(FragmentActivity activity, Class<T> type) {
		Wait.until(() -> type.isInstance(shown(activity)));
		return type.cast(shown(activity));
	}

	static void type(FragmentActivity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The edit box of a MyTextEditHView. */
	static EditText field(Activity activity, int id) {
		return ((MyTextEditHView) activity.findViewById(id)).getEditContent();
	}

	/** Waits until the application has the regions and industries that the profile and post screens offer. */
	static void regionsLoaded() {
		JalmetiaApplication app = (JalmetiaApplication) RuntimeEnvironment.getApplication();
		Wait.until(() -> app.getPros().size() > 1 && app.getIndustries() != null && !app.getIndustries().isEmpty());
	}

	/** Waits for the fragment to start an activity for a result, checks its action and answers it. */
	static Intent answer(FragmentActivity activity, String action, Intent data) {
		Wait.until(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(action, request.getAction());
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);
		return request;
	}

	/** Taps a button of the picture menu (MenuPop) the screen shows. */
	static void menu(int button) {
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(button).performClick();
	}

	/**
	 * The device's media store, as far as starting the camera needs it: for an app of this target the system has a
	 * file:// output of the camera intent scanned into a content:// one, which the camera then writes.
	 */
	static void mediaStore() {
		Robolectric.setupContentProvider(MediaStore.class, android.provider.MediaStore.AUTHORITY);
	}

	public static class MediaStore extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + path.hashCode()));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A picture of the size in one colour. */
	static Bitmap picture(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** The picture the service keeps under the path, as an image host gives it out. */
	static Bitmap served(String path) throws Exception {
		try (InputStream in = new URL("http://img.app.example" + path).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	static void click(FragmentActivity activity, int id) {
		View view = activity.findViewById(id);
		view.performClick();
		shown(activity);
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
}
