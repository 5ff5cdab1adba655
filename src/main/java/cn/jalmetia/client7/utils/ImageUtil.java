package cn.jalmetia.client7.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Reads drawable resources as bitmaps scaled to a given size, decoding at a reduced sample size
 * to save memory.
 */
public class ImageUtil {

	/**
	 * 读取资源图片并缩放到 width x height；宽或高不大于 0 时返回解码后的原图，解码失败返回 null
	 */
	public static Bitmap readBitmapById(Context context, int resId, int width,
			int height) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The bounds-only pass fills outWidth and outHeight without allocating pixels, so the
		// sample size can be chosen before the real decode.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resId, opts);

		int sampleSize = 1;
		if (width > 0 && height > 0) {
			// The decoded image stays at least as large as the requested size.
			while (opts.outWidth / (sampleSize * 2) >= width
					&& opts.outHeight / (sampleSize * 2) >= height) {
				// For example, a 1000x800 image asked for at 200x150 halves to 500x400 and then to
				// 250x200, which still fit; 125x100 would not, so sampleSize ends at 4.
				sampleSize *= 2;
			}
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sampleSize;
		// Two bytes per pixel and no alpha channel.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				resId, opts);
		if (bitmap == null) {
			return null;
		}
		if (width > 0 && height > 0) {
			return Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		return bitmap;
	}
}
