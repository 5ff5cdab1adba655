package cn.jalmetia.client7.custom;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.jalmetia.client7.ui.main.Constants;
import cn.jalmetia.client7_407.R;

/**
 * Bottom menu "take photo / choose from album / cancel". The chosen screen is started from the
 * fragment, so its result comes back to the fragment's onActivityResult: album with request 1,
 * camera with request 2. With an imageUri both write the picture into it (the album picture
 * already cropped to 550x350); without one the album returns its Uri and the camera a thumbnail.
 */
public class MenuPop extends PopupWindow implements View.OnClickListener {

	private Fragment fragment;
	private View anchor;
	/**
	 * When set, both the camera and the crop write the picture into this Uri.
	 */
	private Uri imageUri;

	public MenuPop(Context context, Fragment fragment, View anchor) {
		this(context, fragment, anchor, null);
	}

	public MenuPop(Context context, Fragment fragment, View anchor, Uri imageUri) {
		super(context);
		this.fragment = fragment;
		this.anchor = anchor;
		this.imageUri = imageUri;
		View view = LayoutInflater.from(context).inflate(
				R.layout.user_center_pop_layout, null);
		view.findViewById(R.id.button1).setOnClickListener(this);
		view.findViewById(R.id.button2).setOnClickListener(this);
		view.findViewById(R.id.button3).setOnClickListener(this);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, so the back key closes the popup.
		setFocusable(true);
		setOutsideTouchable(true);
		// 需要背景，点击外部才能关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	public void show() {
		// Shown full width at the bottom of the anchor's window; the anchor only supplies the
		// window.
		showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		// Dismissing first closes the popup for every button, cancel included, before any other
		// screen starts.
		dismiss();
		switch (v.getId()) {
		case R.id.button1:// 拍照
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (imageUri != null) {
				camera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			}
			fragment.startActivityForResult(camera,
					Constants.GET_PIC_FROM_CAMERA_REQUEST);
			break;
		case R.id.button2:// 从相册选择
			Intent album;
			if (imageUri != null) {
				album = new Intent(Intent.ACTION_GET_CONTENT);
				album.setType("image/*");
				// These extras request a crop. The aspect 55:35 equals the 550x350 output ratio
				// (both divided by 10), so the crop is not stretched.
				album.putExtra("crop", "true");
				album.putExtra("aspectX", 55);
				album.putExtra("aspectY", 35);
				album.putExtra("outputX", 550);
				album.putExtra("outputY", 350);
				album.putExtra("scale", true);
				// return-data false keeps the bitmap out of the result Intent, so the cropped
				// picture arrives only through imageUri.
				album.putExtra("return-data", false);
				album.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				album.putExtra("outputFormat",
						Bitmap.CompressFormat.JPEG.toString());
				album.putExtra("noFaceDetection", true);
			} else {
				// Without imageUri this is a plain pick from external images, and the result
				// carries the chosen picture's Uri.
				album = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			}
			fragment.startActivityForResult(album,
					Constants.GET_PIC_FROM_PHOTO_REQUEST);
			break;
		default:// 取消
			break;
		}
	}
}
