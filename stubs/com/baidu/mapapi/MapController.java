/*
 * Stand-in for the Baidu map SDK 1.x: MapController, which moves and zooms its MapView.
 */
package com.baidu.mapapi;

public class MapController {

	private MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void setZoom(int zoom) {
		mapView.setZoomLevel(zoom);
	}

	public void setCenter(GeoPoint point) {
		mapView.setMapCenter(point);
	}

	/** The stand-in does not animate: it moves the centre at once. */
	public void animateTo(GeoPoint point) {
		mapView.setMapCenter(point);
	}
}
