/*
 * Draws a vertical picker: each measure and draw lays out the current item plus visibleItems/2 + 1
 * rows on each side in an off-screen LinearLayout, and onDraw shifts it so the current row sits
 * under the centre bar, offset by scrollingOffset. Drags, flings and the snap back all pass pixels
 * to doScroll, which turns them into item changes and clamps at both ends. Animation frames are
 * posted every 16 ms on a main-thread handler; a fling ends in justify, whose snap animation
 * zeroes the offset and ends the scroll. Adapter changes arrive through a DataSetObserver.
 */
package cn.jalmetia.client7.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import cn.jalmetia.client7.adapter.WheelViewAdapter;
import cn.jalmetia.client7_407.R;

/**
 * 滑动选择器：竖直滚动，当前项显示在中间的选中条下。
 * Rows come from the adapter. A drag or fling scrolls the rows; when the wheel stops it snaps to
 * the nearest row, and only then is onScrollingFinished called, once for each
 * onScrollingStarted. onChanged is called whenever the current item changes.
 */
public class WheelView extends View {

	/** 默认显示的行数 */
	private static final int DEF_VISIBLE_ITEMS = 5;
	/** 对齐动画时长 */
	private static final int JUSTIFY_DURATION = 300;
	/** 动画每帧间隔 */
	private static final int FRAME_DELAY = 16;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int visibleItems = DEF_VISIBLE_ITEMS;
	/**
	 * Height of one row, taken from the first laid-out child; it is 0 until a row has been
	 * measured, and doScroll does nothing while it is 0.
	 */
	private int itemHeight = 0;

	/** 当前项偏离中间的像素，正数表示内容向下移动 */
	private int scrollingOffset;
	/**
	 * True between an onScrollingStarted and its matching onScrollingFinished; it stops either
	 * notification from repeating.
	 */
	private boolean isScrollingPerformed;
	/** 正在惯性滚动（结束后还要对齐） */
	private boolean isFling;

	/** 存放可见行的容器，也是传给 adapter 的 parentView */
	private LinearLayout itemsLayout;
	private List<View> recycledItems = new ArrayList<View>();

