/*
 * Lists information items one server page at a time, optionally filtered by a category.
 * makeParameterXml stores the filter as XML in paramXML, and requestInfo posts it with the current
 * page number. TaskHandler either replaces the list (page 1) or appends to it, then advances
 * pages. An empty later page removes the loading footer and ends paging. The scroll listener asks
 * for the next page when the list rests at its end. The category button opens a wheel dialog, and
 * confirming a different category rebuilds the filter, restarts from page 1 and retitles the
 * screen from the first item returned.
 */
package cn.jalmetia.client7.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalmetia.client7.adapter.ArrayWheelAdapter;
import cn.jalmetia.client7.adapter.InfoAdapter;
import cn.jalmetia.client7.application.JalmetiaApplication;
import cn.jalmetia.client7.custom.OnWheelScrollListener;
import cn.jalmetia.client7.custom.WheelView;
import cn.jalmetia.client7.localbean.Paramater;
import cn.jalmetia.client7.simplebean.Category;
import cn.jalmetia.client7.simplebean.Information;
import cn.jalmetia.client7.simplebean.Response;
import cn.jalmetia.client7.utils.HttpTask;
import cn.jalmetia.client7.utils.LogZt;
import cn.jalmetia.client7_407.R;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class InformationLstActivity extends BaseActivity implements
		View.OnClickListener {

	private TaskHandler mHandler = new TaskHandler();

	private ListView infoLst;

	private View lvFooter;

	/**
	 * Cleared once a later page comes back empty. It gates both the footer and any further scroll
	 * loading until a new category is confirmed.
	 */
	private boolean isLoadMore;
	/** True while a page request is out, so a second idle at the footer asks for no page twice. */
	private boolean isLoading = false;

	/**
	 * These are written by onScroll and read when scrolling stops.
	 */
	private int lastVisiable;
	private int visibleCount;

	private View loadingView;

	private InfoAdapter adapter;

	/**
	 * This is the ListView's row count including the footer, not the server's total.
	 */
	private int totalCount;

	/**
	 * The next page to request. It starts at 1 and advances only after a non-empty page arrives.
	 */
	private int pages = 1;

	/**
	 * This is the list handed to the adapter. Later pages are appended to it and shown through
	 * notifyDataSetChanged.
	 */
	private ArrayList<Information> infos = new ArrayList<Information>();

	private ImageView noData;

	/**
	 * Reloaded from the application each time the category dialog opens.
	 */
	public ArrayList<Category> categories = new ArrayList<Category>();

	private String paramXML;

	private Button btnCat;

	private TextView title;

	private RelativeLayout progbar;

	public WheelView category;

	private boolean categoryScrolling = false;

	/**
	 * -1 means no category filter. While the dialog is open, this holds the wheel's current
	 * choice.
	 */
	private int categoryId = -1;

	/**
	 * The category of the last answered request. Confirming the same id again does nothing.
	 */
	private int preCategoryId = -1;

	/**
	 * Set while the category dialog is open, so a second tap opens no second dialog.
	 */
	private boolean categoryClick = false;

	/**
	 * Once set by a category change it stays true, so every later page also retitles the screen
	 * from its first item.
	 */
	private boolean reSetName;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.buy_supply);
		// The footer is inflated without a parent. loadingView is that same view, so it can be
		// removed and re-added later.
		lvFooter = this.getLayoutInflater().inflate(
				R.layout.history_message_lv_footer_loading, null);
		loadingView = lvFooter;
		isLoadMore = true;
	}
	
	@Override
	protected void findViewById() {
		infoLst = (ListView) findViewById(R.id.supply_list);
		btnCat = (Button) findViewById(R.id.title_bar_right);
		title = (TextView) findViewById(R.id.title_bar_text);
		progbar = (RelativeLayout)findViewById(R.id.progbar);
		noData = (ImageView) findViewById(R.id.no_data_supply);
		noData.setImageResource(R.drawable.no_data_info);
	}

	@Override
	protected void setListener() {
		btnCat.setOnClickListener(this);
		setLeftButtonListener(this);
	}

	@Override
	protected void process() {
		reSetName = false;
		String title = getIntent().getStringExtra("categoryName");
		LogZt.log("title="+title);
		setTitle(title);
		// A missing extra gives -1, which means all categories.
		categoryId = getIntent().getIntExtra("categoryId", -1);
		// paramXML must be built before requestInfo, because requestInfo sends it.
		makeParameterXml();
		requestInfo();
		setLeftButtonText(getString(R.string.go_home));
		btnCat.setText("分类");
		btnCat.setVisibility(View.VISIBLE);
		// The footer is added before any adapter is set, and the adapter is first set when page 1
		// arrives.
		infoLst.addFooterView(loadingView);
		infoLst.setOnCreateContextMenuListener(this);
		infoLst.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only once scrolling stops with the last visible row at the
				// adapter's end and the list taller than the screen. The footer row is why
				// lastVisiable, which counts it, can equal adapter.getCount(). There is no adapter
				// before the first rows arrive.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& adapter != null && lastVisiable == adapter.getCount()
						&& visibleCount < totalCount && isLoadMore && !isLoading) {
					requestInfo();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// For example, with the first visible row at 5 and 8 rows visible, the last
				// visible index is 12. Twelve items plus the footer give an adapter count of 12,
				// so the load condition holds.
				lastVisiable = firstVisibleItem + visibleItemCount - 1;
				visibleCount = visibleItemCount;
				totalCount = totalItemCount;
				// The footer shows only when the rows overflow the screen and more pages may still
				// come.
				if (visibleCount < totalCount && isLoadMore) {
					loadingView.setVisibility(View.VISIBLE);
				} else {
					loadingView.setVisibility(View.GONE);
				}
			}

		});
        
		infoLst.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The loading footer row comes after the last item: it opens nothing.
                if (position >= infos.size()) {
                    return;
                }
                Intent i = new Intent(InformationLstActivity.this, InfoDetailActivity.class);
                i.putExtra("infoId", infos.get(position).getId());
                String title = infos.get(position).getCategoryName();
                LogZt.log("categoryName="+title);
                i.putExtra("info_title", title);		
                InformationLstActivity.this.startActivity(i);
            }
        });
	}

	private void makeParameterXml() {
		ArrayList<Paramater> params = new ArrayList<Paramater>();
		// A negative id leaves the XML with no categoryId, so the request carries no filter.
		if (categoryId >= 0) {
			Paramater categoryIdPara = new Paramater("categoryId", categoryId
					+ "");
			params.add(categoryIdPara);
		}
		LogZt.log("categoryId="+categoryId);
		paramXML = buildXML("information", params);

	}

	private void requestInfo() {
		noData.setVisibility(View.GONE);
		// The full-screen progress overlay appears only for the first page. Later pages rely on
		// the footer row.
		if (pages == 1) {
			progbar.setVisibility(View.VISIBLE);
		}
		isLoading = true;
		// The page number goes in the query string and the filter in the posted XML. For example,
		// pages 3 gives "page=3".
		new HttpTask(buildUrl("/service/infrm/qinfrmlstp.xml", "page=" + pages),
				paramXML, mHandler,0).start();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.title_bar_left:
            finish();
			break;
		case R.id.title_bar_right:
			if (!categoryClick) {
				categoryClick = true;
				JalmetiaApplication application = (JalmetiaApplication) getApplication();
				categories = application.getCategories();
				ArrayList<String> tmpArray = new ArrayList<String>();
				// "全部" takes wheel index 0, so a wheel index i > 0 maps to categories.get(i - 1).
				// For example, index 2 gives the id of categories.get(1).
				tmpArray.add("全部");
				// The reset matches the wheel, which starts at item 0 below.
				categoryId = -1;
				for (Category c : categories) {
					tmpArray.add(c.getCatName());
				}
				Object[] array = tmpArray.toArray();
				LayoutInflater inflater = this.getLayoutInflater();
				View layout = inflater.inflate(R.layout.cities_layout,
						(ViewGroup) findViewById(R.id.dialog));
				category = (WheelView) layout.findViewById(R.id.city1);
				category.setViewAdapter(new ArrayWheelAdapter<Object>(this, array));
				category.setVisibleItems(5);

				category.addScrollingListener(new OnWheelScrollListener() {

					@Override
					public void onScrollingStarted(WheelView wheel) {
						categoryScrolling = true;

					}

					@Override
					public void onScrollingFinished(WheelView wheel) {
						categoryScrolling = false;
						if (category.getCurrentItem() == 0) {
							categoryId = -1;
						} else {
							categoryId = categories.get(
									category.getCurrentItem() - 1).getId();
						}
					}
				});
				category.setCurrentItem(0);
				new AlertDialog.Builder(this).setTitle("请选择类别")
						.setView(layout)
						.setPositiveButton("确定", new DialogOnClickListener())
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							// Cancelling clears the flag so the dialog can be opened again.
							@Override
							public void onCancel(DialogInterface dialog) {
								categoryClick = false;
							}
						})
						.show();
			}
			break;
		}
	}

	public class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String resource = (String) msg.obj;
			Serializer serializer = new Persister();
			int what = msg.what;
			// The flag is cleared before parsing, so a failed or unreadable reply does not block
			// later loads.
			isLoading = false;
			try {
				if(resource==null){
					progbar.setVisibility(View.GONE);
					showToast("网络状态不佳，请重试");
				}else{
				Response response = serializer.read(Response.class, resource);
				switch (what) {
				// Only what 0 is handled, and requestInfo always sends 0.
				case 0:
					ArrayList<Information> tmpInfo = response
							.getInformations();
					int total = response.getPage().getTotal();
					// A server total of 0 clears the list and shows the no-data image. A missing
					// page element throws, and the catch below handles it.
					if (total == 0) {
						infos.removeAll(infos);
						noData.setVisibility(View.VISIBLE);
					}
					ArrayList<Information> tmpLst = response.getInformations();
					if (tmpLst != null && tmpLst.size() > 0) {
						// Page 1 builds a new adapter over the list, both on first load and after
						// a category change.
						if (pages == 1) {
							infos.removeAll(infos);
							infos.addAll(tmpInfo);
							adapter = new InfoAdapter(InformationLstActivity.this);
							adapter.setData(infos);
							adapter.notifyDataSetChanged();
							infoLst.setAdapter(adapter);
						} else {
							infos.addAll(tmpInfo);
							adapter.notifyDataSetChanged();
						}
						pages++;
						if (reSetName) {
							String name = tmpLst.get(0).getCategoryName();
							LogZt.log("name="+name);
							title.setText(name);
						}
					} else {
						infos.remove(infos);
						if (adapter != null)
							adapter.notifyDataSetChanged();

						// An empty first page keeps the footer. An empty later page marks the end:
						// the footer is removed and paging stops.
						if (pages != 1) {
							loadingView.setVisibility(View.GONE);
							infoLst.removeFooterView(loadingView);
							isLoadMore = false;
						}
					}
					// This is recorded only after a reply is parsed.
					preCategoryId = categoryId;
					break;
				default:
					break;
				}
				progbar.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	private class DialogOnClickListener implements
			android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// A confirm tapped while the wheel is still
			// scrolling is ignored, because categoryId may not yet be final.
			if (which == DialogInterface.BUTTON_POSITIVE) {
				if (!categoryScrolling) {
					categoryClick = false;
					// categoryClick is already cleared above, so an early return here still lets
					// the dialog open again.
					if (preCategoryId == categoryId)
						return;
					makeParameterXml();
					pages = 1;
					// The footer is re-added only if the end of a previous category had removed
					// it.
					if (!isLoadMore) infoLst.addFooterView(loadingView);
					isLoadMore = true;
					requestInfo();
					// The reply is handled on this same main thread, so it cannot run before this
					// click handler returns and the flag is set.
					reSetName = true;
				}
			}
			// Also reached when the confirm came mid-scroll, which closes the dialog with no
			// change.
			categoryClick = false;
		}
	}
}
