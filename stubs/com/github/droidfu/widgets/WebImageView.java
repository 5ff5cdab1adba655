/*
 * Small working replacement for droid-fu's WebImageView: a ViewSwitcher that shows a progress view
 * while it downloads the image at its URL on a background thread (plain HttpURLConnection, so the
 * JVM proxy settings apply), then shows the decoded bitmap. Only the members the app calls.
 */
package com.github.droidfu.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ViewSwitcher;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WebImageView extends ViewSwitcher {

	private static final int PROGRESS = 0;
	private static final int IMAGE = 1;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private ImageView imageView;

	private String imageUrl;

	/** Counts loads, so a download that finishes after a newer load or a reset is dropped. */
	private int loadCount;

	/** Used when the view is declared in a layout; nothing loads until loadImage() is called. */
	public WebImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, null);
		setDisplayedChild(IMAGE);
	}

	/**
	 * @param progressDrawable shown while the image loads; a spinner when null
	 * @param autoLoad         start loading imageUrl at once
	 */
	public WebImageView(Context context, String imageUrl, Drawable progressDrawable, boolean autoLoad) {
		super(context);
		init(context, progressDrawable);
		this.imageUrl = imageUrl;
		if (autoLoad && imageUrl != null) {
			loadImage();
		} else {
			setDisplayedChild(IMAGE);
		}
	}

	private void init(Context context, Drawable progressDrawable) {
		LayoutParams fill = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (progressDrawable != null) {
			ImageView progress = new ImageView(context);
			progress.setImageDrawable(progressDrawable);
			addView(progress, PROGRESS, fill);
		} else {
			ProgressBar progress = new ProgressBar(context);
			progress.setIndeterminate(true);
			addView(progress, PROGRESS, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
		imageView = new ImageView(context);
		addView(imageView, IMAGE, fill);
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/** Downloads the current URL in the background; a failed download leaves the image empty. */
	public void loadImage() {
		final int load = ++loadCount;
		final String url = imageUrl;
		imageView.setImageDrawable(null);
		setDisplayedChild(PROGRESS);
		new Thread() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					InputStream is = conn.getInputStream();
					try {
						bitmap = BitmapFactory.decodeStream(is);
					} finally {
						is.close();
						conn.disconnect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final Bitmap result = bitmap;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (load != loadCount) {
							return;
						}
						if (result != null) {
							imageView.setImageBitmap(result);
						}
						setDisplayedChild(IMAGE);
					}
				});
			}
		}.start();
	}

	/** Drops the shown or loading image, leaving the view empty. */
	@Override
	public void reset() {
		loadCount++;
		imageView.setImageDrawable(null);
		setDisplayedChild(IMAGE);
	}

	/** Shows the given drawable resource instead of a downloaded image. */
	public void setNoImageDrawable(int imageResourceId) {
		loadCount++;
		imageView.setImageResource(imageResourceId);
		setDisplayedChild(IMAGE);
	}
}
