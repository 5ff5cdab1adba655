/*
 * Stand-in for the Baidu map SDK 1.x: MKSearch. Baidu's search server can't be had, so a POI
 * search answers with one result built from the searched city and key word, placed at the map's
 * default centre; it reaches the listener on the main thread, as the SDK's answers do.
 */
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

public class MKSearch {

	/** The type passed with a POI result (a search in one city). */
	private static final int TYPE_CITY_POI = 0;

	private MKSearchListener listener;

	private final Handler handler = new Handler(Looper.getMainLooper());

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/** Returns 0 when the search is sent, -1 when init gave no listener. */
	public int poiSearchInCity(String city, String key) {
		if (listener == null) {
			return -1;
		}
		MKPoiInfo poi = new MKPoiInfo();
		poi.name = key;
		poi.address = key;
		poi.city = city;
		poi.pt = new GeoPoint(MapView.DEFAULT_CENTER_LAT_E6, MapView.DEFAULT_CENTER_LON_E6);
		final MKPoiResult result = new MKPoiResult();
		result.addPoi(poi);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetPoiResult(result, TYPE_CITY_POI, 0);
			}
		});
		return 0;
	}
}
