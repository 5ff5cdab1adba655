/*
 * Stand-in for the Baidu map SDK 1.x: BMapManager. Baidu's map engine and its key check can't be
 * had, so init, start, stop and destroy only answer; the stand-in MapView needs no engine.
 */
package com.baidu.mapapi;

import android.app.Application;

public class BMapManager {

	public BMapManager(Application application) {
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
	}
}
