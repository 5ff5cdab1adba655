/*
 * Decides, gesture by gesture, whether the scroll view takes over a touch sequence: it sums
 * horizontal and vertical travel since the last down event and declines to intercept while the
 * horizontal total is larger.
 */
package cn.jalmetia.client7.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that leaves mostly horizontal moves to its children, so the image ViewPager inside
 * it can still be swiped.
 */
public class CustomScrollView extends ScrollView {

	/**
	 * Travel totals and the last touch point, reset on each down event.
	 */
	private float xDistance, yDistance, xLast, yLast;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			xDistance = yDistance = 0f;
			xLast = ev.getX();
			yLast = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float curX = ev.getX();
			final float curY = ev.getY();
			// Absolute steps are summed, so back-and-forth movement still counts, e.g. moves of
			// +10 then -10 in x give xDistance 20.
			xDistance += Math.abs(curX - xLast);
			yDistance += Math.abs(curY - yLast);
			xLast = curX;
			yLast = curY;
			// 横向滑动为主时不拦截，交给 ViewPager
			if (xDistance > yDistance) {
				return false;
			}
			break;
		}
		// Down events and moves where vertical travel is at least as large fall through to
		// ScrollView's own interception logic.
		return super.onInterceptTouchEvent(ev);
	}
}
