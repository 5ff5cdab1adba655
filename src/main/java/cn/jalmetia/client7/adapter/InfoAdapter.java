/*
 * Binds a list of Information records to rows of the fair_item layout, showing each title and the
 * first ten characters of its publish time. getView inflates a new row on every call and ignores
 * convertView. It hides the layout's marker image and shows the web image only when the record has
 * a non-blank cover path, which is trimmed and appended to a fixed host prefix before loading. The
 * list is null until setData is called, and getCount treats null as empty.
 */
package cn.jalmetia.client7.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalmetia.client7.simplebean.Information;
import cn.jalmetia.client7_407.R;

import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;

public class InfoAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<Information> data;
	private Resources mResources;

	public InfoAdapter(Context ctx) {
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
		// Because every call inflates a fresh row, the image visibility set below never carries
		// over from another record.
		View view = mInflater.inflate(R.layout.fair_item, null);
		
		TextView title = (TextView) view.findViewById(R.id.fair_title);
		TextView date = (TextView) view.findViewById(R.id.fair_date);
		ImageView dom = (ImageView)view.findViewById(R.id.fair_i);
		WebImageView img = (WebImageView) view.findViewById(R.id.img);
		
		dom.setVisibility(View.GONE);
		img.setVisibility(View.GONE);
		
		Information info = data.get(position);
		title.setText(info.getTitle());
		// publishTime needs at least ten characters, or substring throws
		// StringIndexOutOfBoundsException.
		date.setText(info.getPublishTime().substring(0,10));
		
		// A null cover, or one made only of whitespace, leaves the image hidden.
		if(info.getCover() != null && !"".equals(info.getCover().trim()))
		{
			img.setVisibility(View.VISIBLE);
			
			img.setImageUrl("http://app.example" + info.getCover().trim());
			img.loadImage();
		}
		
		
		return view;
	}


	public ArrayList<Information> getData() {
		return data;
	}

	public void setData(ArrayList<Information> data) {
		this.data = data;
	}

}
