/*
 * Stand-in for the JPush SDK: InstrumentedActivity, a plain Activity base.
 */
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
