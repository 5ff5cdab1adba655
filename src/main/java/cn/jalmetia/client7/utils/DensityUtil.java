package cn.jalmetia.client7.utils;

import android.content.Context;

/**
 * dp 与 px 之间的换算，按屏幕密度四舍五入为整数
 */
public class DensityUtil {

	/**
	 * dp 转 px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 7 dp at density 1.5 gives 10.5 + 0.5 = 11 px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * px 转 dp
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The same rounding applies: 11 px at density 1.5 gives 7.33 + 0.5 = 7 dp.
		return (int) (pxValue / scale + 0.5f);
	}
}
