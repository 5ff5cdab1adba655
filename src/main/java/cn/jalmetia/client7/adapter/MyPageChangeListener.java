/*
 * Keeps a row of indicator dots in step with a ViewPager: when a page is selected, the dot at that
 * index shows the selected drawable and every other dot shows the plain one.
 */
package cn.jalmetia.client7.adapter;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import cn.jalmetia.client7_407.R;

/**
 * 图片翻页时切换对应的圆点
 */
public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

	private ImageView[] circleImageViews;

	public MyPageChangeListener(ImageView[] circleImageViews) {
		super();
		this.circleImageViews = circleImageViews;
	}

	public MyPageChangeListener(ImageView[] circleImageViews, ViewPager viewPager) {
		this(circleImageViews);
	}

	@Override
	public void onPageSelected(int position) {
		// Dots are matched to pages by index; a position beyond the array leaves every dot
		// unselected.
		for (int i = 0; i < circleImageViews.length; i++) {
			if (i == position) {
				circleImageViews[i].setImageResource(R.drawable.dot_selected);
			} else {
				circleImageViews[i].setImageResource(R.drawable.dot_none);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
