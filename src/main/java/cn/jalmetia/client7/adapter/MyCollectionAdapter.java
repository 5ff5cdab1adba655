/*
 * Binds a list of Collection records to recycled list rows that show a title, a type label, a date
 * and an optional web image. Each row's child views are cached in a ViewHolder stored in the row's
 * tag. Image paths that lack the image host are given it before loading.
 */
package cn.jalmetia.client7.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.jalmetia.client7.simplebean.Collection;
import cn.jalmetia.client7_407.R;

import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;

public class MyCollectionAdapter extends BaseAdapter{
	
	private LayoutInflater mInflater;
	private Resources mResources;
	private Context mContext;
	private ViewHolder holder;
	private ArrayList<Collection> data;
	private int dataType;
	
	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public MyCollectionAdapter(Context ctx){
		super();
		mInflater = LayoutInflater.from(ctx);
		mContext = ctx;
		mResources = ctx.getResources();
		// Starts with an empty list, so getCount is 0 rather than relying on the null check.
		data = new ArrayList<Collection>();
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

	public ArrayList<Collection> getData() {
		return data;
	}

	public void setData(ArrayList<Collection> data) {
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup par) {

		if(convertView==null){
			convertView = mInflater.inflate(R.layout.my_collection_item, null);
			holder = new ViewHolder();
			holder.time = (TextView)convertView.findViewById(R.id.coll_time);
			holder.title = (TextView)convertView.findViewById(R.id.coll_title);
			holder.type = (TextView)convertView.findViewById(R.id.coll_type);
			holder.img = (WebImageView)convertView.findViewById(R.id.coll_icon);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		    
		// Entries are assumed non-null; a null entry throws at the first getter call below.
		Collection item = data.get(position);

		// A blank or null URL hides the image, which also clears an image left on a recycled row.
		if(null != item.getImgUrl() && !"".equals(item.getImgUrl().trim())){
			// A URL that already contains the host is used as is; a relative path such as /a.jpg
			// gets the host prefix prepended.
			if(item.getImgUrl().trim().contains("http://img.example")){
				holder.img.setVisibility(View.VISIBLE);
				holder.img.setImageUrl(item.getImgUrl().trim());
			}else{
				holder.img.setVisibility(View.VISIBLE);
				holder.img.setImageUrl("http://img.example"+item.getImgUrl().trim());
			}
		    holder.img.loadImage();
		}else{
			holder.img.setVisibility(View.GONE);   
		}

		holder.title.setText(item.getTitle());
		
		// Types 1 to 5 map to supply, buy, exhibition, news and company labels. Any other value
		// sets no text, so a recycled row keeps its previous label.
		if(item.getContentType() == 1 ){
			holder.type.setText("供应");
		}
		if(item.getContentType() == 2 ){
			holder.type.setText("求购");
		}
		if(item.getContentType() == 3 ){
			holder.type.setText("展会");
		}
		if(item.getContentType() == 4 ){
			holder.type.setText("资讯");
		}
		if(item.getContentType() == 5 ){
			holder.type.setText("企业");
		}
		// A null time leaves the old text; a time shorter than ten characters throws
		// StringIndexOutOfBoundsException.
		if(item.getPublishTime() != null){
			holder.time.setText(item.getPublishTime().substring(0, 10));
		}
		return convertView;
	}

	private static class ViewHolder{
		TextView title;
		TextView type;
		TextView time;
		WebImageView img;
	}
}
