/*
 * Stand-in for the JPush SDK: InstrumentedActivity, a plain Activity base that reports resume and
 * pause to the (stand-in) JPushInterface.
 */
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		JPushInterface.onPause(this);
		super.onPause();
	}
}
