/*
 * Fills a list view with User rows showing logo, company name, scope, and province plus area.
 * Unlike the advice adapter, getView inflates a fresh row on every call and ignores convertView,
 * so no view state carries from one row to another.
 */
package cn.jalmetia.client7.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalmetia.client7.simplebean.User;
import cn.jalmetia.client7_407.R;

import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;

public class UserAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Resources mResources;
	private Context mContext;
	private ArrayList<User> data;

	@Override
	public int getCount() {
		// A null list means zero rows.
		return data == null ? 0 : data.size();
	}

	public UserAdapter(Context ctx) {
		mInflater = LayoutInflater.from(ctx);
		mContext = ctx;
		mResources = ctx.getResources();
	}

	@Override
	public Object getItem(int position) {
		// The position is returned in place of the User object.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflating anew on each call means no stale text or image from a reused row, at the cost
		// of one inflate per bind.
		convertView = mInflater.inflate(R.layout.user_item, null);
		WebImageView icon = (WebImageView) convertView
				.findViewById(R.id.item_icon);
		TextView title = (TextView) convertView.findViewById(R.id.item_title);
		TextView scope = (TextView) convertView.findViewById(R.id.item_scope);
		TextView city = (TextView) convertView.findViewById(R.id.item_city);

		User u = data.get(position);
		// The image is requested only for a non-empty logo path; otherwise the new icon keeps its
		// layout default.
		if (u.getUserLogo() != null && !"".equals(u.getUserLogo())) {
			icon.setImageUrl("http://images.example" + u.getUserLogo());
			icon.loadImage();
		}
		title.setText(u.getComName());
		scope.setText(u.getComScope());
		// String concatenation prints a null province or area name as "null".
		city.setText(u.getProvinceName() + "  " + u.getAreaName());
		return convertView;
	}

	public ArrayList<User> getData() {
		return data;
	}

	public void setData(ArrayList<User> data) {
		this.data = data;
	}
}
