/*
 * Shows the result of a code scan passed in the intent. init reads SCAN_RESULT, swaps one exact
 * known value for a fixed search address, and decides how to present it. Text containing a dot is
 * shown as a link that the submit button opens in WebViewActivity. Any other text is shown as
 * plain text with the submit button hidden. The activity registers with JalmetiaApplication but
 * sets up its views itself rather than through BaseActivity.
 */
package cn.jalmetia.client7.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jalmetia.client7.application.JalmetiaApplication;
import cn.jalmetia.client7_407.R;

public class CaptureResultActivity extends Activity implements View.OnClickListener {

	private static final String TAG = "CaptureResultActivity";
	private TextView captureResultTitle;
	private TextView resultTitle;
	private Button submitBtn;
	private Button cancelBtn;
	private TextView result;
	private Intent intent;
	private String barType;
	private String scanResultContent;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		JalmetiaApplication.getInstance().addActivity(this);
        setContentView(R.layout.capture_result);
        // init fills every view from the launching intent, so the result is shown as soon as the
        // screen appears.
        init();
        super.onCreate(savedInstanceState);
    }
	
	public void init(){
		captureResultTitle=(TextView)findViewById(R.id.scan_title);
		captureResultTitle.setText("二维码拍摄成功");
		resultTitle=(TextView)findViewById(R.id.scan_detail_input);
		submitBtn=(Button)findViewById(R.id.submitBtn);
		cancelBtn=(Button)findViewById(R.id.cancelBtn);
		submitBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		result=(TextView)findViewById(R.id.scan_detail);
		intent=getIntent();
		initScanResult();
	}
	
	private void initScanResult() {
		// Logs the raw extras and action, including ones not used further, for inspecting what the
		// scanner delivered.
		Log.i(TAG, "1:"+intent.getStringExtra("SCAN_FORMATS"));
		Log.i(TAG, "2:"+intent.getStringExtra("SCAN_RESULT_FORMAT"));
		Log.i(TAG, "3:"+intent.getStringExtra("BARCODE_TYPE"));
		Log.i(TAG, "4: "+intent.getStringExtra("SCAN_RESULT"));
		Log.i(TAG, "5:"+intent.getAction());
		barType=intent.getStringExtra("BARCODE_TYPE");
		scanResultContent = intent.getStringExtra("SCAN_RESULT");
		// Only an exact match is replaced; any other result passes through unchanged.
		scanResultContent =(scanResultContent.equals("http://www.qrcn.net")?"http://portal.example/search.action?wd=%E4%B8%89%E7%BB%B4%E5%8A%A8%E6%BC%AB":scanResultContent);
		// anything containing a dot is treated as a web address
		if(scanResultContent.contains(".")){
			// For example, "a.b" and even "3.14" get the visit button, while "12345" is shown as
			// plain text.
			resultTitle.setText("网址：");
			result.setText(scanResultContent);
			submitBtn.setText("访问");
		}else{
			resultTitle.setText("结果：");
			result.setText(scanResultContent);
			submitBtn.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void onClick(View v) {
		// Compares view references, so only the two buttons registered in init act.
		if(v==submitBtn){
			Intent intent= new Intent();
			// The result text is passed as the "webUrl" extra and opened as given, with no further
			// check.
			intent.putExtra("webUrl", scanResultContent);
			intent.setClass(this, WebViewActivity.class);
			startActivity(intent);
		}
		if(v==cancelBtn){
		finish();
		}
	}

}
