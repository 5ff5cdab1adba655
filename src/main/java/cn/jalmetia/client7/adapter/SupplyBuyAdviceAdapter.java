/*
 * Feeds a list view with Advice entries, one row per entry showing a shortened member name and a
 * remote logo. Callers hand over the list with setData and must notify the view themselves.
 * getView reuses inflated rows through a holder stored as the row's tag, so the child views are
 * looked up only when a row is first created.
 */
package cn.jalmetia.client7.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalmetia.client7.simplebean.Advice;
import cn.jalmetia.client7.utils.JalmetiaUtils;
import cn.jalmetia.client7_407.R;

import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;

public class SupplyBuyAdviceAdapter extends BaseAdapter {
	private int dataType;
	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	private LayoutInflater mInflater;
	private Resources mResources;
	private ViewHolder holder;
	private Context mContext;
	private ArrayList<Advice> data;
	private int currentId;
	private Dialog dialog;
	private EditText adviceTxt;

	public SupplyBuyAdviceAdapter(Context ctx) {
		mInflater = LayoutInflater.from(ctx);
		mContext = ctx;
		mResources = ctx.getResources();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before setData is called.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Advice; callers needing the entry must read it from
		// getData.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Caches a row's two child views and is stored as that row's tag, so recycled rows skip
	 * findViewById.
	 */
	static private class ViewHolder {
		TextView member_name;
		WebImageView member_icon;
	}

	public ArrayList<Advice> getData() {
		return data;
	}

	public void setData(ArrayList<Advice> data) {
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.supply_buy_advice_item,
					null);
			holder = new ViewHolder();
			holder.member_name = (TextView) convertView
					.findViewById(R.id.member_name);

			holder.member_icon = (WebImageView) convertView
					.findViewById(R.id.member_icon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The list must not shrink between getCount and this call without a refresh, or get throws
		// for a position past the end.
		final Advice tempInfo = data.get(position);
		if (tempInfo != null) {
			// A null or whitespace-only name shows fixed placeholder text; any other name is
			// shortened by formatString with a limit of 10.
			if (tempInfo.getMemberName() != null
					&& !"".equals(tempInfo.getMemberName().trim())) {
				holder.member_name.setText(JalmetiaUtils.getInstance(mContext)
						.formatString(tempInfo.getMemberName(), 10));
			} else {
				holder.member_name.setText("暂无企业名称");
			}

			// The trimmed logo path is appended to a fixed image host. Without a logo the bare
			// host is set, so a recycled row never keeps the previous row's image URL.
			if (tempInfo.getUserLogo() != null) {
				holder.member_icon.setImageUrl("http://images.example"
						+ tempInfo.getUserLogo().trim());
			} else {
				holder.member_icon.setImageUrl("http://images.example");
			}

			// Loading starts for every non-null entry; a null entry leaves the recycled row
			// showing whatever it last held.
			holder.member_icon.loadImage();
		}

		return convertView;
	}
}
