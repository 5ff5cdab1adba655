/*
 * Supplies grid cells made of an icon and a label, taken by position from parallel lists of
 * drawable and string resource ids, with the count set by the names list. getView reads the stored
 * screen width from shared preferences, sizes the icon at a 120:90 ratio with a left margin, and
 * reuses recycled cells through a ViewHolder kept in the view tag.
 */
package cn.jalmetia.client7.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalmetia.client7.utils.DensityUtil;
import cn.jalmetia.client7.utils.SharedPrefHelper;
import cn.jalmetia.client7_407.R;

import java.util.List;

public class Home4_BlocksAdapter extends BaseAdapter{
	
	private List<Integer> blocks_imgs;
	private List<Integer> blocks_names;
	private Context context;

	public Home4_BlocksAdapter(Context context, List<Integer> blocks_imgs,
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
		// Width is 18% of the stored screen width and height is three quarters of that; for
		// example, 720 px gives a width of 129 (129.6 truncated) and a height of 129*90/120 = 96
		// after integer division.
		width = (int) (width * 0.18);
		
		int height = width * 90 / 120;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.leftMargin = DensityUtil.dip2px(context, 10); 

		ViewHolder holder;

		// The holder is created and tagged only for a freshly inflated cell; recycled cells read
		// it back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.item_home_4, null);
			
			holder.img = (ImageView) convertView.findViewById(R.id.iv_home_item_l);
			holder.text = (TextView) convertView.findViewById(R.id.tv_home_item);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Drawable background = context.getResources().getDrawable(blocks_imgs.get(position));
		
		holder.img.setBackgroundDrawable(background);
		// The params are rebuilt on every bind as RelativeLayout params, replacing the size and
		// margin the icon had before.
		holder.img.setLayoutParams(params);
		
		String name = context.getResources().getString(blocks_names.get(position));
		holder.text.setText(name);

		return convertView;
	}
	
	/**
	 * Holds the icon and the label of one cell.
	 */
	public class ViewHolder{
		public ImageView img;
		public TextView text;
	}
}
