/*
 * Exercises scanning and code-making end to end against ZXing, checking content by decoding real
 * pixels. The scan test encodes a URL into an NV21 frame the size of the camera's preview and
 * hands it to the preview callback, then follows the started intents from the scanner to the
 * result screen to the web view. The create test renders a code, decodes the shown bitmap and the
 * saved PNG, and then finds and deletes the saved file through the list screen. Native graphics
 * mode gives bitmaps real pixels, which decode() needs.
 */
package cn.jalmetia.client7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import cn.jalmetia.client7.ui.CaptureResultActivity;
import cn.jalmetia.client7.ui.CreateQRActivity;
import cn.jalmetia.client7.ui.MyQRActivity;
import cn.jalmetia.client7.ui.WebViewActivity;
import cn.jalmetia.client7_407.R;
import cn.jalmetia.mbrowser.zing.camera.CaptureActivity;

/** Scanning a code from the camera's preview, and making, saving, listing and deleting codes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrTest {

	/** A frame holding a URL code opens the result screen, whose "访问" opens the web view on the URL. */
	@Test
	public void scanUrlAndVisitIt() throws Exception {
		// nanoTime makes the URL unique per run, so a leftover result cannot satisfy the checks.
		String url = "http://www.example.com/qr?id=" + System.nanoTime();
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, new Intent()).setup().get();
		// The scanner's camera is a private field, so it is read by reflection to reach its
		// preview size and shadow.
		Camera camera = ReflectionHelpers.getField(scanner, "camera");
		// The frame must match the preview size, or the decoder would read the buffer with the
		// wrong row width.
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(url, size.width, size.height));
		// The decode finishes off the main thread, so the test waits until the scanner has started
		// its next screen.
		Wait.until(() -> shadowOf(scanner).peekNextStartedActivity() != null);
		Intent result = shadowOf(scanner).getNextStartedActivity();
		assertEquals(CaptureResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("QR_CODE", result.getStringExtra("BARCODE_TYPE"));
		// Once the scanner has handed on its result it finishes itself.
		assertTrue(scanner.isFinishing());

		CaptureResultActivity shown = Robolectric.buildActivity(CaptureResultActivity.class, result).setup().get();
		assertEquals("网址：", text(shown, R.id.scan_detail_input));
		assertEquals(url, text(shown, R.id.scan_detail));
		shown.findViewById(R.id.submitBtn).performClick();
		Intent web = shadowOf(shown).getNextStartedActivity();
		WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
		assertEquals(url, shadowOf((WebView) browser.findViewById(R.id.webView1)).getLastLoadedUrl());
	}

	/** Text without a dot is a plain result with no "访问"; the one fixed address is swapped for a search. */
	@Test
	public void scanResultKinds() {
		// A string of digits contains no dot, so it takes the plain-result path.
		CaptureResultActivity plain = result("6901234567892");
		assertEquals("结果：", text(plain, R.id.scan_detail_input));
		assertEquals("6901234567892", text(plain, R.id.scan_detail));
		assertEquals(View.GONE, plain.findViewById(R.id.submitBtn).getVisibility());
		plain.findViewById(R.id.cancelBtn).performClick();
		assertTrue(plain.isFinishing());

		// The fixed address is replaced by a search URL. Only the prefix is checked, since what
		// follows wd= is built by the screen.
		assertTrue(text(result("http://www.qrcn.net"), R.id.scan_detail).startsWith("http://portal.example/search.action?wd="));
	}

	/** The typed text is encoded, shown and saved; the saved code is listed and a long press deletes it. */
	@Test
	public void createSaveListAndDelete() throws Exception {
		CreateQRActivity create = Robolectric.buildActivity(CreateQRActivity.class, new Intent()).setup().get();
		((EditText) create.findViewById(R.id.create_qr_editText)).setText("供求信息 http://m.example/1");
		create.findViewById(R.id.create_qr_submitBtn).performClick();
		assertEquals(View.VISIBLE, create.findViewById(R.id.create_qr_saveLayout).getVisibility());
		// The shown image is decoded back to text, so the check covers the encoding and not just
		// the image's visibility.
		assertEquals("供求信息 http://m.example/1", decode(bitmapOf(create.findViewById(R.id.create_qr_imageView))));

		// A unique name keeps this run's file apart from earlier ones in the shared folder.
		String name = "qr" + System.nanoTime();
		create.findViewById(R.id.create_qr_saveBtn).performClick();
		saveAs(name);
		// Subfolders of /sdcard/my2dCode are scanned for the named PNG, because the test does not
		// know which subfolder the screen picks. Exactly one match is expected.
		File[] saved = new File("/sdcard/my2dCode").listFiles((dir, n) -> new File(new File(dir, n), name + ".png").exists());
		assertEquals(1, saved.length);
		File png = new File(saved[0], name + ".png");
		// Decoded from the bytes on disk, proving the saved file, not only the screen, holds the
		// code.
		assertEquals("供求信息 http://m.example/1", decode(BitmapFactory.decodeStream(new ByteArrayInputStream(Files.readAllBytes(png.toPath())))));

		// Saving also starts the list screen, and its intent is used to build MyQRActivity.
		Intent list = shadowOf(create).getNextStartedActivity();
		MyQRActivity mine = Robolectric.buildActivity(MyQRActivity.class, list).setup().get();
		ListView rows = (ListView) mine.findViewById(R.id.my_qr_listView);
		// The list's adapter is set once its background load ends, so rows are only read after
		// that.
		Wait.until(() -> rows.getAdapter() != null);
		int at = -1;
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			View row = rows.getAdapter().getView(i, null, rows);
			// Each row is built through the adapter and matched by its name label; if several
			// matched, the last one would win.
			if (name.equals(((TextView) row.findViewById(R.id.my_qr_image_name)).getText().toString())) {
				at = i;
			}
		}
		assertTrue(at >= 0);
		// The long-click listener is called directly with a null view and the position as id,
		// which avoids needing an on-screen child.
		rows.getOnItemLongClickListener().onItemLongClick(rows, null, at, at);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the confirmed deletion's queued work run before the file is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(png.exists());
	}

	/** Empty text and an empty file name each give the screen's message, and nothing is saved. */
	@Test
	public void emptyTextOrFileName() {
		CreateQRActivity create = Robolectric.buildActivity(CreateQRActivity.class, new Intent()).setup().get();
		create.findViewById(R.id.create_qr_submitBtn).performClick();
		assertEquals("二维码内容不能为空", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, create.findViewById(R.id.create_qr_saveLayout).getVisibility());

		((EditText) create.findViewById(R.id.create_qr_editText)).setText("abc");
		create.findViewById(R.id.create_qr_submitBtn).performClick();
		create.findViewById(R.id.create_qr_saveBtn).performClick();
		// A name of only spaces is rejected as empty, so blank input counts as empty here.
		saveAs("  ");
		assertEquals("文件名不能为空", ShadowToast.getTextOfLatestToast());
		// No list screen was started, showing the save stopped at the empty name.
		assertEquals(null, shadowOf(create).getNextStartedActivity());
	}

	private static void saveAs(String name) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static CaptureResultActivity result(String text) {
		// The extras the scanner puts on its result intent, so the result screen can be built
		// without a scan.
		Intent intent = new Intent().putExtra("SCAN_RESULT", text).putExtra("BARCODE_TYPE", "QR_CODE");
		return Robolectric.buildActivity(CaptureResultActivity.class, intent).setup().get();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static Bitmap bitmapOf(View image) {
		// The image view is expected to hold a BitmapDrawable; any other drawable makes this cast
		// fail.
		return ((android.graphics.drawable.BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
	}

	/** A preview frame (NV21): the code's modules in the luminance plane, neutral chroma after it. */
	private static byte[] frame(String text, int width, int height) throws Exception {
		// The writer scales the code, with its margin, to fill width × height, so each pixel maps
		// to one luminance byte.
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
		// NV21 holds width·height luminance bytes plus half as many chroma bytes. At 640×480 that
		// is 307200 + 153600 = 460800 bytes.
		byte[] data = new byte[width * height * 3 / 2];
		// 128 is the neutral chroma value; the loop below overwrites only the luminance part.
		Arrays.fill(data, (byte) 128);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Dark modules get luminance 0 and light ones 255; the cast keeps 255 as the byte
				// the reader treats as unsigned.
				data[y * width + x] = code.get(x, y) ? 0 : (byte) 255;
			}
		}
		return data;
	}

	private static String decode(Bitmap bitmap) throws Exception {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		// Throws ZXing's NotFoundException when no code is found, which fails the test rather than
		// returning an empty string.
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}
}
