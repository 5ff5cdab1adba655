/*
 * Supplies grid cells that each show one drawable from a list of resource ids as a background.
 * getView ignores convertView and builds a new ImageView on every call, sized from the screen
 * width stored in shared preferences under "screenWidth".
 */
package cn.jalmetia.client7.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.jalmetia.client7.utils.SharedPrefHelper;

import java.util.List;

public class Home1_BlocksAdapter extends BaseAdapter {

	private Context context;
	private List<Integer> blocks;

	public Home1_BlocksAdapter(Context context, List<Integer> list) {
		this.context = context;
		this.blocks = list;
	}

	@Override
	public int getCount() {
		return blocks.size();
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

		// Each cell is 45% of the stored screen width, with height at an 80:300 ratio: 720 px
		// gives a width of 324 and a height of 324*80/300 = 86 after integer division; a missing
		// value (default 0) gives a zero-sized cell.
		width = (int) (width * 0.45);
		int height = width * 80 / 300;
		
		ImageView imageView = new ImageView(this.context);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(width, height);

		// Each list entry must be a drawable resource id.
		Drawable background = context.getResources().getDrawable(blocks.get(position));

		imageView.setBackgroundDrawable(background);
		imageView.setLayoutParams(params);
		
		return imageView;
	}

}
