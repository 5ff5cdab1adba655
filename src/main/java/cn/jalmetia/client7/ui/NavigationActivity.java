/*
 * Shows a swipeable guide of full-screen image pages, whose count comes from the firstPage string
 * resource, with 5 used when that value is 0. onCreate runs four steps in a fixed order: load the
 * layout, look up the pager, set listeners (none here), then build the adapter, which needs the
 * pager found in the step before. The inner adapter builds each page as a LinearLayout with a
 * background image and keeps it at its position in a list of weak references. Tapping the last
 * page records the "navigation" flag as true through SharedPrefHelper, opens MainTabActivity and
 * closes the guide.
 */
package cn.jalmetia.client7.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.jalmetia.client7.application.JalmetiaApplication;
import cn.jalmetia.client7.utils.SharedPrefHelper;
import cn.jalmetia.client7_407.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Guide page
 */

public class NavigationActivity extends Activity {
	private ViewPager viewPager;

	/**
	 * Default page count, replaced in process by the resource value.
	 */
	private int pages = 5;

	private LinearLayout layout;

	private ArrayList<View> views = new ArrayList<View>();

	protected SharedPrefHelper sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JalmetiaApplication.getInstance().addActivity(this);
		loadLayout();
		findViewById();
		setListener();
		process();
	};

	protected void loadLayout() {
		setContentView(R.layout.navigation);
	}

	protected void findViewById() {
		viewPager = (ViewPager) findViewById(R.id.viewpager);
	}

	protected void setListener() {

	}

	protected void process() {
		// Integer.valueOf throws NumberFormatException if the firstPage string is not a number; a
		// value of 0 is treated as unset and falls back to 5.
		pages = Integer.valueOf(getString(R.string.firstPage));
		if (pages == 0) {
			pages = 5;
		}
		// Keeps one page on each side of the current one attached; pages farther away are handed
		// to destroyItem.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(new NavPagerAdapter(this, pages));
	}

	public class NavPagerAdapter extends PagerAdapter {

		private Context context;

		/**
		 * Indexed by pager position; weak references let a page view be collected once nothing
		 * else holds it.
		 */
		private ArrayList<WeakReference<View>> views = new ArrayList<WeakReference<View>>();

		private int pages;

		public NavPagerAdapter(Context context, int pages) {
			this.context = context;
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself as the key object, so an identity
			// comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView(views.get(position).get());
			System.gc();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			LinearLayout layout = new LinearLayout(context);
			layout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			// Only positions 0 to 4 get a background, so with more than five pages the later ones
			// stay blank.
			switch (position) {
			case 0:
				layout.setBackgroundResource(R.drawable.f1);
				break;
			case 1:
				layout.setBackgroundResource(R.drawable.f2);
				break;
			case 2:
				layout.setBackgroundResource(R.drawable.f3);
				break;
			case 3:
				layout.setBackgroundResource(R.drawable.f4);
				break;
			case 4:
				layout.setBackgroundResource(R.drawable.f5);
				break;
			}

			// Empty entries fill the list up to this position, so each view is stored at its own
			// index whatever order the positions are first created in (a restored pager starts at
			// its saved page).
			while (views.size() < position) {
				views.add(new WeakReference<View>(null));
			}
			// When a live view is already stored at this index it is kept and returned, and the
			// layout just built is dropped; only a cleared reference is replaced by the new
			// layout.
			if (views.size() == position) {
				views.add(new WeakReference<View>(layout));
			} else {
				if (views.get(position).get() == null) {
					views.set(position, new WeakReference<View>(layout));
				}
			}

			// Only the last page, at index pages - 1 (4 with the default of 5), reacts to a tap.
			if (position == pages - 1) {
				layout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sp = SharedPrefHelper
								.getSp(NavigationActivity.this);
						SharedPrefHelper.setBoolean("navigation", true);
						
						Intent intent = new Intent(NavigationActivity.this,
								MainTabActivity.class);
						intent.putExtra("toFlag", 0);
						NavigationActivity.this.startActivity(intent);
						NavigationActivity.this.finish();
					}
				});
			}

			container.addView(views.get(position).get());

			return views.get(position).get();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed when the data set changes
			// and rebuild it.
			return POSITION_NONE;
		}

		@Override
		public void startUpdate(ViewGroup container) {
			super.startUpdate(container);
		}

	}

}
