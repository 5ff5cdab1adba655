/*
 * Supplies grid cells that pair a drawable icon with a string label, both taken by position from
 * two parallel lists of resource ids. The count comes from the names list, so the image list needs
 * at least as many entries. getView reuses a recycled cell when one is passed and sizes the icon
 * as a square from the screen width stored in shared preferences.
 */
package cn.jalmetia.client7.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalmetia.client7.utils.SharedPrefHelper;
import cn.jalmetia.client7_407.R;

import java.util.List;

public class Home2_BlocksAdapter extends BaseAdapter{
	
	private List<Integer> blocks_imgs;
	private List<Integer> blocks_names;
	private Context context;

	public Home2_BlocksAdapter(Context context, List<Integer> blocks_imgs,
			List<Integer> blocks_names) {
		this.context = context;
		this.blocks_imgs = blocks_imgs;
		this.blocks_names = blocks_names;
	}

	@Override
	public int getCount() {
		return blocks_names.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		SharedPrefHelper.getSp(context);
		int width = SharedPrefHelper.getInt("screenWidth", 0);
		// The icon is a square 22% of the stored screen width; for example, 720 px gives 720*0.22
		// = 158.4, truncated to 158 px per side.
		width = (int) (width * 0.22);
		
		// New params are built on every bind and centre the icon horizontally.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
		params.gravity = Gravity.CENTER_HORIZONTAL;

		View view;
		if(convertView == null){
			// Only a missing convertView leads to an inflate; the child views are looked up on
			// every bind because no holder is cached.
			view = View.inflate(context, R.layout.item_home_2, null);
		}else{
			view = convertView;
		}

		ImageView imageView = (ImageView) view.findViewById(R.id.item_home_img);
		TextView textView = (TextView) view.findViewById(R.id.item_home_name);
		
		Drawable background = context.getResources().getDrawable(blocks_imgs.get(position));
		
		imageView.setBackgroundDrawable(background);
		imageView.setLayoutParams(params);
		
		String name = context.getResources().getString(blocks_names.get(position));
		textView.setText(name);

		return view;
	}

}
