/*
 * Binds a list of Advice records to ListView rows, each row showing either an answer bubble or a
 * question bubble from one shared layout. getView inflates the layout only when no recycled row is
 * passed, caches the child views in a ViewHolder stored as the row's tag, and then hides whichever
 * half does not match the item's isAsk flag. Answer rows take their icon from the item's own logo
 * path, while every question row uses the single userLogo held by the adapter, so setUserLogo
 * should be called before the list is shown.
 */
package cn.jalmetia.client7.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jalmetia.client7.simplebean.Advice;
import cn.jalmetia.client7.utils.LogZt;
import cn.jalmetia.client7_407.R;

import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class AdviceAdapter extends BaseAdapter{

	private Context mContext;
	private LayoutInflater mInflater;
	private ArrayList<Advice> data;
	private Resources mResources;
	/**
	 * Stored and returned only; getView does not read it.
	 */
	private int dataType;
	/**
	 * Points at the holder of the row bound most recently; getView reassigns it at the start of
	 * every call, so it carries no state from one call to the next.
	 */
	private ViewHolder holder;

	/**
	 * Relative path appended to a fixed host prefix for the icon of every question row; null or an
	 * empty string falls back to the default user icon.
	 */
	private String userLogo;

	public String getUserLogo() {
		return userLogo;
	}

	public void setUserLogo(String userLogo) {
		this.userLogo = userLogo;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}	

	
	public AdviceAdapter(Context ctx) {
		mInflater = LayoutInflater.from(ctx);
		mContext = ctx;
		mResources = ctx.getResources();
		// Starting with an empty list lets getCount report 0 before setData is called.
		data = new ArrayList<Advice>();
	}

	@Override
	public int getCount() {
		// A null list passed to setData counts as empty.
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
	
	
	public ArrayList<Advice> getData() {
		return data;
	}

	/**
	 * Keeps the caller's list by reference, so later changes to it appear once the caller calls
	 * notifyDataSetChanged.
	 */
	public void setData(ArrayList<Advice> data) {
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup par) {
		// A null convertView means no recycled row is available, so the layout is inflated and its
		// views are looked up once; otherwise the holder cached in the tag is reused.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.advice_item, null);
			holder = new ViewHolder();
			
			holder.askContainer = (LinearLayout) convertView.findViewById(R.id.advice_ask);
			holder.answerContainer = (LinearLayout) convertView.findViewById(R.id.advice_answer);
			
			holder.ask_content = (TextView) convertView.findViewById(R.id.ask_content);
			holder.ask_time = (TextView) convertView.findViewById(R.id.ask_time);
			holder.answer_content = (TextView) convertView.findViewById(R.id.answer_content);
			holder.answer_time = (TextView) convertView.findViewById(R.id.answer_time);
			
			holder.answer_icon = (WebImageView)convertView.findViewById(R.id.answer_icon);
			holder.ask_icon = (WebImageView)convertView.findViewById(R.id.ask_icon);
			
			convertView.setTag(holder);
		}else{
			holder= (ViewHolder)convertView.getTag();
		}
		
		Advice item = data.get(position);
		// Both halves are made visible first, because a recycled row may still have one of them
		// hidden from the item it showed before.
		holder.askContainer.setVisibility(View.VISIBLE);
		holder.answerContainer.setVisibility(View.VISIBLE);
		
		// An isAsk of 0 marks an answer; any other value is treated as a question.
		if(item.getIsAsk() == 0){
			//answer
			holder.answer_content.setText(item.getContent());
			// At most the first ten characters of publishTime are shown, e.g. "2013-05-02T10:00:00"
			// shows "2013-05-02".
			holder.answer_time.setText(StringUtils.left(item.getPublishTime(), 10));
			
			// The answer icon is emptied when no logo is given, so a recycled row does not keep the
			// previous row's image.
			if(item.getAnswerLogo() != null)
			{
				// The logo path is trimmed before it is appended to the host prefix.
				holder.answer_icon.setImageUrl("http://app.example" + item.getAnswerLogo().trim());
				holder.answer_icon.loadImage();
			}else{
				holder.answer_icon.reset();
			}
			
			holder.askContainer.setVisibility(View.GONE);
		}else{
			//ask
			holder.ask_content.setText(item.getContent());
			holder.ask_time.setText(StringUtils.left(item.getPublishTime(), 10));
			
			// An empty string is treated the same as null.
			if(this.userLogo != null && !this.userLogo.equals("")){
				holder.ask_icon.setImageUrl("http://app.example" + this.userLogo);
				holder.ask_icon.loadImage();
				
				LogZt.log("userLogo=" + this.userLogo);
			}else{
				holder.ask_icon.setNoImageDrawable(R.drawable.user_icon);
			}
			
			holder.answerContainer.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Caches a row's child views so that recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder {
		LinearLayout answerContainer;
		LinearLayout askContainer;
		
		TextView answer_content;
		TextView answer_time;
		
		TextView ask_content;
		TextView ask_time;
		
		WebImageView answer_icon;
		WebImageView ask_icon;
	}


}
