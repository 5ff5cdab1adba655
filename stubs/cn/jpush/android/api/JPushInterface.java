/*
 * Stand-in for the JPush SDK: JPushInterface with only the members the app calls. It connects to no
 * push service; init and setDebugMode do nothing, and the action and extra names are
 * the plain strings a broadcast receiver matches on.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	/** Broadcast action sent when a notification has been shown. */
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	/** Broadcast action sent when the user has opened a notification. */
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

	/** Bundle key: the notification's title. */
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
	/** Bundle key: the notification's text. */
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}
}
