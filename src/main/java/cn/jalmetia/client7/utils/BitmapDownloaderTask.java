/*
 * Fetches the first URL argument through HttpUtils off the UI thread and decodes it;
 * onPostExecute, on the UI thread, sets the bitmap if the view still exists.
 */
package cn.jalmetia.client7.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Downloads one image and shows it in the bound view; on failure the view keeps what it shows.
 */
class BitmapDownloaderTask extends AsyncTask<String, Void, Bitmap> {

	/**
	 * Weak, so a pending download does not keep a closed screen's view in memory.
	 */
	private final WeakReference<ImageView> imageViewReference;

	public BitmapDownloaderTask(ImageView imageView) {
		imageViewReference = new WeakReference<ImageView>(imageView);
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		InputStream is = null;
		try {
			is = HttpUtils.getInstance().getInputStreamFromUrl(params[0]);
			// decodeStream returns null for data it cannot decode, which onPostExecute ignores
			// like a failed request.
			return BitmapFactory.decodeStream(is);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (isCancelled() || bitmap == null) {
			return;
		}
		ImageView imageView = imageViewReference.get();
		if (imageView != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
