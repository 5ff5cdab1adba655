/*
 * Builds a row for each BuySupply in the adapter's list, showing an image, title, price or stock,
 * location and date. getView reads dataType to choose between two display modes. When dataType is
 * 1, it shows a buy-quantity label and the stock count. Otherwise it shows the price with a
 * coloured currency sign, or a label in place of a negative price. Each call inflates a new row,
 * so no view holder is kept.
 */
package cn.jalmetia.client7.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalmetia.client7.simplebean.BuySupply;
import cn.jalmetia.client7.utils.JalmetiaUtils;
import cn.jalmetia.client7_407.R;

import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class MySupplyAdapter extends BaseAdapter{

	private LayoutInflater mInflater;
	private Resources mResources;
	private Context mContext;
	private ArrayList<BuySupply> data;
	/**
	 * Set by the caller; getView treats the value 1 as the buy mode and any other value as the
	 * price mode.
	 */
	private int dataType;
	
	
	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public MySupplyAdapter(Context ctx){
		super();
		mInflater = LayoutInflater.from(ctx);
		mContext = ctx;
		mResources = ctx.getResources();
	}

	@Override
	public int getCount() {
		return (data==null)?0:data.size() ;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public ArrayList<BuySupply> getData() {
		return data;
	}

	public void setData(ArrayList<BuySupply> data) {
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup par) {

		// convertView is ignored, so every call inflates and looks up a new row.
		View view = mInflater.inflate(R.layout.supply_item, null);

		WebImageView supply_icon = (WebImageView)view.findViewById(R.id.item_icon);
		TextView supply_title = (TextView)view.findViewById(R.id.item_title);
		TextView supply_price = (TextView)view.findViewById(R.id.item_price);
		TextView supply_add = (TextView)view.findViewById(R.id.item_add);
		TextView supply_date = (TextView)view.findViewById(R.id.item_date);
		TextView supply_id = (TextView)view.findViewById(R.id.item_id);
		TextView member_id = (TextView)view.findViewById(R.id.item_member_id);
		TextView buy_num = (TextView)view.findViewById(R.id.item_num);
		
		BuySupply supply = data.get(position);
		// For a null entry the freshly inflated row is returned unfilled.
		if(null != supply){
			supply_id.setText(supply.getId());
			member_id.setText(supply.getMemberId());
			
			int imgNum = supply.getImgCount();
			// The image is loaded only when the record reports at least one image. The first image
			// path is picked from imgUrl using the count, then prefixed with the image host.
			if(imgNum>0){
				String imgurl = JalmetiaUtils.getfirstImgUrl(supply.getImgUrl(),imgNum);
				supply_icon.setImageUrl("http://img.example"+imgurl);
				supply_icon.loadImage();
			}
			// Orange colour span, applied below only to the currency sign.
			ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(0xff,0x83,0x00));
			supply_title.setText( JalmetiaUtils.getInstance(mContext).formatString(supply.getTitle(),20));
			if(1 == getDataType()){
				supply_price.setText(mContext.getString(R.string.buy_num));
				buy_num.setVisibility(View.VISIBLE);
				buy_num.setText(String.valueOf(supply.getStock()));
			}else {
				// A negative price shows a label string instead of a number.
				if(supply.getPrice().doubleValue() < 0){
					supply_price.setText(R.string.person_price_lable);
				}else{
					// Prefixes the fullwidth yen sign, and the span covers only index 0. For
					// example, a price of 12.5 shows as "￥12.5" with only the sign coloured.
					SpannableStringBuilder spannable = new SpannableStringBuilder("\uffe5"+ supply.getPrice());
					spannable.setSpan(span, 0, 1,Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					supply_price.setText(spannable);
				}
				
			}
			// Province and area are joined with two spaces.
			supply_add.setText(supply.getProvinceName()+"  "+supply.getAreaName());
			// StringUtils.left returns at most ten characters, passes shorter strings through
			// whole, and returns null for null.
			supply_date.setText(StringUtils.left(supply.getPublishTime(), 10));
		}
		
		return view;
	}
	
}
