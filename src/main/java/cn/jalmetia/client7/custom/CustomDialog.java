/*
 * Builds a dialog with no title from a layout with yes and no buttons on a transparent window
 * background, and sends both clicks through one listener to an optional callback.
 */
package cn.jalmetia.client7.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cn.jalmetia.client7_407.R;

/**
 * Yes/no confirmation dialog. The buttons only call back; the callbacks dismiss the dialog
 * themselves. Without a callback a button just dismisses.
 */
public class CustomDialog extends Dialog implements View.OnClickListener {

	private DialogCallBack callBack;

	public CustomDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_apn_list);
		// The transparent window background lets the layout's own shape show instead of the
		// default dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		Button yes = (Button) findViewById(R.id.yes_dialog_apn);
		Button no = (Button) findViewById(R.id.no_dialog_apn);
		yes.setOnClickListener(this);
		no.setOnClickListener(this);
	}

	public void setCallBack(DialogCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onClick(View v) {
		if (callBack == null) {
			dismiss();
			return;
		}
		// Any view other than the yes button is treated as no.
		if (v.getId() == R.id.yes_dialog_apn) {
			callBack.yesCallBack();
		} else {
			callBack.noCallBack();
		}
	}

	/**
	 * 对话框按钮回调
	 */
	public interface DialogCallBack {
		void yesCallBack();

		void noCallBack();
	}
}
