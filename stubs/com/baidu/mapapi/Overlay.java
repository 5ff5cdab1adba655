/*
 * Stand-in for the Baidu map SDK 1.x: Overlay, something a MapView draws over its map.
 */
package com.baidu.mapapi;

import android.graphics.Canvas;

public abstract class Overlay {

	protected abstract void draw(Canvas canvas, MapView mapView, boolean shadow);
}
