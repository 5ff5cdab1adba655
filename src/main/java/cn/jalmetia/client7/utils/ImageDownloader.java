/*
 * Creates a BitmapDownloaderTask bound to the given ImageView and executes it with the URL.
 */
package cn.jalmetia.client7.utils;

import android.widget.ImageView;

public class ImageDownloader {
	public void download(String url, ImageView imageView) {
		BitmapDownloaderTask task = new BitmapDownloaderTask(imageView);
		task.execute(url);
	}
}
