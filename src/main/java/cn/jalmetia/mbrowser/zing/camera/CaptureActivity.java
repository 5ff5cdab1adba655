/*
 * Shows the back camera's preview full screen in landscape and asks for one preview frame at a
 * time; each frame goes to a new DecodeThread, which reads its luminance with zxing and posts the
 * outcome to CaptureHandler on the main thread. A failed frame clears the decoding flag and asks
 * for the next one, and a decoded one beeps, opens CaptureResultActivity and finishes. The camera
 * is opened in onResume and released in onPause, and preview starts once both the camera and the
 * surface exist, whichever comes second; autofocus repeats through a delayed handler message.
 */
package cn.jalmetia.mbrowser.zing.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.jalmetia.client7.ui.CaptureResultActivity;
import cn.jalmetia.client7_407.R;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

/**
 * 扫描二维码/条码：取相机预览帧，在后台线程用 zxing 解码，解出后响一声，
 * 把结果交给 CaptureResultActivity（SCAN_RESULT、BARCODE_TYPE）并关闭本页。
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback,
		Camera.PreviewCallback {

	private static final String TAG = "CaptureActivity";
	/**
	 * Delay after each autofocus completes before the next one is requested.
	 */
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	private boolean hasSurface;
	/**
	 * Set when a frame is handed to a DecodeThread and cleared only when that frame fails, so at
	 * most one decode runs at a time.
	 */
	private boolean decoding;
	private MediaPlayer mediaPlayer;
	/**
	 * Worked out again on every resume from the current ringer mode.
	 */
	private boolean playBeep;
	/**
	 * Created during construction on the main thread, so its messages, including those sent from
	 * DecodeThread, are handled there.
	 */
	private CaptureHandler handler = new CaptureHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// 相机预览帧是横向的
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		setContentView(R.layout.camera);
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(this);
		// Push buffers are required for camera preview on older platform releases; newer ones set
		// the type automatically.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws a RuntimeException when the camera is busy or unavailable, and
			// returns null when there is no back-facing camera; both cases end in the toast and
			// finish.
			camera = Camera.open();
		} catch (RuntimeException e) {
			e.printStackTrace();
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Cleared so that a decode still running from before a pause cannot block frames from the
		// newly opened camera.
		decoding = false;
		// 取下一帧解码；预览在 surface 建好后开始
		camera.setOneShotPreviewCallback(this);
		// When surfaceCreated has already run it will not fire again, so preview for the new
		// camera starts here; otherwise surfaceCreated starts it.
		if (hasSurface) {
			startPreview();
		}

		// 响铃模式下才响
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		playBeep = audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
		// The player is created once and kept across pauses; if the ringer was not in normal mode
		// on the first resume, it is created on a later one.
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = MediaPlayer.create(this, R.raw.beep);
		}
	}

	@Override
	protected void onPause() {
		// Drops a pending autofocus request so the handler never calls autoFocus on the camera
		// released below.
		handler.removeMessages(R.id.auto_focus);
		if (camera != null) {
			// Setting a null preview callback also clears the one-shot callback, so no frame is
			// delivered after release.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// 正在响的铃声播完后自己释放
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			mediaPlayer.release();
		}
		mediaPlayer = null;
		super.onDestroy();
	}

	private void startPreview() {
		try {
			// On IOException preview is not started, and no frame or focus is requested until the
			// next resume.
			camera.setPreviewDisplay(surfaceHolder);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		camera.startPreview();
		camera.setOneShotPreviewCallback(this);
		autoFocus();
	}

	private void autoFocus() {
		try {
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					// Each focus completion schedules the next attempt 1500 ms later;
					// CaptureHandler then calls autoFocus again while the camera and surface
					// remain, which keeps the cycle going until onPause removes the message.
					handler.sendEmptyMessageDelayed(R.id.auto_focus, AUTO_FOCUS_INTERVAL_MS);
				}
			});
		} catch (RuntimeException e) {
			// 不支持对焦的相机
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The hasSurface guard stops a second callback from starting preview twice; while the
		// camera is not yet open, onResume starts preview instead.
		if (!hasSurface) {
			hasSurface = true;
			if (camera != null) {
				startPreview();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// With this false, a later auto_focus message no longer calls autoFocus, which ends the
		// focus cycle.
		hasSurface = false;
	}

	/**
	 * 每次只解一帧；解不出时再取下一帧
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		// A frame arriving while another is decoding is dropped, and null data has nothing to
		// decode.
		if (decoding || data == null) {
			return;
		}
		decoding = true;
		// Uses the camera passed to the callback, or the field when that is null; the size is read
		// here on the main thread, before the decode thread starts.
		Camera.Size size = (cam != null ? cam : camera).getParameters().getPreviewSize();
		// A new thread per frame; it keeps the frame array and sizes but never touches the camera
		// itself.
		new DecodeThread(data, size.width, size.height).start();
	}

	/**
	 * 用预览帧的亮度（Y）部分解码，结果以 decode_succeeded / decode_failed 发回主线程
	 */
	class DecodeThread extends Thread {
		private byte[] data;
		private int width;
		private int height;

		DecodeThread(byte[] data, int width, int height) {
			this.data = data;
			this.width = width;
			this.height = height;
		}

		@Override
		public void run() {
			Result rawResult = null;
			try {
				// Uses the whole frame from offset 0,0 at full width and height with no horizontal
				// flip; only the first width × height bytes, the Y plane at the start of the
				// preview data, are read.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width,
						height, 0, 0, width, height, false);
				BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
				rawResult = new MultiFormatReader().decode(bitmap);
			} catch (ReaderException re) {
				// 这一帧里没有码
			} catch (RuntimeException e) {
				// Other runtime errors, such as data shorter than width × height, are printed and
				// treated as a failed frame, so scanning goes on.
				e.printStackTrace();
			}
			Message message;
			if (rawResult != null) {
				message = handler.obtainMessage(R.id.decode_succeeded, rawResult);
			} else {
				message = handler.obtainMessage(R.id.decode_failed);
			}
			message.sendToTarget();
		}
	}

	class CaptureHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case R.id.decode_succeeded:
				handleDecode((Result) msg.obj);
				break;
			case R.id.decode_failed:
				// Clearing the flag and asking for another one-shot frame is what keeps scanning
				// going; without it no later frame would be decoded.
				decoding = false;
				if (camera != null) {
					// camera is null after onPause; onResume then asks for the next frame itself.
					camera.setOneShotPreviewCallback(CaptureActivity.this);
				}
				break;
			case R.id.auto_focus:
				if (camera != null && hasSurface) {
					autoFocus();
				}
				break;
			}
		}
	}

	private void handleDecode(Result result) {
		Log.i(TAG, "result: " + result.getBarcodeFormat() + " " + result.getText());
		playBeepSound();
		Intent intent = new Intent(this, CaptureResultActivity.class);
		intent.putExtra("SCAN_RESULT", result.getText());
		// The format's name, for example QR_CODE, is passed as text.
		intent.putExtra("BARCODE_TYPE", result.getBarcodeFormat().toString());
		startActivity(intent);
		// decoding stays true here, so no other frame starts a decode before the activity
		// finishes.
		finish();
	}

	private void playBeepSound() {
		if (playBeep && mediaPlayer != null) {
			// The player releases itself when the sound ends, because onDestroy skips a player
			// that is still playing; setting the field to null keeps it from being used after
			// release.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
					mediaPlayer = null;
				}
			});
			mediaPlayer.start();
		}
	}
}
