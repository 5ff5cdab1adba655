/*
 * Stand-in for the Baidu map SDK 1.x: GeoPoint, a position in integer microdegrees (39915000 is
 * 39.915 degrees).
 */
package com.baidu.mapapi;

public class GeoPoint {

	private int latitudeE6;

	private int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}

	public int getLatitudeE6() {
		return latitudeE6;
	}

	public int getLongitudeE6() {
		return longitudeE6;
	}
}
