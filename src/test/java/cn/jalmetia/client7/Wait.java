package cn.jalmetia.client7;

import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import android.os.Looper;

/** The app's HttpTask and AsyncTask threads post to the main looper: run it until their work shows. */
public final class Wait {
	private Wait() {
	}

	public static void until(BooleanSupplier done) {
		// Gives up after 15 seconds with an AssertionError.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// Pauses briefly so background threads can post their work before the next idle.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
