package cn.jalmetia.client7.custom;

/**
 * Listener for the start and end of a WheelView scroll. Each start is expected to be paired with a
 * finish.
 */
public interface OnWheelScrollListener {
	/**
	 * Callback method to be invoked when scrolling started.
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	 void onScrollingStarted(WheelView wheel);
	
	/**
	 * Callback method to be invoked when scrolling ended.
	 * @param wheel
	 *            the wheel view whose state has changed.
	 */
	 void onScrollingFinished(WheelView wheel);
}
