/*
 * Binds a list of Notice records to recycled list rows that show a title shortened to 15
 * characters, a date and an unread marker. The caller supplies the list through setData. Each
 * row's child views are cached in a ViewHolder stored in the row's tag.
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

import cn.jalmetia.client7.simplebean.Notice;
import cn.jalmetia.client7.utils.JalmetiaUtils;
import cn.jalmetia.client7_407.R;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class NoticeAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Resources mResources;
	private Context mContext;
	private ViewHolder holder;
	private ArrayList<Notice> data;
	private int dataType;
	
	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public NoticeAdapter(Context ctx){
		super();
		mInflater = LayoutInflater.from(ctx);
		mContext = ctx;
		mResources = ctx.getResources();
		// Starts with an empty list, so getCount is 0 before setData is called.
		data = new ArrayList<Notice>();
	}

	@Override
	public int getCount() {
		return (data == null ? 0 : data.size());
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ArrayList<Notice> getData() {
		return data;
	}

	public void setData(ArrayList<Notice> data) {
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup par) {
		
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.notice_item, null);
			holder = new ViewHolder();
			holder.time = (TextView)convertView.findViewById(R.id.notice_time);
			holder.title = (TextView)convertView.findViewById(R.id.notice_title);
			holder.isNew = (ImageView)convertView.findViewById(R.id.notice_new);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}

		// Entries are assumed non-null; a null entry throws at getIsRead.
		Notice item = data.get(position);
		
		// The marker is set for unread items and cleared for read ones, as the row may be recycled.
		if(item.getIsRead() == 0){
			holder.isNew.setImageResource(R.drawable.notice_news_bg);
		}else{
			holder.isNew.setImageDrawable(null);
		}

		// formatString shortens the title to a length of 15.
		holder.title.setText(JalmetiaUtils.getInstance(mContext).formatString(item.getTitle(),15));
		// A null time leaves the previous text on a recycled row.
		if(item.getPublishTime() != null){
			// StringUtils.left copes with strings shorter than ten characters and returns null for
			// null.
			holder.time.setText(StringUtils.left(item.getPublishTime(), 10));
		}
	
		return convertView;
	}

	private static class ViewHolder{
		TextView title;
		TextView time;
		ImageView isNew;
	}
}
