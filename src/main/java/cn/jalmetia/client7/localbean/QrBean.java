/*
 * Plain holder pairing a generated QR code bitmap with its name; MyQRListViewAdapter reads both to
 * draw a list row.
 */
package cn.jalmetia.client7.localbean;

import android.graphics.Bitmap;

/**
 * 已生成的二维码：图片及文件名（不含扩展名）
 */
public class QrBean {

	private Bitmap bitmap;
	private String name;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
