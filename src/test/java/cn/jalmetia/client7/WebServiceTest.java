/*
 * Tests the online-service search screen and the web view screen it opens. Each search is checked
 * by building WebViewActivity from the intent the search screen started and reading the URL its
 * view loaded. The web view tests drive the page through the shadow WebView: page-load callbacks,
 * recorded history, the reload count and the download listener. The download test waits on the
 * main looper until a notification reports the file as finished.
 */
package cn.jalmetia.client7;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalmetia.client7.ui.JalmetiaServiceActivity;
import cn.jalmetia.client7.ui.WebViewActivity;
import cn.jalmetia.client7.ui.main.Constants;
import cn.jalmetia.client7_407.R;

/** Online service: the keyword search in its two modes, and the web view it opens. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

	/** "直达" opens the portal search on the keyword, "顶告" the engine search. */
	@Test
	public void portalAndEngineSearch() {
		// The keyword goes into the search URL unencoded, as the expected URL shows.
		JalmetiaServiceActivity service = Robolectric.buildActivity(JalmetiaServiceActivity.class, new Intent()).setup().get();
		((EditText) service.findViewById(R.id.jalmetia_service_et)).setText("机床");
		service.findViewById(R.id.jalmetia_service_search_btn).performClick();
		assertEquals("http://wap.portal.example/search.action?wd=机床", loadedUrl(shadowOf(service).getNextStartedActivity()));

		// Switches to engine mode; the label's two spaces are part of the expected text.
		service.findViewById(R.id.jalmetia_service_dinggao_text).performClick();
		assertEquals("顶  告", ((TextView) service.findViewById(R.id.jalmetia_service_search_text)).getText().toString());
		service.findViewById(R.id.jalmetia_service_search_btn).performClick();
		assertEquals("http://search.example/ais.action?from=baidu&k=机床", loadedUrl(shadowOf(service).getNextStartedActivity()));
	}

	/**
	 * An empty keyword only shows a toast; no web view is started.
	 */
	@Test
	public void emptyKeywordIsRefused() {
		JalmetiaServiceActivity service = Robolectric.buildActivity(JalmetiaServiceActivity.class, new Intent()).setup().get();
		service.findViewById(R.id.jalmetia_service_search_btn).performClick();
		assertEquals("关键词不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(service).getNextStartedActivity());
	}

	/** The page shows once loaded; a followed link stays in the view; back, forward, reload and close act on it. */
	@Test
	public void browseButtons() {
		WebViewActivity web = open("http://m.example/a");
		WebView view = (WebView) web.findViewById(R.id.webView1);
		// The view stays INVISIBLE until its client reports the page as loaded.
		assertEquals(View.INVISIBLE, view.getVisibility());
		shadowOf(view).performSuccessfulPageLoadClientCallbacks();
		// Returning true means the client loads the link into the same view itself, as the last
		// loaded URL shows.
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://m.example/b"));
		assertEquals("http://m.example/b", shadowOf(view).getLastLoadedUrl());
		// Runs the work posted to the main looper so the visibility changes take effect.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, view.getVisibility());
		assertEquals(View.GONE, web.findViewById(R.id.w_loading_bar).getVisibility());
		// the two visited pages, as the engine records them
		shadowOf(view).pushEntryToHistory("http://m.example/a");
		shadowOf(view).pushEntryToHistory("http://m.example/b");
		web.findViewById(R.id.browse_back_btn).performClick();
		assertEquals("http://m.example/a", view.getUrl());
		web.findViewById(R.id.browse_forward_btn).performClick();
		assertEquals("http://m.example/b", view.getUrl());
		web.findViewById(R.id.browse_refrush_btn).performClick();
		// Refresh reloads the page in place, so the reload count goes from 0 to 1.
		assertEquals(1, shadowOf(view).getReloadInvocations());
		// the back key goes back in the page history before it leaves the screen
		assertTrue(web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("http://m.example/a", view.getUrl());
		assertFalse(web.isFinishing());
		web.findViewById(R.id.browse_return_btn).performClick();
		assertTrue(web.isFinishing());
	}

	/** A download offered by the page is saved into the app's download folder. */
	@Test
	public void downloadSavesTheFile() throws Exception {
		// Deleted first, so a file left by an earlier run can't make the byte check pass.
		File saved = new File("/sdcard/jalmetia/download/advert1.png");
		saved.delete();
		WebViewActivity web = open("http://m.example/files");
		WebView view = (WebView) web.findViewById(R.id.webView1);
		shadowOf(view).getDownloadListener().onDownloadStart(
				Constants.IMG_URL + "/uploads/imgs/407/advert/advert1.png?from=page", "", "", "image/png", 0);
		assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
		NotificationManager nm = (NotificationManager) web.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download runs off the main thread, so the test waits for exactly one notification
		// with the finished text.
		Wait.until(() -> shadowOf(nm).size() == 1 && "下载完成，点击打开".equals(
				shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT)));
		// The saved bytes must equal the stub service's copy of the picture.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/stubservice/advert1.png")), Files.readAllBytes(saved.toPath()));
	}

	private static WebViewActivity open(String url) {
		// access_type 0 and the webUrl extra are all the screen needs to load the page.
		Intent intent = new Intent().putExtra("access_type", 0).putExtra("webUrl", url);
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	/**
	 * Builds the web view screen from the intent the search started and returns the URL its view
	 * last loaded.
	 */
	private static String loadedUrl(Intent intent) {
		WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
		return shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl();
	}
}
