/*
 * Stand-in for the Baidu map SDK 1.x: MKPoiResult, the points a POI search found.
 */
package com.baidu.mapapi;

import java.util.ArrayList;

public class MKPoiResult {

	private ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();

	public MKPoiResult() {
	}

	void addPoi(MKPoiInfo poi) {
		pois.add(poi);
	}

	public int getCurrentNumPois() {
		return pois.size();
	}

	public MKPoiInfo getPoi(int index) {
		return pois.get(index);
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return pois;
	}
}
