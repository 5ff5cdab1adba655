/*
 * Shows the about screen and dials the stored contact number on request. BaseActivity's onCreate
 * calls loadLayout, findViewById and process in that order, so process can fill the title, the
 * contact number and the about text read through PrefHelper. A tap on the phone icon only dials if
 * process registered the listener, which happens when a number is stored.
 */
package cn.jalmetia.client7.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jalmetia.client7.utils.PrefHelper;
import cn.jalmetia.client7_407.R;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	private TextView title;
	private ImageView callPhone;
	private TextView phoneNumber;
	private TextView aboutUs;
	private String telNum;

	@Override
	protected void findViewById() {
		title = (TextView) findViewById(R.id.title_bar_text);
		callPhone = (ImageView) findViewById(R.id.call_phone);
		phoneNumber = (TextView) findViewById(R.id.about_us_phone_number_text);
		aboutUs = (TextView) findViewById(R.id.aboutus);
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.about_us);
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void process() {
		title.setText(R.string.aboutus_tip);
		telNum = PrefHelper.getContactNum(this);
		// The stored value is compared as the literal text "null" in any letter case to detect
		// that no number is saved. In that case a placeholder is shown and the icon gets no click
		// listener, so onClick never sees that value.
		if (telNum.equalsIgnoreCase("null")) {
			phoneNumber.setText("暂无");
		} else {
			phoneNumber.setText(telNum);
			callPhone.setOnClickListener(this);
		}
		aboutUs.setText(PrefHelper.getAboutUsText(this));
	}


	@Override
	public void onClick(View v) {
		// keep only the digits of the stored number for the dial URI
		StringBuffer stringBuffer = new StringBuffer("tel:");
		// For example, "0755-1234 5678" becomes "tel:075512345678". ACTION_CALL places the call
		// directly instead of opening the dialer.
		for(int i = 0 ; i < telNum.length() ; i ++) {
			if(telNum.charAt(i) <= '9' && telNum.charAt(i) >= '0') {
				stringBuffer.append(telNum.charAt(i));
			}
		}
		Intent intent = new Intent("android.intent.action.CALL", Uri.parse(stringBuffer.toString()));
		startActivity(intent);

	}

}
