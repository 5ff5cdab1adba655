/*
 * Turns a list of Search results into list rows that show a title, a type label, a date and an
 * optional image. getView inflates a new row for every position. typeFormat converts the numeric
 * content type into its label.
 */
package cn.jalmetia.client7.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalmetia.client7.simplebean.Search;
import cn.jalmetia.client7.utils.JalmetiaUtils;
import cn.jalmetia.client7_407.R;

import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;

public class SearchListViewAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Search> aList;

	public SearchListViewAdapter (Context context,ArrayList<Search> aList){
		this.mContext = context;
		this.aList = aList;
	}

	public int getCount() {
		// aList must be non-null; the constructor stores it as given.
		return aList.size();
	}

	public Object getItem(int position) {
		// Item lookup is not supported: getItem returns null and every id is 0.
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		Search temp = aList.get(position);

		// A new row is inflated on each call; convertView is not reused.
		View view = LayoutInflater.from(mContext).inflate(R.layout.search_lv_item, null);

		WebImageView imageView = (WebImageView) view.findViewById(R.id.search_lv_item_imageView);
		TextView titleTv = (TextView) view.findViewById(R.id.search_lv_item_titleTv);
		TextView typeTv = (TextView) view.findViewById(R.id.search_lv_item_typeTv);
		TextView dateTv = (TextView) view.findViewById(R.id.search_lv_item_dateTv);

		titleTv.setText(temp.getTitle());
		// For content type "3" the date is left blank and the image URL is emptied. Every other
		// type shows the publish time cut at its last "T", so "abcTdef" shows "abc".
		if(temp.getContentType().equals("3")){
			imageView.setImageUrl("");
			// A content type that is not an integer throws NumberFormatException in parseInt.
			typeTv.setText(typeFormat(Integer.parseInt(temp.getContentType())));
		}else{
			typeTv.setText(typeFormat(Integer.parseInt(temp.getContentType())));
			// A time with no "T" gives lastIndexOf -1, and substring then throws
			// StringIndexOutOfBoundsException.
			dateTv.setText(temp.getPublishTime().substring(0, temp.getPublishTime().lastIndexOf("T")));
		}
		
		// Any non-null imgUrl replaces the image with the first path from the list, prefixed with
		// the image host.
		if(null != temp.getImgUrl() ){
			imageView.setVisibility(View.VISIBLE);
			imageView.setImageUrl("http://img.example"+JalmetiaUtils.getfirstImgUrl(temp.getImgUrl().trim()));  
			imageView.loadImage();
		}

		return view;
	}

	/**
	 * Maps 1 to 4 to the supply, buy, exhibition and news labels; any other value returns null,
	 * which the TextView shows as empty text.
	 */
	private String typeFormat(int type){

		String tempType = null;
		switch (type) {
		case 1:
			tempType = "供应";
			break;
		case 2:
			tempType = "求购";
			break;
		case 3:
			tempType = "展会";
			break;
		case 4:
			tempType = "资讯";
			break;
		}
		return tempType;
	}
}
