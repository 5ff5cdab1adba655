/*
 * Stand-in for the Baidu map SDK 1.x: MapActivity, a plain Activity base for map screens.
 */
package com.baidu.mapapi;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected boolean initMapActivity(BMapManager manager) {
		return true;
	}

	protected abstract boolean isRouteDisplayed();
}
