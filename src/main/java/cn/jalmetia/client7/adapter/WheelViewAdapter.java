package cn.jalmetia.client7.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滑动选择器一个adapter
 * 
 */
public interface WheelViewAdapter {

	/**
	 * Number of items the wheel can scroll through.
	 */
	public int getItemsCount();

	/**
	 * 根据指定的index，view获得存储在其中的数据
	 * 
	 * @param index
	 *            Item number
	 * @param cachedView
	 *            the old view for reuse if possible. Cached view may be null
	 * @param parentView
	 *            the parent view that is using the returned view. 
	 * @return the wheel item view
	 */
	public View getItem(int index, View cachedView, ViewGroup parentView);

	/**
	 * Supplies the view used for positions outside the item range; cachedView may be null.
	 */
	public View getEmptyItem(View cachedView, ViewGroup parentView);

	public void registerDataSetObserver(DataSetObserver observer);

	public void unregisterDataSetObserver(DataSetObserver observer);
}
