/*
 * Offers a keyword search with two modes, each of which opens WebViewActivity. The isService flag
 * is the shared state: the two mode labels set it and relabel the search button, and the search
 * listener reads it to decide what the intent carries. In direct mode the intent carries a
 * ready-made page address; in the other mode it carries the keyword and a search type. The left
 * title button finishes the activity.
 */
package cn.jalmetia.client7.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalmetia.client7.ui.main.Constants;
import cn.jalmetia.client7_407.R;

public class JalmetiaServiceActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView serviceBtn;
	private TextView dinggaoBtn;
	private EditText keywordEt;
	private RelativeLayout searchBtn;
	/**
	 * Starts true, so a search made before tapping either label takes the direct-address path.
	 */
	private boolean isService = true;
	private TextView searchText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.jalmetia_service);
		setTitle(this.getString(R.string.block_name10));
		serviceBtn = (TextView) this
				.findViewById(R.id.jalmetia_service_service_text);
		dinggaoBtn = (TextView) this
				.findViewById(R.id.jalmetia_service_dinggao_text);
		keywordEt = (EditText) this.findViewById(R.id.jalmetia_service_et);
		searchBtn = (RelativeLayout) this
				.findViewById(R.id.jalmetia_service_search_btn);
		searchText = (TextView) this
				.findViewById(R.id.jalmetia_service_search_text);
		searchText.setHintTextColor(this.getResources().getColor(
				R.color.txt_color));
		searchBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				String keyword = keywordEt.getText().toString();
				// Only an exactly empty string is rejected; the text is not trimmed, so spaces
				// alone pass through to a search.
				if ("".equals(keyword)) {
					showToast("关键词不能为空");
				} else {
					if (isService) {
						Intent intent = new Intent(JalmetiaServiceActivity.this,
								WebViewActivity.class);
						// Direct mode sends URL_ACCESS with the full page address, built by
						// concatenating the keyword after the query string.
						intent.putExtra("access_type", Constants.URL_ACCESS);
						intent.putExtra("webUrl",
								"http://wap.portal.example/search.action?wd="
										+ keyword);
						startActivity(intent);
					}else{
						Intent intent = new Intent(JalmetiaServiceActivity.this,
								WebViewActivity.class);
						// The other mode passes the keyword and search type as separate extras
						// under KEYWORD_ACCESS instead of a finished address.
						intent.putExtra("access_type", Constants.KEYWORD_ACCESS);
						intent.putExtra("searchType", "baidu");
						intent.putExtra("searchkey", keyword);
						startActivity(intent);
					}
				}
			}
		});
		serviceBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				isService = true;
				searchText.setText("直  达");
			}
		});
		dinggaoBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				isService = false;
				searchText.setText("顶  告");
			}
		});
		super.onCreate(savedInstanceState);
	}


	protected void findViewById() {

	}


	protected void loadLayout() {

	}


	protected void process() {

	}


	protected void setListener() {
		// Routes only the left title button to onClick below; the other buttons have their own
		// anonymous listeners.
		this.setLeftButtonListener(this);
	}


	public void onClick(View v) {
		finish();
	}

}
