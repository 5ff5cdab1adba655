package cn.jalmetia.client7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

	/** The member's id, from the service's answer to a login. */
	static int id(String name, String password) throws Exception {
		String reply = post("/service/usr/login.xml",
				"<user><userName>" + name + "</userName><password>" + password + "</password></user>");
		return Integer.parseInt(reply.substring(reply.indexOf("<id>") + 4, reply.indexOf("</id>")));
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
