/*
 * Template for the app's screens. onCreate registers the activity with JalmetiaApplication, runs
 * loadLayout, and binds the title bar. It then calls findViewById, setListener and process in that
 * fixed order and finally shows a toast when no network is connected. The remaining helpers wrap
 * JalmetiaUtils for URL and XML building and look up the title-bar views again on each call.
 */
package cn.jalmetia.client7.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.client7.application.JalmetiaApplication;
import cn.jalmetia.client7.localbean.Paramater;
import cn.jalmetia.client7.utils.JalmetiaUtils;
import cn.jalmetia.client7_407.R;

import java.io.Serializable;
import java.util.ArrayList;

public abstract class BaseActivity extends Activity implements Serializable {
	private Button leftButton;
	private Button rightButton;
	private TextView title;
	public ProgressDialog progress;

	/**
	 * Default action for the title bar's left button: opens MainTabActivity with toFlag 0 and
	 * closes this screen. Subclasses override it with setLeftButtonListener.
	 */
	View.OnClickListener mOnclickListener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(BaseActivity.this, MainTabActivity.class);
			intent.putExtra("toFlag", 0);
			startActivity(intent);
			finish();
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		JalmetiaApplication.getInstance().addActivity(this);
		// loadLayout must call setContentView before the title-bar lookups below. Every layout
		// used here needs a title_bar_left button, because a listener is set on it
		// unconditionally.
		loadLayout();
		leftButton = (Button)findViewById(R.id.title_bar_left);
		rightButton = (Button) findViewById(R.id.title_bar_right);
		leftButton.setOnClickListener(mOnclickListener);
		title = (TextView) findViewById(R.id.title_bar_text);
		findViewById();
		setListener();
		// process runs before the network check, so requests it starts are already under way when
		// the "no network" toast appears.
		process();
		if (!JalmetiaUtils.isNetworkConnected(this)) {
			showToast("暂无网络");
		}

	}

	protected abstract void loadLayout();


	protected abstract void findViewById();

	protected abstract void setListener();

	protected abstract void process();

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
	public String buildXML(String url, ArrayList<Paramater> paraList) {
		JalmetiaUtils utils = JalmetiaUtils.getInstance(this);
		return utils.buildXML(url, paraList);
	}
	public void buildProgrssDialog(String title, String message) {
		// The dialog is kept in the public progress field so the caller can dismiss it later.
		progress = ProgressDialog.show(this, title, message);
	}
	public String buildUrl(String url,String params){
		return JalmetiaUtils.getInstance(this).buildUrl(url, params);
	}

	/**
	 * Only makes the left button visible; its label stays as the layout defines it.
	 */
	public void setLeftButtonText(String buttonText) {
		leftButton = (Button) findViewById(R.id.title_bar_left);
		leftButton.setVisibility(View.VISIBLE);
	}

	public void setRightButtonText(String buttonText) {
		rightButton = (Button) findViewById(R.id.title_bar_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(buttonText);
 	}

	public void setTitle(String titles) {
		title = (TextView) findViewById(R.id.title_bar_text);
		title.setText(titles);
	}

	public void setLeftButtonBackground(int drawable_id) {
		leftButton = (Button) findViewById(R.id.title_bar_left);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setBackgroundResource(drawable_id);
	}
	public void setRightButtonBackground(int drawable_id) {
	
		rightButton = (Button) findViewById(R.id.title_bar_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(drawable_id);
	}

	/**
	 * Replaces the default listener that opens MainTabActivity.
	 */
	public void setLeftButtonListener(View.OnClickListener mOnclickListener) {
		leftButton = (Button) findViewById(R.id.title_bar_left);
		leftButton.setOnClickListener(mOnclickListener);
	}
	public void setRightButtonListener(View.OnClickListener mOnclickListener){
		rightButton = (Button) findViewById(R.id.title_bar_right);
		rightButton.setOnClickListener(mOnclickListener);
	}

	public void shareAction(String resultsh) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		shareIntent.putExtra(Intent.EXTRA_TEXT, resultsh);
		// The system chooser is titled with this activity's title. The shared text goes in
		// EXTRA_TEXT with a fixed subject.
		startActivity(Intent.createChooser(shareIntent, getTitle()));
	}

}