	private Drawable centerDrawable;
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * Scroller Y at the previous frame, reset to 0 whenever a fling or snap starts, so each frame
	 * passes on only the change since the last one.
	 */
	private int lastScrollY;
	private float lastTouchedY;
	private Handler animationHandler = new Handler(Looper.getMainLooper());

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged(false);
		}

		@Override
		public void onInvalidated() {
			dataChanged(true);
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setBackgroundResource(R.drawable.wheel_bg);
		centerDrawable = getResources().getDrawable(R.drawable.wheel_val);
		int[] shadowColors = new int[] { 0xAA111111, 0x00AAAAAA };
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, shadowColors);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, shadowColors);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				lastScrollY = 0;
				// Only vertical velocity is used and the Y bounds are effectively unlimited;
				// doScroll clamps at the first and last item and stops the scroller there.
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -Integer.MAX_VALUE, Integer.MAX_VALUE);
				isFling = true;
				startAnimation();
				return true;
			}
		});
	}

	/**
	 * 设置 adapter；当前项回到 0（不通知监听器）
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		currentItem = 0;
		scrollingOffset = 0;
		// The row cache is cleared because views made by the previous adapter may not suit the new
		// one.
		dataChanged(true);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项；超出范围时忽略，项目变化时通知监听器
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || index < 0 || index >= viewAdapter.getItemsCount()) {
			return;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			scrollingOffset = 0;
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		// Iterates over a copy, so a listener may add listeners during the callback without a
		// ConcurrentModificationException.
		for (OnWheelChangedListener listener : new ArrayList<OnWheelChangedListener>(changingListeners)) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private void dataChanged(boolean clearCache) {
		if (clearCache) {
			itemsLayout.removeAllViews();
			recycledItems.clear();
		}
		itemHeight = 0;
		if (viewAdapter != null && currentItem >= viewAdapter.getItemsCount()) {
			// An item now out of range is clamped, e.g. 5 with three items becomes 2, and 0 when
			// the adapter is empty; listeners are not told of this change.
			currentItem = Math.max(0, viewAdapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/**
	 * 按当前项重新生成可见行（上下各多一行供滚动时显示），返回第一行的序号
	 */
	private int buildItems(int width, boolean exactWidth) {
		// Current rows go into the pool in reverse order, so taking from the end hands each
		// position back its own previous view.
		for (int i = itemsLayout.getChildCount() - 1; i >= 0; i--) {
			recycledItems.add(itemsLayout.getChildAt(i));
		}
		itemsLayout.removeAllViews();
		// One extra row on each side: with 5 visible items half is 3, giving seven rows from
		// currentItem-3 to currentItem+3, so a row scrolling into view is already laid out.
		int half = visibleItems / 2 + 1;
		int first = -1;
		int count = getItemsCount();
		for (int i = currentItem - half; i <= currentItem + half; i++) {
			View cached = recycledItems.isEmpty() ? null : recycledItems.remove(recycledItems.size() - 1);
			View view;
			if (i >= 0 && i < count) {
				view = viewAdapter.getItem(i, cached, itemsLayout);
			} else {
				view = viewAdapter.getEmptyItem(cached, itemsLayout);
			}
			// A null row is skipped and its cached view goes back to the pool; first still names
			// the first row actually added.
			if (view == null) {
				if (cached != null) {
					recycledItems.add(cached);
				}
				continue;
			}
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			itemsLayout.addView(view);
			if (first < 0) {
				first = i;
			}
		}
		int widthSpec = exactWidth ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
		if (itemsLayout.getChildCount() > 0) {
			itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
		}
		return first;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);
		int padH = getPaddingLeft() + getPaddingRight();
		int padV = getPaddingTop() + getPaddingBottom();

		int width = widthSize;
		if (viewAdapter != null && getItemsCount() > 0) {
			// For a width that is not exact, rows are first laid out unconstrained to learn their
			// natural width, which AT_MOST then caps; the rows are rebuilt at the final width.
			if (widthMode != MeasureSpec.EXACTLY) {
				buildItems(0, false);
				width = Math.max(itemsLayout.getMeasuredWidth() + padH, getSuggestedMinimumWidth());
				if (widthMode == MeasureSpec.AT_MOST) {
					width = Math.min(width, widthSize);
				}
			}
			buildItems(width - padH, true);
		} else if (widthMode != MeasureSpec.EXACTLY) {
			width = getSuggestedMinimumWidth();
		}

		int height = itemHeight * visibleItems + padV;
		if (heightMode == MeasureSpec.EXACTLY) {
			height = heightSize;
		} else {
			height = Math.max(height, getSuggestedMinimumHeight());
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		if (viewAdapter != null && getItemsCount() > 0) {
			int first = buildItems(width - getPaddingLeft() - getPaddingRight(), true);
			int center = height / 2;
			if (first >= 0 && itemHeight > 0) {
				// Puts the current row's centre on the view's centre, e.g. height 200, itemHeight
				// 40, currentItem 4, first 1: top = 100 - 20 - 120 = -40, so the fourth child (row
				// 4) spans 80 to 120.
				int top = center - itemHeight / 2 + (first - currentItem) * itemHeight + scrollingOffset;
				canvas.save();
				canvas.clipRect(getPaddingLeft(), getPaddingTop(), width - getPaddingRight(),
						height - getPaddingBottom());
				canvas.translate(getPaddingLeft(), top);
				itemsLayout.draw(canvas);
				canvas.restore();
			}
			// 中间的选中条
			centerDrawable.setBounds(0, center - itemHeight / 2, width, center + itemHeight / 2);
			centerDrawable.draw(canvas);
		}
		// 上下阴影
		int shadowHeight = itemHeight * (visibleItems / 2);
		// Each shadow covers the rows beside the centre one: 40-pixel rows with 5 visible items
		// give 80 pixels each.
		topShadow.setBounds(0, 0, width, shadowHeight);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, height - shadowHeight, width, height);
		bottomShadow.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || viewAdapter == null) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			lastTouchedY = event.getY();
			// A touch halts any running fling or snap; the scroll stays started until the release
			// justifies it.
			stopAnimation();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only whole pixels are scrolled, and lastTouchedY advances by the same amount so
			// fractions carry over, e.g. moving from 100 to 103.7 scrolls 3 and keeps 0.7 for the
			// next move.
			int distance = (int) (event.getY() - lastTouchedY);
			if (distance != 0) {
				startScrolling();
				doScroll(distance);
				lastTouchedY += distance;
			}
			break;
		}
		boolean handled = gestureDetector.onTouchEvent(event);
		// When the release was taken as a fling, justify runs when that fling ends instead.
		if (!handled && (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL)) {
			justify();
		}
		return true;
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
		invalidate();
	}

	/**
	 * 滚动 delta 像素；经过中间的项成为当前项，到两端时停住
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (itemHeight == 0 || count == 0) {
			return;
		}
		scrollingOffset += delta;
		// Crossing half a row changes the item, e.g. itemHeight 40, currentItem 3, offset 50:
		// steps = round(1.25) = 1, the item becomes 2 and the offset 50 - 40 = 10.
		int steps = Math.round((float) scrollingOffset / itemHeight);
		int newItem = currentItem - steps;
		boolean atEnd = false;
		if (newItem < 0) {
			newItem = 0;
		} else if (newItem >= count) {
			newItem = count - 1;
		}
		scrollingOffset -= (currentItem - newItem) * itemHeight;
		// Past either end the content cannot move further, so the overshoot is dropped, e.g. at
		// item 0 with offset 30 steps is 1, the item clamps to 0 and the offset resets to 0.
		if ((newItem == 0 && scrollingOffset > 0) || (newItem == count - 1 && scrollingOffset < 0)) {
			scrollingOffset = 0;
			atEnd = true;
		}
		if (newItem != currentItem) {
			int old = currentItem;
			currentItem = newItem;
			notifyChangingListeners(old, currentItem);
		}
		if (atEnd && isFling) {
			// 已到两端，不再惯性滚动
			scroller.forceFinished(true);
		}
		invalidate();
	}

	/**
	 * 对齐到最近的项，对齐完成后结束滚动
	 */
	private void justify() {
		stopAnimation();
		// Clearing isFling makes the end of the snap animation finish the scroll instead of
		// justifying again.
		isFling = false;
		if (scrollingOffset != 0) {
			lastScrollY = 0;
			// Animates the offset back to 0, e.g. an offset of 12 scrolls -12 over 300 ms.
			scroller.startScroll(0, 0, 0, -scrollingOffset, JUSTIFY_DURATION);
			startAnimation();
		} else {
			finishScrolling();
		}
	}

	private void startAnimation() {
		startScrolling();
		animationHandler.removeCallbacks(animationStep);
		animationHandler.postDelayed(animationStep, FRAME_DELAY);
	}

	private void stopAnimation() {
		animationHandler.removeCallbacks(animationStep);
		scroller.forceFinished(true);
	}

	private Runnable animationStep = new Runnable() {
		@Override
		public void run() {
			scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (!scroller.isFinished()) {
				animationHandler.postDelayed(this, FRAME_DELAY);
			} else if (isFling) {
				// A finished fling, including one stopped at either end, still has to snap to the
				// nearest row.
				justify();
			} else {
				// 对齐结束
				scrollingOffset = 0;
				finishScrolling();
			}
		}
	};
}
