/*
 * Stand-in for the Baidu map SDK 1.x: PoiOverlay, which marks points of interest on a MapView.
 * It draws each point as a red dot with its name (or address) beside it.
 */
package com.baidu.mapapi;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;

public class PoiOverlay extends Overlay {

	private ArrayList<MKPoiInfo> data = new ArrayList<MKPoiInfo>();

	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final float density;

	public PoiOverlay(Activity activity, MapView mapView) {
		density = activity.getResources().getDisplayMetrics().density;
		dotPaint.setColor(Color.RED);
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(14 * density);
	}

	public void setData(ArrayList<MKPoiInfo> data) {
		this.data = data;
	}

	@Override
	protected void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (data == null) {
			return;
		}
		for (MKPoiInfo poi : data) {
			if (poi.pt == null) {
				continue;
			}
			Point p = mapView.toPixels(poi.pt);
			canvas.drawCircle(p.x, p.y, 6 * density, dotPaint);
			String label = poi.name != null ? poi.name : poi.address;
			if (label != null) {
				canvas.drawText(label, p.x + 9 * density, p.y + 5 * density, textPaint);
			}
		}
	}
}
