/*
 * Supplies a WheelView with one single-line, centred TextView per array element, showing the
 * element's toString(). Indices outside the array and the padding rows past either end yield null,
 * which the wheel skips. Observers are kept in a list created on first registration.
 */
package cn.jalmetia.client7.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

/**
 * 滑动选择器的数组adapter，每一项显示为一行文字
 * 
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private Context context;
	private T[] items;
	private List<DataSetObserver> datasetObservers;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public View getItem(int index, View cachedView, ViewGroup parentView) {
		if (index < 0 || index >= items.length) {
			return null;
		}
		TextView textView;
		// A recycled TextView keeps its earlier styling, so only its text is set; any other cached
		// view is ignored and a new styled one is built.
		if (cachedView instanceof TextView) {
			textView = (TextView) cachedView;
		} else {
			textView = new TextView(context);
			textView.setGravity(Gravity.CENTER);
			textView.setSingleLine(true);
			textView.setTextColor(Color.rgb(0x33, 0x33, 0x33));
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			textView.setPadding(0, 6, 0, 6);
		}
		// Elements must be non-null, as toString() is called on each one shown.
		textView.setText(items[index].toString());
		return textView;
	}

	@Override
	public View getEmptyItem(View cachedView, ViewGroup parentView) {
		// Null here means no row is drawn above the first item or below the last.
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// The list is created on first registration, so unregistering before that does nothing.
		if (datasetObservers == null) {
			datasetObservers = new LinkedList<DataSetObserver>();
		}
		datasetObservers.add(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (datasetObservers != null) {
			datasetObservers.remove(observer);
		}
	}
}
