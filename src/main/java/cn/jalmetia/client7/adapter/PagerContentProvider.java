/*
 * Builds the page views and the dot indicators for an image pager. getPicViews creates one web
 * image per URL, sized to the stored screen width. getAdvicePicViews prefers a local file for each
 * index and falls back to the web image. getCircleViews makes one dot per page with the first dot
 * marked selected, and keeps the dot ImageViews so the caller can restyle them. All callers share
 * one instance through getInstance, so each getCircleViews call replaces the dots seen by every
 * caller.
 */
package cn.jalmetia.client7.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jalmetia.client7.utils.JalmetiaUtils;
import cn.jalmetia.client7.utils.SharedPrefHelper;
import cn.jalmetia.client7_407.R;

import com.github.droidfu.widgets.WebImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PagerContentProvider {
	/**
	 * Both picture builders overwrite this with the loop index; after a call it holds the index of
	 * the last view built.
	 */
	private int position;
	/**
	 * The dot views from the latest getCircleViews call, in page order; null before the first
	 * call.
	 */
	private ImageView[] circleImageViews = null;

	private static PagerContentProvider pagerContentProvider = null;

	private PagerContentProvider() {
		super();
	}

	/**
	 * Lazily creates the single shared instance on the first call.
	 */
	public static PagerContentProvider getInstance() {
		if (pagerContentProvider == null) {
			pagerContentProvider = new PagerContentProvider();
		}
		return pagerContentProvider;
	}

	public ImageView[] getCircleImageViews() {
		return circleImageViews;
	}

	public ArrayList<View> getPicViews(Context context,List<String> ImageUrlList) {		
		// getSp loads the preferences before getInt reads them. If no screen width is stored, the
		// default of 0 gives pages of zero size.
		SharedPrefHelper.getSp(context);
		int screenWith = SharedPrefHelper.getInt(
				"screenWidth", 0);
		
		// Height is width times 0.6363…, truncated to an int; for example, a width of 1080 gives
		// 687.
		int hight = (int) (screenWith * 0.6363636363636364);
		ArrayList<View> picList = new ArrayList<View>();
		for (int i = 0; i < ImageUrlList.size(); i++) {
			position = i;
			LinearLayout linearLayout = new LinearLayout(context);
			android.widget.LinearLayout.LayoutParams imageLinerLayoutParames = new LinearLayout.LayoutParams(
					screenWith, hight);
			
			linearLayout.setGravity(Gravity.CENTER);
			System.out.println("web_image_default_icon_550_350");

			// 往LinearLayout中加入一个WebImageView
			WebImageView iv = new WebImageView(context, ImageUrlList.get(i)	+ "?p="	+ System.currentTimeMillis(), context.getResources().getDrawable(R.drawable.web_image_default_icon_550_350), true);
			// The "?p=" plus current-millis suffix on the URL above makes each call request a
			// distinct URL, so cached responses are not reused.
			iv.loadImage();

			linearLayout.addView(iv, imageLinerLayoutParames);

			picList.add(linearLayout);
		}
		return picList;
	}
	
	public ArrayList<View> getAdvicePicViews(Context context,List<String> ImageUrlList) {		
		
		Context mContext = context;
		
		ArrayList<View> picList = new ArrayList<View>();
		
		for (int i = 0; i < ImageUrlList.size(); i++) {
			position = i;
			LinearLayout linearLayout = new LinearLayout(context);
			android.widget.LinearLayout.LayoutParams imageLinerLayoutParames = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			linearLayout.setGravity(Gravity.CENTER);
			
			// The local file name is built from the root path, the appid string and the page
			// index, so file advert_0.png backs the first URL.
			File f = new File(JalmetiaUtils.getInstance().getRootPath()
					+ mContext.getString(R.string.appid) + File.separator
					+ "advert_"+i+ ".png");
			// An existing file is decoded and stretched with FIT_XY to fill the page; the URL at
			// that index is then not used.
			if (f.exists()) {
				BitmapDrawable d = new BitmapDrawable(BitmapFactory.decodeFile(f.getPath()));
				
				ImageView imageView = new ImageView(mContext);
				imageView.setImageDrawable(d);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				
				LinearLayout.LayoutParams ivParames = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				
				imageView.setLayoutParams(ivParames);
				linearLayout.addView(imageView, imageLinerLayoutParames);
				picList.add(linearLayout);
			} else {				
					// 往LinearLayout中加入一个WebImageView
					WebImageView iv = new WebImageView(context, ImageUrlList.get(i)	+ "?p="	+ System.currentTimeMillis(), context.getResources().getDrawable(R.drawable.web_image_default_icon_550_350), true);
										
					// With no local file, the page falls back to the same time-suffixed web image
					// used by getPicViews, here filling its parent.
					LinearLayout.LayoutParams ivParames = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					iv.setLayoutParams(ivParames);
					iv.loadImage();
					linearLayout.addView(iv, imageLinerLayoutParames);
					picList.add(linearLayout);				
			}
		}
		return picList;
	}

	public ArrayList<View> getCircleViews(Context context, int circleCount) {
		
		ArrayList<View> circleList = new ArrayList<View>();
		// The array is replaced on each call, and its length always equals the number of dots
		// returned.
		circleImageViews = new ImageView[circleCount];
		for (int i = 0; i < circleCount; i++) {
			LinearLayout linearLayout = new LinearLayout(context);
			// Each dot is 10 by 10 pixels, with 10 pixels of padding on the left and right.
			android.widget.LinearLayout.LayoutParams imageLinerLayoutParames = new LinearLayout.LayoutParams(
					10, 10);
			linearLayout.setGravity(Gravity.CENTER);
			linearLayout.setPadding(10, 0, 10, 0);

			ImageView iv = new ImageView(context);
			// Only the first dot starts selected; the others use the unselected drawable.
			if(i == 0){
				iv.setImageResource(R.drawable.dot_selected);
			}else{
				iv.setImageResource(R.drawable.dot_none);
			}
			
			circleImageViews[i] = iv;
			
			linearLayout.addView(iv, imageLinerLayoutParames);

			circleList.add(linearLayout);
		}
		return circleList;
	}
}
