/*
 * Feeds a ListView with rows showing each QrBean's bitmap and name, read straight from the
 * caller's list, so changes to it appear once the adapter is refreshed. Rows are inflated once and
 * then reused through a ViewHolder kept in each row's tag.
 */
package cn.jalmetia.client7.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalmetia.client7.localbean.QrBean;
import cn.jalmetia.client7_407.R;

import java.util.ArrayList;

/**
 * 我的二维码列表：图片和名称（列表由调用者持有，删除后调用notifyDataSetChanged）
 */
public class MyQRListViewAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<QrBean> data;

	public MyQRListViewAdapter(Context ctx, ArrayList<QrBean> data) {
		super();
		mInflater = LayoutInflater.from(ctx);
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so an id no longer names the same item after the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Without a reusable row, one is inflated and its two child views are cached in the tag,
		// so reused rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.my_qr_lv_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.my_qr_imageView);
			holder.name = (TextView) convertView.findViewById(R.id.my_qr_image_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		QrBean item = data.get(position);
		holder.image.setImageBitmap(item.getBitmap());
		holder.name.setText(item.getName());

		return convertView;
	}

	private static class ViewHolder {
		TextView name;
		ImageView image;
	}
}
