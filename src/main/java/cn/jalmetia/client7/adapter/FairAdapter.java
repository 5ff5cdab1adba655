/*
 * Binds a list of Fair records to rows of the fair_item layout, showing each fair's title and its
 * date range. getView reuses a recycled row when one is passed, but looks up the child views on
 * every call, hides the image view, and builds the range text from the date parts of the start and
 * end times joined by a localized separator string. The list stays null until setData supplies
 * one, and getCount treats null as empty.
 */
package cn.jalmetia.client7.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalmetia.client7.simplebean.Fair;
import cn.jalmetia.client7_407.R;

import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;

public class FairAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<Fair> data;
	private Resources mResources;

	public FairAdapter(Context ctx) {
		mInflater = LayoutInflater.from(ctx);
		mContext = ctx;
		mResources = ctx.getResources();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.fair_item, null);
		}
		
		TextView title = (TextView) convertView.findViewById(R.id.fair_title);
		TextView date = (TextView) convertView.findViewById(R.id.fair_date);
		WebImageView img = (WebImageView) convertView.findViewById(R.id.img);
		// Hidden on every bind, so a fair row never shows the image slot that the shared layout
		// provides.
		img.setVisibility(View.GONE);
		Fair f = data.get(position);
		title.setText(f.getTitle());
		// Both times are cut to their first ten characters, so a value in the form
		// yyyy-MM-ddTHH:mm:ss keeps only yyyy-MM-dd; each time must have at least ten characters,
		// or substring throws StringIndexOutOfBoundsException.
		StringBuffer dateBuffer = new StringBuffer();
		dateBuffer.append(f.getStartTime().substring(0,10));
		dateBuffer.append(mContext.getString(R.string.to));
		dateBuffer.append(f.getEndTime().substring(0,10));
		
		date.setText(dateBuffer.toString());
		
		return convertView;
	}

	public ArrayList<Fair> getData() {
		return data;
	}

	public void setData(ArrayList<Fair> data) {
		this.data = data;
	}

}
