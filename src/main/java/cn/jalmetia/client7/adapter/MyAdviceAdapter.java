/*
 * Binds a list of Advice records to list rows that show each record's date, a shortened title and
 * a button. The caller supplies the list through setData, and getView reads from it. getView also
 * attaches a string-array tag to the title and to the button, and registers this adapter as the
 * click listener for both. onClick reads a tag back and starts either a detail screen or a
 * publishing screen. If the info id in the tag is "-1", onClick shows a toast instead of starting
 * either screen.
 */
package cn.jalmetia.client7.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.client7.simplebean.Advice;
import cn.jalmetia.client7.ui.PublishAdviceActivity;
import cn.jalmetia.client7.ui.SupplyBuyDetialActivity;
import cn.jalmetia.client7.utils.JalmetiaUtils;
import cn.jalmetia.client7.utils.PrefHelper;
import cn.jalmetia.client7_407.R;

import java.util.ArrayList;

public class MyAdviceAdapter extends BaseAdapter implements View.OnClickListener{
	
	private LayoutInflater mInflater;
	private Resources mResources;
	private Context mContext;
	/**
	 * Reassigned on every getView call to the holder of the row being bound, so it carries no
	 * state from one call to the next.
	 */
	private ViewHolder holder;
	private ArrayList<Advice> data;
	/**
	 * Stored and exposed only through the accessors; getView and onClick never read it.
	 */
	private int dataType;
	
	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public MyAdviceAdapter(Context ctx){
		super();
		mInflater = LayoutInflater.from(ctx);
		mContext = ctx;
		mResources = ctx.getResources();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows until setData is called.
		return (data==null)?0:data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position number itself, not the Advice at that position.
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
	 * Keeps the caller's list reference and does not refresh the list; rows only change after
	 * notifyDataSetChanged is called.
	 */
	public void setData(ArrayList<Advice> data) {
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup par) {
		
		// Child views are looked up once per new row and cached in the view tag, so recycled rows
		// skip findViewById.
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.my_advice_item, null);
			holder = new ViewHolder();
			holder.advice_time = (TextView)convertView.findViewById(R.id.item_time);
			holder.advice_item_title = (TextView)convertView.findViewById(R.id.item_title);
			holder.advice_btn = (Button)convertView.findViewById(R.id.advice_btn);
			convertView.setTag(holder);
			
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		
		Advice item = data.get(position);
		// For a null entry all binding is skipped, so a recycled row keeps whatever its views
		// already show.
		if(null != item){
			// Keeps the first ten characters; a publish time shorter than ten characters throws
			// StringIndexOutOfBoundsException.
			holder.advice_time.setText(item.getPublishTime().substring(0, 10));
			holder.advice_item_title.setText( JalmetiaUtils.getInstance(mContext).formatString(item.getTitle(), 10));
			
			// Title tag layout: info id, trimmed date type, member id. onClick parses index 1 as
			// an int flag.
			String[] param1 = new String[3];
			param1[0] = String.valueOf(item.getInfoId());
			param1[1] = item.getDateType().trim();
			param1[2] = String.valueOf(item.getMemberId());
			holder.advice_item_title.setTag(param1);
			
			// Tag layout read by onClick for the button: info id, title cut to 8 characters,
			// member id, date type.
			String[] param2 = new String[4];
			param2[0] = String.valueOf(item.getInfoId());
			param2[1] = JalmetiaUtils.getInstance(mContext).formatString(item.getTitle(), 8);
			param2[2] = String.valueOf(item.getMemberId());
			param2[3] = item.getDateType().trim();

			// One listener serves both views; onClick tells them apart by view id, so the two
			// layout ids must stay distinct.
			holder.advice_btn.setOnClickListener(this);
			holder.advice_btn.setTag(param2);
			
			holder.advice_item_title.setOnClickListener(this);
		}
		
		return convertView;
	}

	private static class ViewHolder{
	
		TextView advice_time;
		TextView advice_item_title;
		Button advice_btn;
	}
	
	@Override
	public void onClick(View v) {
		// Clicks on views with any other id fall through and do nothing.
		switch (v.getId()) {
		case R.id.item_title:
			
			Intent detialIntent = new Intent(mContext,SupplyBuyDetialActivity.class);
			String[] titleTag = (String[])v.getTag();
			
			// An info id of "-1" marks a deleted record; the toast says that this information has
			// been deleted.
			if("-1".equals(titleTag[0].trim())){
				Toast.makeText(mContext, "对不起，本条信息已删除！",Toast.LENGTH_SHORT).show();
			}else{
				detialIntent.putExtra("id", titleTag[0]);
				// A date type that is not an integer throws NumberFormatException here.
				detialIntent.putExtra("flag", Integer.parseInt(titleTag[1]));
				detialIntent.putExtra("memberId", titleTag[2]);	
				mContext.startActivity(detialIntent);
			}
		break;
		case R.id.advice_btn:
			Intent intent = new Intent(mContext,PublishAdviceActivity.class);
			String[] buttonTag = (String[])v.getTag();
			if("-1".equals(buttonTag[0].trim())){
				Toast.makeText(mContext, "对不起，本条信息已删除！",Toast.LENGTH_SHORT).show();
			}else{
				// The member id sent comes from the stored user id via PrefHelper, not from index
				// 2 of the tag; isAsk and data_type are fixed values.
				intent.putExtra("title", buttonTag[1]);
				intent.putExtra("infoId",buttonTag[0]);
				intent.putExtra("dateType",buttonTag[3]);
				intent.putExtra("isAsk","1");
				intent.putExtra("data_type", 1);
				intent.putExtra("memberId",String.valueOf(PrefHelper.getUserId(mContext)));		
				mContext.startActivity(intent);
			}
			break;
		}
		
	}
}
