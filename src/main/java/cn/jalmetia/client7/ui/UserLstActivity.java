/*
 * Shows a paged list of users fetched from the server, filtered by province, area and industry
 * that the user picks on wheel dialogs. process() copies the region tables from the application,
 * builds the filter XML and asks for page 1. TaskHandler parses each reply, keeps only users with
 * a non-blank company name, and either replaces or extends the shared users list before advancing
 * pages. The scroll listener asks for the next page when the list comes to rest on its footer.
 * Confirming a dialog rebuilds the filter and restarts from page 1, but only if the chosen ids
 * differ from those of the last parsed reply.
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
import cn.jalmetia.client7.adapter.UserAdapter;
import cn.jalmetia.client7.application.JalmetiaApplication;
import cn.jalmetia.client7.custom.OnWheelChangedListener;
import cn.jalmetia.client7.custom.OnWheelScrollListener;
import cn.jalmetia.client7.custom.WheelView;
import cn.jalmetia.client7.localbean.Paramater;
import cn.jalmetia.client7.simplebean.Industry;
import cn.jalmetia.client7.simplebean.Response;
import cn.jalmetia.client7.simplebean.User;
import cn.jalmetia.client7.utils.HttpTask;
import cn.jalmetia.client7_407.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class UserLstActivity extends BaseActivity implements View.OnClickListener {
	private TextView title;
	private ListView userLst;
	public WheelView category;// 行业的 wheel
	private WheelView city; // 第二级 wheel
	private WheelView pro; // 省级 wheel
	private Button btnCat, btnArea;
	private TaskHandler mHandler = new TaskHandler();
	private RelativeLayout progbar;
	/**
	 * Next page to ask for; 1 means the reply replaces the list and the progress bar is shown. It
	 * grows only when a reply holds at least one named user, and a confirmed dialog resets it to
	 * 1.
	 */
	private int pages = 1;
	private UserAdapter adapter;
	private int totalCount; // 总数量

	private ArrayList<User> users = new ArrayList<User>();// 请求到的用户数据
	/**
	 * Set by onScroll: row index of the last visible row (the footer counts), the number of
	 * visible rows, and the row total including the footer.
	 */
	private int lastVisiable;
	private int visibleCount;
	/**
	 * Cleared once a later page comes back empty, when the footer is also removed; the scroll
	 * listener then stops paging until a confirmed dialog sets it again.
	 */
	private boolean isLoadMore = true;
	/** True while a page request is out, so a second idle at the footer asks for no page twice. */
	private boolean isLoading = false;

	private String paramXML;// 拼接好的参数

	private int areaId = -1; // 地区id
	/**
	 * Each pre* value holds the id sent with the last parsed reply, and -1 means no filter. The
	 * dialog compares against them so that confirming an unchanged choice sends nothing.
	 */
	private int preAreaId = -1;
	private int provinceId = -1;
	private int preProvinceId = -1;

	private int categoryId = -1;
	private int preCategoryId = -1;

	private boolean proScrolling = false; // 省份wheel 是否 正在滚动
	private boolean cityScrolling = false;// 市wheel 是否 正在滚动

	/**
	 * Current wheel choices, used as keys into data and proCityBean to look up ids.
	 */
	private String curCityName = "全部";
	private String curProName = "全部";

	private JalmetiaApplication application;

	private View loadingView;
	private View lvFooter;

	private ImageView noData;

	private ArrayList<Industry> industries = new ArrayList<Industry>();
	/**
	 * Province name to the list of its city names; pros gives the province order and proCityBean
	 * maps both province and city names to ids.
	 */
	private HashMap<String, ArrayList<String>> data = new HashMap<String, ArrayList<String>>();

	private ArrayList<String> pros = new ArrayList<String>();
	private HashMap<String, Integer> proCityBean = new HashMap<String, Integer>();

	private boolean categoryClick = false;

	@Override
	protected void loadLayout() {
		LayoutInflater inflater = getLayoutInflater();
		setContentView(R.layout.buy_supply);
		// The footer is inflated with no parent; loadingView is the same view, added to and
		// removed from the list as paging starts and ends.
		lvFooter = inflater.inflate(R.layout.history_message_lv_footer_loading,
				null);
		loadingView = lvFooter;
	}

	@Override
	protected void findViewById() {
		userLst = (ListView) findViewById(R.id.supply_list);
		// 行业
		btnCat = (Button) findViewById(R.id.title_bar_right1);
		// 地区
		btnArea = (Button) findViewById(R.id.title_bar_right);
		title = (TextView) findViewById(R.id.title_bar_text);

		progbar = (RelativeLayout) findViewById(R.id.progbar);
		noData = (ImageView) findViewById(R.id.no_data_supply);
	}

	@Override
	protected void setListener() {
		btnCat.setOnClickListener(this);
		btnArea.setOnClickListener(this);
		setLeftButtonListener(this);
	}

	@Override
	protected void process() {
		application = (JalmetiaApplication) getApplication();

		btnCat.setText("分类");
		btnCat.setVisibility(View.VISIBLE);
		btnArea.setText("地区");
		btnArea.setVisibility(View.VISIBLE);

		// Cleared first so that running process() again does not list provinces twice.
		pros.removeAll(pros);
		data.putAll(application.getData());
		pros.addAll(application.getPros());
		proCityBean.putAll(application.getProCityBean());

		setTitle(getString(R.string.block_name4));
		// The filter XML must exist before the first request, since requestUsers sends paramXML as
		// it stands.
		makeParameterXml();
		requestUsers();

		setLeftButtonText(getString(R.string.go_home));

		// The footer goes on before the handler first calls setAdapter.
		userLst.addFooterView(loadingView);
		userLst.setOnCreateContextMenuListener(this);

		userLst.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 滚动停在列表末尾时加载下一页
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& adapter != null && lastVisiable == adapter.getCount()
						&& visibleCount < totalCount && isLoadMore && !isLoading) {
					requestUsers();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: first visible row 4 and 7 visible rows give 4 + 7 - 1 = 10.
				lastVisiable = firstVisibleItem + visibleItemCount - 1;
				visibleCount = visibleItemCount;
				totalCount = totalItemCount;
				if (visibleCount < totalCount && isLoadMore) {
					loadingView.setVisibility(View.VISIBLE);
				} else {
					loadingView.setVisibility(View.GONE);
				}
			}
		});

		userLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes the users list directly, in the same order as the adapter's
				// rows; the loading footer row after them opens nothing.
				if (position >= users.size()) {
					return;
				}
				Intent i = new Intent(UserLstActivity.this,
						UserDetailActivity.class);
				i.putExtra("userID", users.get(position).getId());
				i.putExtra("proArea", users.get(position).getProvinceName()
						+ " " + users.get(position).getAreaName());
				startActivity(i);
			}
		});
	}

	/**
	 * Only ids of 0 or more go into the filter, so -1 drops that filter; the industry id is sent
	 * under the name hyType.
	 */
	private void makeParameterXml() {
		ArrayList<Paramater> params = new ArrayList<Paramater>();
		if (areaId >= 0) {
			Paramater areaIdPara = new Paramater("areaId", areaId + "");
			params.add(areaIdPara);
		}
		if (provinceId >= 0) {
			Paramater provinceIdPara = new Paramater("provinceId", provinceId
					+ "");
			params.add(provinceIdPara);
		}
		if (categoryId >= 0) { // 行业
			Paramater categoryIdPara = new Paramater("hyType", categoryId + "");
			params.add(categoryIdPara);
		}
		paramXML = buildXML("user", params);
		System.out.println(paramXML);
	}

	private void requestUsers() {
		noData.setVisibility(View.GONE);
		// Only a first-page load shows the full progress bar; later pages rely on the list footer.
		if (pages == 1) {
			progbar.setVisibility(View.VISIBLE);
		}
		// Set before the request starts and cleared by TaskHandler when any reply arrives,
		// including a failed one.
		isLoading = true;
		// The page number goes in the query and the filter XML as the body; what = 0 routes the
		// reply to case 0 below.
		new HttpTask(buildUrl("/service/usr/qcomlstp.xml", "page=" + pages),
				paramXML, mHandler, 0).start();
	}

	/**
	 * Created as a field on the activity's thread, so its replies touch views on that thread.
	 * msg.obj holds the reply text, or null when the request failed.
	 */
	public class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String resource = (String) msg.obj;
			Serializer serializer = new Persister();
			int what = msg.what;
			isLoading = false;
			try {
				if (resource == null) {
					progbar.setVisibility(View.GONE);
					showToast("网络状态不佳，请重试");
				} else {
					Response response = serializer.read(Response.class, resource);
					switch (what) {
					// 请求并拼接用户数据
					case 0:
						int total = response.getPage().getTotal();
						System.out.println(total);
						ArrayList<User> tmpLst = response.getUsers();
						// Users whose company name is null or only whitespace are dropped, so a
						// page can shrink or come back empty even if the server sent rows.
						ArrayList<User> namedUsers = new ArrayList<User>();
						if (tmpLst != null) {
							for (int i = 0; i < tmpLst.size(); i++) {
								if (tmpLst.get(i).getComName() != null
										&& !"".equals(tmpLst.get(i)
												.getComName().trim())) {
									namedUsers.add(tmpLst.get(i));
								}
							}
							if (namedUsers != null && namedUsers.size() > 0) {
								// The first page replaces the list and installs a fresh adapter
								// over users; later pages append and only refresh the adapter.
								if (pages == 1) {
									users.removeAll(users);
									users.addAll(namedUsers);
									adapter = new UserAdapter(
											UserLstActivity.this);
									adapter.setData(users);
									userLst.setAdapter(adapter);
								} else {
									users.addAll(namedUsers);
									adapter.notifyDataSetChanged();
								}
								// Advanced only when named users came back, so an empty reply
								// repeats the same page number next time.
								pages++;
							} else {
								if (adapter != null) {
									adapter.notifyDataSetChanged();
								}
								if (pages == 1) {
									noData.setImageResource(R.drawable.no_data_user);
									users.removeAll(users);
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
								} else {
									loadingView.setVisibility(View.GONE);
									userLst.removeFooterView(loadingView);
									isLoadMore = false;
								}
							}
						} else {
							if (pages == 1) {
								noData.setVisibility(View.VISIBLE);
								noData.setImageResource(R.drawable.no_data_user);
								users.removeAll(users);
							} else {
								loadingView.setVisibility(View.GONE);
								userLst.removeFooterView(loadingView);
								isLoadMore = false;
							}
						}
						// Recorded after any parsed reply, even an empty one. A failed request
						// (null text) leaves them unchanged, so confirming the same choice again
						// will retry.
						preAreaId = areaId;
						preProvinceId = provinceId;
						preCategoryId = categoryId;
						break;
					}
				}
				progbar.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left:
			finish();
			break;
		// 地区
		case R.id.title_bar_right:
			// Builds the region dialog: the first wheel lists provinces, the second lists the
			// cities of the chosen province.
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.cities_layout,
					(ViewGroup) findViewById(R.id.dialog));
			pro = (WheelView) layout.findViewById(R.id.city1);
			city = (WheelView) layout.findViewById(R.id.city2);
			city.setVisibility(View.VISIBLE);
			city.addScrollingListener(new OnWheelScrollListener() {
				@Override
				public void onScrollingStarted(WheelView wheel) {
					// While one wheel spins the other is disabled, and the scrolling flags make
					// the dialog's confirm do nothing.
					cityScrolling = true;
					pro.setEnabled(false);
				}

				@Override
				public void onScrollingFinished(WheelView wheel) {
					cityScrolling = false;
					pro.setEnabled(true);
					// When scrolling stops, reads the city name from the current province's list
					// and looks up its id.
					curCityName = data.get(curProName).get(
							city.getCurrentItem());
					areaId = proCityBean.get(curCityName);
				}
			});
			city.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					// Changes made during a scroll are skipped; onScrollingFinished handles them
					// once it stops.
					if (!cityScrolling) {
						curCityName = data.get(curProName).get(
								city.getCurrentItem());
						areaId = proCityBean.get(curCityName);
					}
				}
			});
			pros.size();
			pro
					.setViewAdapter(new ArrayWheelAdapter<>(this, pros
							.toArray()));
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
					// Rebuilds the city wheel for the new province and reads the province and city
					// ids, then moves the city wheel back to its first entry.
					city.setViewAdapter(new ArrayWheelAdapter<>(
							UserLstActivity.this, data.get(
									pros.get(pro.getCurrentItem())).toArray()));

					curProName = pros.get(pro.getCurrentItem());
					provinceId = proCityBean.get(curProName);
					curCityName = data.get(curProName).get(
							city.getCurrentItem());
					areaId = proCityBean.get(curCityName);
					city.setCurrentItem(0);
				}
			});
			pro.addChangingListener(new OnWheelChangedListener() {
				@Override
				public void onChanged(WheelView wheel, int oldValue,
						int newValue) {
					if (!proScrolling) {
						city.setViewAdapter(new ArrayWheelAdapter<>(
								UserLstActivity.this, data.get(
										pros.get(pro.getCurrentItem()))
										.toArray()));

						curProName = pros.get(pro.getCurrentItem());
						provinceId = proCityBean.get(curProName);
						curCityName = data.get(curProName).get(
								city.getCurrentItem());
						areaId = proCityBean.get(curCityName);
						city.setCurrentItem(0);
					}
				}
			});
			// The dialog opens on the first province and city. Both ids are then reset to -1, so
			// confirming without turning a wheel sends no region filter.
			pro.setCurrentItem(0);
			city.setViewAdapter(new ArrayWheelAdapter<>(this, data.get(
					pros.get(pro.getCurrentItem())).toArray()));
			city.setCurrentItem(0);
			provinceId = -1;
			areaId = -1;
			new AlertDialog.Builder(this).setTitle("请选择").setView(layout)
					.setPositiveButton("确定", new DialogOnClickListener()).show();
			break;
		// 分类
		case R.id.title_bar_right1:
			categoryClick = true;
			// Entry 0 of the category wheel is "全部" and each later entry i is industries.get(i -
			// 1). For example, wheel index 3 gives industries.get(2).
			industries = application.getIndustries();
			ArrayList<String> tmp = new ArrayList<String>();
			tmp.add("全部");
			// Reset on open, so confirming without turning the wheel clears the industry filter.
			categoryId = -1;
			for (Industry i : industries) {
				tmp.add(i.getCategory());
			}
			Object[] array = tmp.toArray();

			LayoutInflater inflater2 = getLayoutInflater();
			View layout2 = inflater2.inflate(R.layout.cities_layout,
					(ViewGroup) findViewById(R.id.dialog));

			category = (WheelView) layout2.findViewById(R.id.city1);

			category.setViewAdapter(new ArrayWheelAdapter<>(
					UserLstActivity.this, array));
			category.addScrollingListener(new OnWheelScrollListener() {
				@Override
				public void onScrollingStarted(WheelView wheel) {
					// Reuses cityScrolling so that the confirm button also waits while the
					// category wheel spins.
					cityScrolling = true;
				}

				@Override
				public void onScrollingFinished(WheelView wheel) {
					cityScrolling = false;
					if (category.getCurrentItem() == 0) {
						categoryId = -1;
					} else {
						categoryId = industries
								.get(category.getCurrentItem() - 1).getId();
					}
				}
			});
			category.setCurrentItem(0);

			new AlertDialog.Builder(this).setTitle("请选择类别").setView(layout2)
					.setPositiveButton("确定", new DialogOnClickListener()).show();
			break;
		}
	}

	/**
	 * Shared by both dialogs; it acts only on the positive button.
	 */
	private class DialogOnClickListener implements
			android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				// Confirm does nothing while a wheel is spinning, or when all three ids match the
				// last parsed reply.
				if (!proScrolling
						&& !cityScrolling
						&& (preAreaId != areaId
								|| preCategoryId != categoryId || preProvinceId != provinceId)) {
					makeParameterXml();
					pages = 1;
					// The footer is off the list only when isLoadMore is false, so it is added
					// back just then, never twice.
					if (!isLoadMore) userLst.addFooterView(loadingView);
					isLoadMore = true;
					requestUsers();
					categoryClick = false;
				}
				break;
			default:
				break;
			}
		}
	}

}
