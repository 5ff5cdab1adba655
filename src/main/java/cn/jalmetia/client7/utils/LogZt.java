/*
 * Writes messages to the Android log under the tag "zt", but only while flag is true.
 */
package cn.jalmetia.client7.utils;

import android.util.Log;

public class LogZt {

	// 日志使能标志
	public static boolean flag = true;

	public static void log(String str) {

		if (flag) {

			Log.i("zt", str);

		}

	}
}
