/*
 * Shows five image slots for picking pictures to upload, each slot displaying the bitmap at the
 * same index of imgs. Tapping a slot records its index in the shared position field and opens a
 * MenuPop for the given fragment and view with a fixed temporary file URI, so later code can read
 * getPosition to learn which slot the chosen picture belongs in. Long-pressing a slot asks for
 * confirmation, then puts the upload_img_bg placeholder back into that slot, clears its isUpload
 * flag and refreshes the grid. imgs must hold at least five bitmaps, because getCount is fixed at
 * 5.
 */
package cn.jalmetia.client7.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;

import cn.jalmetia.client7.custom.MenuPop;
import cn.jalmetia.client7.utils.ImageDownloader;
import cn.jalmetia.client7_407.R;

import java.util.ArrayList;

public class ImgAdapter extends BaseAdapter implements ListAdapter {

	private Context mContext;
	private ArrayList<Bitmap> imgs;
	private ArrayList<String> imgPaths = new ArrayList<String>();

	/**
	 * One flag per slot, matching the fixed count of five; an index outside 0 to 4 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private boolean[] isUpload = new boolean[5];

	/**
	 * Index of the slot tapped last; MyOnclickListener sets it before the menu opens.
	 */
	private int position;

	private boolean flag = false;

	int size;

	private View tempView;

	private Fragment f;

	private ImageDownloader imgDownLoader = new ImageDownloader();

	public boolean getIsUpload(int i) {
		return isUpload[i];
	}

	public void setIsUpload(int i, boolean isUpload) {
		this.isUpload[i] = isUpload;
	}

	public ImgAdapter(ArrayList<Bitmap> imgs, Context mContext, View v,
			Fragment f) {
		this.imgs = imgs;
		this.mContext = mContext;
		this.tempView = v;
		this.f = f;
	}

	@Override
	public int getCount() {
		return 5;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setImgs(ArrayList<Bitmap> imgs) {
		this.imgs = imgs;

	}

	private ViewHolder holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.publish_supply_buy_item, null);
			holder = new ViewHolder();
			holder.btn = (ImageView) convertView
					.findViewById(R.id.supply_upload_img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// New listeners are attached on every bind, so a recycled view always reports the position
		// it currently shows.
		holder.btn.setImageBitmap(imgs.get(position));

		holder.btn.setOnClickListener(new MyOnclickListener(position));
		holder.btn.setOnLongClickListener(new MyOnLongClivkListener(position));

		return convertView;
	}

	public class MyOnLongClivkListener implements View.OnLongClickListener {

		private int pos;

		public MyOnLongClivkListener(int pos) {
			this.pos = pos;
		}

		@Override
		public boolean onLongClick(View v) {
			System.out.println("long click");

			new AlertDialog.Builder(mContext).setTitle("删除").setMessage("是否删除？")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Replaces the slot's bitmap in place, so the list keeps its five
							// entries and every other slot keeps its index; notifyDataSetChanged
							// then redraws the grid with the placeholder.
							imgs.set(pos, BitmapFactory.decodeResource(
									mContext.getResources(),
									R.drawable.upload_img_bg));

							setIsUpload(pos, false);

							notifyDataSetChanged();

						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();

			// Returning true consumes the long click, so releasing the finger does not also click.
			return true;
		}

	}

	private class MyOnclickListener implements View.OnClickListener {
		private int pos;

		public MyOnclickListener(int pos) {
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			size = imgs.size();
			position = pos;// 关键在这里，这里一定要赋值给Adapter的pos
			// Every slot passes the same temporary file URI.
			String IMAGE_FILE_LOCATION = "file:///sdcard/temp22.jpg";//temp file
			Uri imageUri = Uri.parse(IMAGE_FILE_LOCATION);
			new MenuPop(mContext, f, tempView, imageUri).show();
		}
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	private static class ViewHolder {
		ImageView btn;
	}

	public ArrayList<String> getImgPaths() {
		return imgPaths;
	}

	public void setImgPaths(ArrayList<String> imgPaths) {
		this.imgPaths = imgPaths;
	}

}
