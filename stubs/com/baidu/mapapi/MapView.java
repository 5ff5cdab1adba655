/*
 * Stand-in for the Baidu map SDK 1.x: MapView. Baidu's map tiles can't be had, so this is a plain
 * View (it can be declared in layouts) that fills itself with a flat colour and draws its
 * overlays on it, placing points with a simple linear projection around its centre.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MapView extends View {

	/** Where a map starts, as in the SDK: the centre of Beijing. */
	static final int DEFAULT_CENTER_LAT_E6 = 39915000;
	static final int DEFAULT_CENTER_LON_E6 = 116404000;

	private static final int DEFAULT_ZOOM = 12;

	private final List<Overlay> overlays = new ArrayList<Overlay>();

	private final MapController controller = new MapController(this);

	private GeoPoint center = new GeoPoint(DEFAULT_CENTER_LAT_E6, DEFAULT_CENTER_LON_E6);

	private int zoom = DEFAULT_ZOOM;

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** The stand-in has no zoom controls to show; the call is accepted. */
	public void setBuiltInZoomControls(boolean on) {
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	void setZoomLevel(int zoom) {
		this.zoom = zoom;
		invalidate();
	}

	void setMapCenter(GeoPoint point) {
		if (point != null) {
			center = point;
			invalidate();
		}
	}

	/** Screen position of a point: 256 pixels span the world's 360 degrees at zoom 0. */
	Point toPixels(GeoPoint point) {
		double pixelsPerE6 = 256.0 * Math.pow(2, zoom) / 360e6;
		int x = getWidth() / 2
				+ (int) Math.round((point.getLongitudeE6() - center.getLongitudeE6()) * pixelsPerE6);
		int y = getHeight() / 2
				- (int) Math.round((point.getLatitudeE6() - center.getLatitudeE6()) * pixelsPerE6);
		return new Point(x, y);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.rgb(236, 232, 220));
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}
}
