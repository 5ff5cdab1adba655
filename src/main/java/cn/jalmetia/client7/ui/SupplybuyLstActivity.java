/*
 * Shows a paged list of buy or supply entries fetched from the server, chosen by the "datetype"
 * intent extra, and lets the user filter it by area (province and city wheels) or by industry
 * category. process() builds the XML filter and starts the first request. Each HttpTask result
 * comes back through TaskHandler, which fills or extends the shared supplys list and advances
 * pages. Scrolling to the footer asks for the next page while isLoadMore is true and isLoading is
 * false. A dialog's OK button rebuilds the filter and restarts from page 1 only when an id differs
 * from the filter last loaded, which the pre* fields hold.
 */
package cn.jalmetia.client7.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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
import cn.jalmetia.client7.adapter.MySupplyAdapter;
import cn.jalmetia.client7.application.JalmetiaApplication;
import cn.jalmetia.client7.custom.OnWheelChangedListener;
import cn.jalmetia.client7.custom.OnWheelScrollListener;
import cn.jalmetia.client7.custom.WheelView;
import cn.jalmetia.client7.localbean.Paramater;
import cn.jalmetia.client7.simplebean.BuySupply;
import cn.jalmetia.client7.simplebean.Industry;
import cn.jalmetia.client7.simplebean.Response;
import cn.jalmetia.client7.utils.HttpTask;
import cn.jalmetia.client7.utils.SharedPrefHelper;
import cn.jalmetia.client7_407.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class SupplybuyLstActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView supplyBuyList;
	private Button btnCat, btnArea;
	private Context mContext;
	private ArrayList<BuySupply> supplys = new ArrayList<BuySupply>();
	private MySupplyAdapter adapter;
	/**
	 * Maps a province name to its list of city names; filled from the application when the area
	 * dialog opens and read by the city wheel.
	 */
	private HashMap<String, ArrayList<String>> data = new HashMap<String, ArrayList<String>>();
	public WheelView category;
	private WheelView city, pro;
	private ArrayList<Industry> industries;
	private ArrayList<String> pros = new ArrayList<String>();
	/**
	 * Maps province and city names to the ids sent as provinceId and areaId.
	 */
	private HashMap<String, Integer> proCityBean = new HashMap<String, Integer>();
	private View lvFooter;
	private RelativeLayout progbar;
	private View loadingView;
	/**
	 * Copied from each onScroll call so onScrollStateChanged, which gets no positions of its own,
	 * can tell whether the footer is on screen.
	 */
	private int lastVisiable, totalCount, visibleCount;
	private SharedPrefHelper sp;
	private String paramXML;
	private TextView title;
	private int total;
	private ImageView noData;
	/**
	 * Handed to every HttpTask with what 0; responses are parsed in TaskHandler.handleMessage.
	 */
	private Handler mHandler = new TaskHandler();
	// 1=>求购 0=>供货
	private int dateType;
	// 下一次请求的页码
	private int pages = 1;
	// 是否需要再加载数据
	private boolean isLoadMore = true;
	// 是否有一页正在请求中（不重复请求同一页）
	private boolean isLoading = false;
	// 参数
	private int areaId = -1;
	/**
	 * Each pre* id holds the filter of the last loaded response; -1 means no filter, so that id is
	 * left out of the XML.
	 */
	private int preAreaId = -1;
	private int provinceId = -1;
	private int preProvinceId = -1;
	private int categoryId = -1;
	private int preCategoryId = -1;

	/**
	 * True while a wheel is still moving; change listeners then skip updates, and the OK button
	 * does nothing.
	 */
	private boolean proScrolling = false;
	private boolean cityScrolling = false;
	/**
	 * Current province and city names, used as keys into data and proCityBean.
	 */
	private String curCityName = "全部";
	private String curProName = "全部";

	private boolean categoryClick = false;
	
	@Override
	protected void findViewById() {
		supplyBuyList = ((ListView) findViewById(R.id.supply_list));
		btnCat = (Button) findViewById(R.id.title_bar_right1);
		btnArea = (Button) findViewById(R.id.title_bar_right);
		title = (TextView) findViewById(R.id.title_bar_text);
		progbar = (RelativeLayout) findViewById(R.id.progbar);
		noData = (ImageView) findViewById(R.id.no_data_supply);
	}

	@Override
	protected void loadLayout() {
		// Inflated once and reused: the same footer view is added to and removed from the list as
		// paging ends and restarts.
		setContentView(R.layout.buy_supply);
		lvFooter = getLayoutInflater().inflate(
				R.layout.history_message_lv_footer_loading, null);
		loadingView = lvFooter;

	}

	@Override
	protected void process() {
		mContext = this;
		btnCat.setText("分类");
		btnCat.setVisibility(View.VISIBLE);
		btnArea.setText("地区");
		btnArea.setVisibility(View.VISIBLE);
		setLeftButtonText(getString(R.string.go_home));
		// A missing extra gives -1, which falls into the supply branch.
		dateType = this.getIntent().getIntExtra("datetype", -1);
		if (dateType == 1) { //求购
			setTitle(getString(R.string.block_name3));
			noData.setImageResource(R.drawable.no_data_buy);
		} else {  //供货
			setTitle(getString(R.string.block_name2));
			noData.setImageResource(R.drawable.no_data_supply);
		}
		// Must run before workThread, which posts the paramXML built here.
		makeParameterXml();
		workThread();
		supplyBuyList.addFooterView(loadingView);
		supplyBuyList.setOnCreateContextMenuListener(this);
		supplyBuyList.setOnItemClickListener(this);
		supplyBuyList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Loads the next page only when scrolling stops with the footer visible and more
				// rows exist than fit on screen, while isLoadMore is still true; not before the first
				// rows came, nor while a page is on its way.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& adapter != null && lastVisiable == adapter.getCount()) {
					if (visibleCount < totalCount) {
						if (isLoadMore && !isLoading) {
							workThread();
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Index of the last visible row, footer included. With 7 items plus the footer,
				// firstVisibleItem 0 and 8 visible rows give 7, equal to adapter.getCount(), so
				// the footer is showing.
				lastVisiable = firstVisibleItem + visibleItemCount - 1;
				visibleCount = visibleItemCount;
				totalCount = totalItemCount;
				// The footer shows only when the list overflows the screen and more pages may
				// still exist.
				if (visibleCount < totalCount && isLoadMore) {
					loadingView.setVisibility(View.VISIBLE);
				} else {
					loadingView.setVisibility(View.GONE);
				}
			}
		});
		supplyBuyList.setOnItemClickListener(this);
	}

	/**
	 * 开启线程向服务器提交请求
	 */
	private void workThread() {
		noData.setVisibility(View.GONE);
		// The page number travels in the query string; the filters travel in the posted XML.
		String params = "page=" + pages;
		// Only the first page shows the full-screen progress bar; later pages rely on the footer.
		if(pages==1){
			progbar.setVisibility(View.VISIBLE);
		}
		// Keeps the scroll listener from asking for the same page again until TaskHandler clears
		// it.
		isLoading = true;
		new HttpTask(buildUrl("/service/buysup/qbuysuplstp.xml", params),
				paramXML, mHandler, 0).start();
	}

	/**
	 * 拼接xml
	 */
	private void makeParameterXml() {
		ArrayList<Paramater> params = new ArrayList<Paramater>();
		// dateType is always sent; the other ids only when >= 0, so -1 stands for "all".
		Paramater p = new Paramater("dateType", dateType + "");
		params.add(p);
		if (areaId >= 0) {
			p = new Paramater("areaId", areaId + "");
			params.add(p);
		}
		if (provinceId >= 0) {
			p = new Paramater("provinceId", provinceId + "");
			params.add(p);
		}
		if (categoryId >= 0) {
			p = new Paramater("categoryIds", categoryId + "");
			params.add(p);
		}
		paramXML = buildXML("buysupply", params);
		System.out.println(paramXML);
	}

	@Override
	protected void setListener() {
		btnCat.setOnClickListener(this);
		btnArea.setOnClickListener(this);
		setLeftButtonListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		JalmetiaApplication application = ((JalmetiaApplication) getApplication());
		switch (id) {
		// 返回
		case R.id.title_bar_left:
			finish();
			break;
		case R.id.title_bar_right:
			categoryClick = true;
			// pros is emptied before the refill so reopening the dialog does not duplicate
			// provinces; data and proCityBean use putAll, so repeated keys are overwritten.
			pros.removeAll(pros);
			data.putAll(application.getData());
			Log.i("data", "================");
			logMap(application.getData());
			pros.addAll(application.getPros());
			Log.i("zt", "pros");
			for (String s : application.getPros()) {
				Log.i("zt", s);
			}
			proCityBean.putAll(application.getProCityBean());
			Log.i("zt", "procitybean");
			Iterator<Map.Entry<String, Integer>> it = application
					.getProCityBean().entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Integer> entry = it.next();
				Log.i("zt",
						"key=" + entry.getKey() + ",value=" + entry.getValue());
			}

			LayoutInflater inflater = getLayoutInflater();
			final View layout = inflater.inflate(R.layout.cities_layout,
					(ViewGroup) findViewById(R.id.dialog));
			// city1 lists provinces and city2 the cities of the selected province.
			pro = (WheelView) layout.findViewById(R.id.city1);
			city = (WheelView) layout.findViewById(R.id.city2);
			city.setVisibility(View.VISIBLE);
			// 添加监听
			city.addScrollingListener(new OnWheelScrollListener() {
				@Override
				public void onScrollingStarted(WheelView wheel) {
					cityScrolling = true;
					pro.setEnabled(false);

				}

				@Override
				public void onScrollingFinished(WheelView wheel) {
					cityScrolling = false;
					pro.setEnabled(true);
					
					curCityName = data.get(curProName).get(city
							.getCurrentItem());
					areaId = proCityBean.get(curCityName);
				}
			});
			// Changes during a drag are ignored here and settled in onScrollingFinished; other
			// changes update the city and areaId at once.
			city.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					if (!cityScrolling) {
						curCityName = data.get(curProName).get(city
								.getCurrentItem());
						areaId = proCityBean.get(curCityName);
					}
				}
			});
			int tmpLength = pros.size();

			pro.setViewAdapter(new ArrayWheelAdapter<Object>(mContext, pros
					.toArray()));
			pro.setVisibleItems(5);
			pro.addScrollingListener(new OnWheelScrollListener() {
				@Override
				public void onScrollingStarted(WheelView wheel) {
					proScrolling = true;
					city.setEnabled(false);
				}

				@Override
				public void onScrollingFinished(WheelView wheel) {
					proScrolling = false;
					city.setEnabled(true);
					// Rebuilds the city wheel from the selected province's list, reads province
					// and city ids, then resets the city wheel to its first entry.
					city.setViewAdapter(new ArrayWheelAdapter<Object>(
							mContext, data.get(pros.get(pro.getCurrentItem()))
									.toArray()));
					
					curProName = pros.get(pro.getCurrentItem());
					provinceId = proCityBean.get(curProName);
					curCityName = data.get(curProName).get(city.getCurrentItem());
					areaId = proCityBean.get(curCityName);
					city.setCurrentItem(0);
				}
			});
			pro.addChangingListener(new OnWheelChangedListener() {

				@Override
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					if (!proScrolling) {
						city.setViewAdapter(new ArrayWheelAdapter<Object>(
								SupplybuyLstActivity.this, data.get(
										pros.get(pro.getCurrentItem()))
										.toArray()));
						
						curProName = pros.get(pro.getCurrentItem());
						provinceId = proCityBean.get(curProName);
						curCityName = data.get(curProName).get(city.getCurrentItem());
						areaId = proCityBean.get(curCityName);
						city.setCurrentItem(0);
					}
				}
			});
			// Starts on the first province and fills the city wheel with that province's cities.
			pro.setCurrentItem(0);

			city.setViewAdapter(new ArrayWheelAdapter<Object>(mContext, data
					.get(pros.get(pro.getCurrentItem())).toArray()));
			city.setVisibleItems(5);
			city.setCurrentItem(0);

			// Reset after the wheels are set up, so until the user moves a wheel, OK sends no area
			// filter.
			provinceId = -1;
			areaId = -1;
			
			new AlertDialog.Builder(mContext).setTitle("请选择类别").setView(
					layout).setPositiveButton("确定",
					new SupplybuyLstActivity.DialogOnClickListener()).show();
			break;
		case R.id.title_bar_right1:

			categoryClick = true;
			
			industries = application.getIndustries();
			Log.i("zt", "industries.length=" + industries.size());
			// Index 0 is "全部" and index i+1 is industry i, which is why the wheel position is
			// reduced by one below.
			ArrayList<String> tmp = new ArrayList<String>();
			tmp.add("全部");
			// Reset on opening, so OK without moving the wheel clears the category filter.
			categoryId = -1;
			for (Industry i : industries) {
				tmp.add(i.getCategory());
			}
			Object[] tmpInds = tmp.toArray();
			LayoutInflater inflater1 = getLayoutInflater();
			final View layout1 = inflater1.inflate(R.layout.cities_layout,
					(ViewGroup) findViewById(R.id.dialog));
			category = (WheelView) layout1.findViewById(R.id.city1);
			category.setViewAdapter(new ArrayWheelAdapter<Object>(mContext,
					tmpInds));
			category.addScrollingListener(new OnWheelScrollListener() {
				@Override
				public void onScrollingStarted(WheelView wheel) {
					// Reuses cityScrolling so the OK button is ignored while the category wheel is
					// still moving.
					cityScrolling = true;
				}

				@Override
				public void onScrollingFinished(WheelView wheel) {
					cityScrolling = false;
					// For example, wheel item 3 gives industries.get(2).getId(); item 0 means no
					// category filter.
					if (category.getCurrentItem() == 0) {
						// 全部
						categoryId = -1;
					} else {
						// 具体行业
						categoryId = industries
								.get(category.getCurrentItem() - 1).getId();
					}
				}
			});
			category.setCurrentItem(0);
			new AlertDialog.Builder(mContext).setTitle("请选择类别").setView(layout1)
					.setPositiveButton("确定",
							new SupplybuyLstActivity.DialogOnClickListener())
					.show();
			break;
		default:
			break;
		}
	}

	/**
	 * 输出hashmap内容
	 */
	public void logMap(HashMap<String, ArrayList<String>> map) {
		// Logs each key, then each of its values, under the "zt" tag.
		Iterator<Map.Entry<String, ArrayList<String>>> it = map.entrySet()
				.iterator();
		while (it.hasNext()) {
			Map.Entry<String, ArrayList<String>> entry = it.next();
			Log.i("zt", "key=" + entry.getKey());
			for (String s : entry.getValue()) {
				Log.i("zt", "value=" + s);
			}
		}
	}

	// 点击某个item
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The loading footer row comes after the last item: it opens nothing.
		if (position >= supplys.size()) {
			return;
		}
		BuySupply bs = supplys.get(position);
		Intent intent = new Intent(this, SupplyBuyDetialActivity.class);
		intent.putExtra("id", bs.getId());
		// The entry's dateType string is trimmed and parsed; a non-numeric value throws
		// NumberFormatException here.
		intent.putExtra("flag", Integer.parseInt(bs.getDateType().trim()));
		intent.putExtra("memberId", bs.getMemberId());
		startActivity(intent);
	}

	private class DialogOnClickListener implements
			DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				// The ids are only settled when a scroll ends, so OK does nothing while a wheel
				// still moves.
				if (!proScrolling && !cityScrolling) {
					// Reloads only if an id differs from the last loaded filter; choosing the same
					// category again sends nothing.
					if (preAreaId != areaId || preCategoryId != categoryId || preProvinceId!=provinceId) {
						makeParameterXml();
						pages = 1;
						// The footer is re-added only if it was removed when the previous paging
						// reached its end.
						if (!isLoadMore) supplyBuyList.addFooterView(loadingView);
						isLoadMore = true;
						workThread();
						categoryClick = false;
					}
				}
			}
		}
	}

	/**
	 * handler类，接收子线程消息用
	 */
	public class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String rs = (String) msg.obj;
			Serializer serializer = new Persister();
			int what = msg.what;
			// Cleared before parsing, so a failed or null result still lets scrolling try again.
			isLoading = false;
			try {
				// A null body is treated as a network failure: the spinner hides and a toast asks
				// the user to retry.
				if (rs == null) {
					progbar.setVisibility(View.GONE);
					showToast("网络状态不佳，请重试");
				} else {
					Response response = serializer.read(Response.class, rs);
					switch (what) {
					case 0:
						total = response.getPage().getTotal();
						// A total of 0 empties the list and shows the no-data image.
						if (total == 0) {
							supplys.removeAll(supplys);
							noData.setVisibility(View.VISIBLE);
						}
						ArrayList<BuySupply> tmpLst = response
								.getBuysupplys();
						if (tmpLst != null && tmpLst.size() > 0) {
							// Page 1 replaces the list and sets a new adapter; later pages append
							// and notify the existing one.
							if (pages == 1) {
								supplys.removeAll(supplys);
								supplys.addAll(tmpLst);
								adapter = new MySupplyAdapter(mContext);
								adapter.setData(supplys);
								adapter.setDataType(dateType);
								supplyBuyList.setAdapter(adapter);
							} else {
								supplys.addAll(tmpLst);
								adapter.notifyDataSetChanged();
							}
							// pages only advances when a page brought rows, so the same page is
							// asked for again after an empty reply.
							pages++;

						} else {
							supplys.remove(supplys);
							if (adapter != null)
								adapter.notifyDataSetChanged();
							// An empty reply past page 1 marks the end: the footer is removed and
							// isLoadMore turns false. An empty first page leaves the paging state
							// as it was.
							if (pages != 1) {
								loadingView.setVisibility(View.GONE);
								supplyBuyList.removeFooterView(loadingView);
								isLoadMore = false;
							}
						}
						// Recorded only after a parsed response, so the dialog compares against
						// the filter actually loaded.
						preAreaId = areaId;
						preProvinceId = provinceId;
						preCategoryId = categoryId;
						progbar.setVisibility(View.GONE);
					default:
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				progbar.setVisibility(View.GONE);
			}
		}
	}

}
