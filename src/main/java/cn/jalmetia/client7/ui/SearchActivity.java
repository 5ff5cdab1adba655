/*
 * Runs a paged keyword search and lists the results. A search starts from the button, from Enter
 * in the input field, or from a "search_content" extra at start-up. Each request posts an XML body
 * with the title and puts the page number in the URL. TaskHandler reads the XML reply into alist:
 * page 1 builds the adapter, and later pages are appended to it. The scroll listener asks for the
 * next page when scrolling stops at the loading footer. Tapping a row opens a detail screen chosen
 * by its content type, and Back asks whether to exit the app.
 */
package cn.jalmetia.client7.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;

import cn.jalmetia.client7.adapter.SearchListViewAdapter;
import cn.jalmetia.client7.application.JalmetiaApplication;
import cn.jalmetia.client7.localbean.Paramater;
import cn.jalmetia.client7.simplebean.Response;
import cn.jalmetia.client7.simplebean.Search;
import cn.jalmetia.client7.ui.main.Constants;
import cn.jalmetia.client7.utils.HttpTask;
import cn.jalmetia.client7_407.R;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class SearchActivity extends BaseActivity implements View.OnClickListener {
	private AutoCompleteTextView searchText;
	private ImageView searchBtn;
	private ListView listView;
	/**
	 * Next page to request, starting at 1. It is raised only after a page comes back with rows, so
	 * a failed or empty page is asked for again on the next try.
	 */
	private int pageNo = 1;
	/**
	 * Cleared when a later page comes back empty and the footer is removed. A new search sets it
	 * again and puts the footer back first.
	 */
	private boolean isLoadMore = true;
	/** True while a page request is out, so a second idle at the footer asks for no page twice. */
	private boolean isLoading = false;
	private View loadingView;
	private SearchListViewAdapter listAdapter;
	/**
	 * These three values come from the latest onScroll call, so onScrollStateChanged can test them
	 * once scrolling stops.
	 */
	private int lastVisiable;
	private int visibleCount;
	private int totalCount;
	private String title;
	/**
	 * All rows shown so far. The adapter is built over this same list, so later pages are added
	 * here and then announced with notifyDataSetChanged.
	 */
	private ArrayList<Search> alist = new ArrayList<Search>();
	/**
	 * Holds only the rows of the latest reply, and is null when the reply had none.
	 */
	private ArrayList<Search> tempAlist = new ArrayList<Search>();

	/**
	 * Left empty: onCreate sets the layout and finds the views itself.
	 */
	@Override
	protected void loadLayout() {
	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.search);
		setTitle(getString(R.string.block_name7));

		searchBtn = (ImageView) findViewById(R.id.search_btn);
		searchText = (AutoCompleteTextView) findViewById(R.id.auto_et_search);
		searchText.setHintTextColor(getResources().getColor(R.color.txt_color));
		listView = (ListView) findViewById(R.id.search_listview);
		loadingView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.history_message_lv_footer_loading, null);
		// The footer counts as one extra row after the results, which both the paging test and the
		// click guard below rely on.
		listView.addFooterView(loadingView);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {

				// With the footer present, the last visible index equals the adapter count only
				// when the footer itself is on screen. For example, with 10 rows plus the footer,
				// the last index is 10, which equals getCount() of 10. The next page is fetched
				// only once scrolling stops there, and only while more pages may exist, none is on
				// its way, and a search has brought rows.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& listAdapter != null && lastVisiable == listAdapter.getCount()
						&& visibleCount < totalCount && isLoadMore && !isLoading) {
					getData();

				}

			}

			@Override
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// Index of the last row on screen, footer included. For example, first 3 with 8
				// visible gives 3 + 8 - 1 = 10.
				lastVisiable = firstVisibleItem + visibleItemCount - 1;
				visibleCount = visibleItemCount;
				totalCount = totalItemCount;
				// The footer hides when every row already fits on screen or no page is left. For
				// example, 5 rows plus the footer give a total of 6, and with 6 visible it goes.
				if (visibleCount >= totalCount || !isLoadMore) {
					loadingView.setVisibility(View.GONE);
				} else {
					loadingView.setVisibility(View.VISIBLE);
				}
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The loading footer row comes after the last result: it opens nothing.
				if (position >= alist.size()) {
					return;
				}
				Search tempSearch = alist.get(position);
				// The content type arrives as text and must parse as an int. It picks the detail
				// screen, and any other type opens nothing.
				int type = Integer.parseInt(tempSearch.getContentType());
				switch(type) {
				case Constants.DATATYPE.DATATYPE_SUPPLY:
					Intent intent = new Intent(SearchActivity.this, SupplyBuyDetialActivity.class);
					intent.putExtra("id", tempSearch.getContentId()+"");
					// flag 0 opens the shared detail screen as a supply post and flag 1 as a buy
					// post. The id goes there as a string, but fairs and information get it as an
					// int.
					intent.putExtra("flag", 0);
					intent.putExtra("memberId", tempSearch.getUserId());
					startActivity(intent);
					break;
				case Constants.DATATYPE.DATATYPE_BUY:
					Intent buyIntent = new Intent(SearchActivity.this, SupplyBuyDetialActivity.class);
					buyIntent.putExtra("id", tempSearch.getContentId()+"");
					buyIntent.putExtra("flag", 1);
					buyIntent.putExtra("memberId", tempSearch.getUserId());
					startActivity(buyIntent);
					break;
				case Constants.DATATYPE.DATATYPE_FAIR:
					Intent fairIntent = new Intent(SearchActivity.this, FairDetailActivity.class);
					fairIntent.putExtra("fairId", Integer.parseInt(tempSearch.getContentId()));
					startActivity(fairIntent);
					break;
					
				case Constants.DATATYPE.DATATYPE_INFORMATION:
					Intent i = new Intent(SearchActivity.this, InfoDetailActivity.class);
					i.putExtra("infoId", Integer.parseInt(tempSearch.getContentId()));
					startActivity(i);
					break;
				default:
					break;
				}
			}
		});
		
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pageNo = 1;
				// A new search puts back the footer that the last empty page removed, then starts
				// again from page 1 with the old rows cleared.
				if (!isLoadMore) listView.addFooterView(loadingView);
				isLoadMore = true;
				alist.clear();
				getData();
			}
		});
		
		searchText.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {

				// Only the key release starts a search, so one press of Enter sends one request.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
					pageNo = 1;
					if (!isLoadMore) listView.addFooterView(loadingView);
					isLoadMore = true;
					alist.clear();
					getData();
				} else {
					// Other keys return false and go on to the text field as typing.
					return false;
				}
				return true;
			}
		});
		super.onCreate(savedInstanceState);
		
		// A query passed in by the caller runs at once. It sends the same request as getData, but
		// it takes the text from the extra, which also goes into the input field for the later pages.
		String search_content = getIntent().getStringExtra("search_content");
		if(search_content != null && search_content.length() > 0){
			searchText.setText(search_content);
			pageNo = 1;
			isLoadMore = true;
			alist.clear();

			if (pageNo == 1) {
				buildProgrssDialog("搜  索", "正在搜索请稍候...");
			}
			ArrayList<Paramater> params = new ArrayList<Paramater>();
			Paramater titlePara = new Paramater("title", search_content);
			params.add(titlePara);
			String paramXml = buildXML("search", params);
			isLoading = true;
			new HttpTask(
					buildUrl("/service/search/qsearchlstp.xml", null) + "&page="
							+ pageNo, paramXml, new TaskHandler(), 0)
					.start();
		}
	}

	@Override
	protected void process() {
	}

	@Override
	protected void setListener() {
		setLeftButtonListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	private void getData() {
		// The text is read again for every page, so later pages use whatever the field holds at
		// that moment.
		title = searchText.getText().toString().trim();

		// Only the first page shows the blocking progress dialog, while later pages rely on the
		// footer row.
		if (pageNo == 1) {
			buildProgrssDialog("搜  索", "正在搜索请稍候...");
		}
		ArrayList<Paramater> params = new ArrayList<Paramater>();
		Paramater titlePara = new Paramater("title", title);
		params.add(titlePara);
		String paramXml = buildXML("search", params);
		isLoading = true;
		new HttpTask(
				buildUrl("/service/search/qsearchlstp.xml", null) + "&page="
						+ pageNo, paramXml, new TaskHandler(), 0)
				.start();

	}

	@SuppressLint("HandlerLeak")
	class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cleared before anything else, so even a failed or unreadable reply lets the next
			// scroll try again.
			isLoading = false;
			try {

				String resource = (String) msg.obj;
				// A null reply means the request brought no text back, and pageNo stays as it was.
				if (resource == null) {
					progress.dismiss();
					showToast("网络状态不佳，请重试");
				} else {
					Serializer serializer = new Persister();
					Response response = serializer.read(Response.class, resource);
					tempAlist = response.getSearchs();
					// On page 1 an empty reply clears the adapter, so rows from an earlier search
					// no longer show.
					if (pageNo == 1) {
						if (tempAlist == null) {
							showToast("对不起，没找到您想要的内容");
							listView.setAdapter(null);
						} else {
							alist.addAll(tempAlist);
							listAdapter = new SearchListViewAdapter(
									SearchActivity.this, alist);
							listView.setAdapter(listAdapter);
							pageNo++;
						}
					} else {
						// An empty later page means the results have run out: the footer is
						// removed and isLoadMore is cleared, which stops the scroll listener from
						// loading more.
						if (tempAlist == null) {
							showToast("没有更多的数据了");
							loadingView.setVisibility(View.GONE);
							listView.removeFooterView(loadingView);
							isLoadMore = false;
						} else {
							alist.addAll(tempAlist);
							listAdapter.notifyDataSetChanged();
							pageNo++;
						}
					}

				}

				progress.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Confirming this dialog ends the whole application through JalmetiaApplication, not just this
	 * screen.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);
		builder.setMessage("确认退出吗？");
		builder.setTitle("退出提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				JalmetiaApplication.getInstance().exit();
			}
		});
		builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press shows the exit dialog and consumes the key, so the main tab screen
		// does not go back too. Held-key repeats are ignored.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {

			dialog();
			return true;
		}
		// Returning false leaves every other key to the default handling.
		return false;
	}

}
