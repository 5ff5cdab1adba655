/*
 * Shows a message history, with each question on the left and, when a reply exists, the reply on
 * the right. getView inflates history_message_lv_item only when no recycled row is passed, caches
 * the six text views and the reply container in a ViewHolder tag, and splits each timestamp into a
 * date part and a time part. The list given to the constructor is kept by reference and must not
 * be null, because getCount reads its size directly.
 */
package cn.jalmetia.client7.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalmetia.client7.simplebean.Msg;
import cn.jalmetia.client7_407.R;

import java.util.ArrayList;

public class HistoryMessageListViewAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Msg> aList;

	public HistoryMessageListViewAdapter(Context mContext, ArrayList<Msg> aList) {
		
		this.mContext = mContext;
		this.aList = aList;
	
	}

	@Override
	public int getCount() {
		return aList.size();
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
		
		Msg temp = aList.get(position);
		
		ViewHolder tag = null;

		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.history_message_lv_item, null);
			tag = new ViewHolder();
			tag.left_contentTv = (TextView) convertView
					.findViewById(R.id.history_message_lv_item_askTextView);
			tag.left_dateTv = (TextView) convertView
					.findViewById(R.id.history_message_lv_item_dateTextView);
			tag.left_timeTv = (TextView) convertView
					.findViewById(R.id.history_message_lv_item_timeTextView);

			tag.right_contentTv = (TextView) convertView
					.findViewById(R.id.history_message_lv_item_askTextView_reply);
			tag.right_dateTv = (TextView) convertView
					.findViewById(R.id.history_message_lv_item_dateTextView_reply);
			tag.right_timeTv = (TextView) convertView
					.findViewById(R.id.history_message_lv_item_timeTextView_reply);

			tag.right_layout = (RelativeLayout) convertView
					.findViewById(R.id.history_message_lv_item_reply_layout);

			convertView.setTag(tag);
		} else {
			tag = (ViewHolder) convertView.getTag();
		}

		// A question mark is always appended to the message content.
		tag.left_contentTv.setText(temp.getContent() + "?");
		// For a value shaped like yyyy-MM-ddTHH:mm:ss+hh:mm, the date text is everything before
		// the last 'T' (yyyy-MM-dd) and the time text is the part between that 'T' and the last
		// '+' (HH:mm:ss); a timestamp that lacks either character makes substring throw.
		tag.left_dateTv.setText(temp.getPublishTime().substring(0,
				temp.getPublishTime().lastIndexOf("T")));
		tag.left_timeTv
				.setText(temp.getPublishTime().substring(
						temp.getPublishTime().lastIndexOf("T") + 1,
						temp.getPublishTime().lastIndexOf("+")));

		// A null reply hides the whole reply area; because rows are recycled, the area is set
		// visible again explicitly whenever a reply exists.
		if (temp.getReply() == null) {
			tag.right_layout.setVisibility(View.GONE);
		} else {
			tag.right_layout.setVisibility(View.VISIBLE);
			tag.right_contentTv.setText(temp.getReply());
			tag.right_dateTv
					.setText(temp.getReplyTime().substring(0,
							temp.getPublishTime().lastIndexOf("T")));
			tag.right_timeTv.setText(temp
					.getReplyTime()
					.substring(
							temp.getPublishTime().lastIndexOf("T") + 1,
							temp.getPublishTime().lastIndexOf("+")));
		}

		return convertView;
	}

	/**
	 * Views of one row, stored as the row's tag so that recycled rows skip the lookups.
	 */
	static class ViewHolder {
		RelativeLayout right_layout;
		TextView left_contentTv;
		TextView left_dateTv;
		TextView left_timeTv;

		TextView right_contentTv;
		TextView right_dateTv;
		TextView right_timeTv;
	}
}
