/*
 * Encodes text typed by the user into a QR bitmap and saves it as a PNG. findViewById fills the
 * view fields that setListener and process then use, so it must run before them. The create button
 * builds the bitmap with createQRCode and only then reveals the save area; the save button asks
 * for a file name and calls saveQRCode.
 */
package cn.jalmetia.client7.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import cn.jalmetia.client7.utils.DensityUtil;
import cn.jalmetia.client7.utils.JalmetiaUtils;
import cn.jalmetia.client7.utils.SharedPrefHelper;
import cn.jalmetia.client7_407.R;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;

/**
 * 生成二维码：把输入的文字编成二维码显示出来，另存为 /sdcard/my2dCode/<user_name>/<文件名>.png 后打开我的二维码。
 */
public class CreateQRActivity extends BaseActivity implements View.OnClickListener {

	private EditText qrText;
	private Button createBtn;
	private ImageView qrImage;
	private View saveLayout;
	private Button saveBtn;
	private EditText fileName;
	/**
	 * Set only by a successful encode, which is also what makes the save button visible, so it is
	 * non-null whenever saving is offered.
	 */
	private Bitmap qrBitmap;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.create_qr);
	}

	@Override
	protected void findViewById() {
		qrText = (EditText) findViewById(R.id.create_qr_editText);
		createBtn = (Button) findViewById(R.id.create_qr_submitBtn);
		qrImage = (ImageView) findViewById(R.id.create_qr_imageView);
		saveLayout = findViewById(R.id.create_qr_saveLayout);
		saveBtn = (Button) findViewById(R.id.create_qr_saveBtn);
	}

	@Override
	protected void setListener() {
		createBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
	}

	@Override
	protected void process() {
		setTitle(getString(R.string.block_name9));
		// 生成二维码后才能保存
		saveLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.create_qr_submitBtn:
			String text = qrText.getText().toString();
			// Text of only spaces is refused, but valid text is encoded untrimmed, spaces
			// included.
			if ("".equals(text.trim())) {
				showToast(getString(R.string.a2_code_null));
				break;
			}
			// 240 dp in pixels: at density 1.5 this is (int)(240 * 1.5 + 0.5) = 360.
			int size = DensityUtil.dip2px(this, 240);
			try {
				qrBitmap = createQRCode(text, size);
				qrImage.setImageBitmap(qrBitmap);
				saveLayout.setVisibility(View.VISIBLE);
			} catch (WriterException e) {
				// On failure the previous image and save area stay as they were.
				e.printStackTrace();
			}
			break;

		case R.id.create_qr_saveBtn:
			// A fresh EditText for each dialog, kept in a field so the click listener below can
			// read it.
			fileName = new EditText(this);
			new AlertDialog.Builder(this)
					.setTitle(R.string.save_as)
					.setView(fileName)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String name = fileName.getText().toString().trim();
							// An AlertDialog button closes the dialog anyway, so a blank name ends
							// this attempt and the user taps save again.
							if ("".equals(name)) {
								showToast(getString(R.string.a2_code_filename_null));
								return;
							}
							saveQRCode(name);
						}
					}).setNegativeButton("取消", null).show();
			break;
		}
	}

	/**
	 * 用 zxing 把文字（UTF-8）编成 size x size 的黑白二维码图片
	 */
	private Bitmap createQRCode(String text, int size) throws WriterException {
		HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// UTF-8 lets non-ASCII text such as Chinese be encoded; a margin of 1 keeps the quiet zone
		// to one module.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
		// Dimensions come from the matrix, which need not equal the requested size.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Row-major fill: with width 360 the module at x 5, y 2 lands at index 2 * 360 + 5
				// = 725.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * 存到 MyQRActivity 读取的目录，成功后打开我的二维码
	 */
	private void saveQRCode(String name) {
		// Files go in a folder per stored user name, or "default" when none is stored.
		String userName = SharedPrefHelper.getString("user_name", "default");
		JalmetiaUtils.writeToCard(qrBitmap, "/sdcard/my2dCode/" + userName + "/", name + ".png");
		startActivity(new Intent(this, MyQRActivity.class));
	}
}
