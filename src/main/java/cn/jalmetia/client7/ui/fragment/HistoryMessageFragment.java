/*
 * Shows the signed-in member's messages as a paged list: page 1 is requested when the fragment
 * starts, and later pages are requested when the user scrolls the loading footer into view.
 * getData builds the page request, and TaskHandler parses the XML reply with Simple XML, appends
 * each page to the shared msgList and advances pageNo. The scroll listener, getData and the
 * handler share the flags isLoading and isLoadMore. isLoading stops a second request while one is
 * in flight, and isLoadMore stops paging once the server returns no more messages.
 */
package cn.jalmetia.client7.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jalmetia.client7.adapter.HistoryMessageListViewAdapter;
import cn.jalmetia.client7.simplebean.Msg;
import cn.jalmetia.client7.simplebean.Response;
import cn.jalmetia.client7.ui.LeaveMessageActivity;
import cn.jalmetia.client7.utils.HttpTask;
import cn.jalmetia.client7.utils.SharedPrefHelper;
import cn.jalmetia.client7_407.R;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class HistoryMessageFragment extends BaseFragment implements
		View.OnClickListener {

	private ListView listView;
	private FragmentActivity parentActivity;
	private FragmentTransaction ft;
	private Context mContext;
	private HistoryMessageListViewAdapter listAdapter;
	private ImageView noData;

	private View lvHeader;
	private View lvFooter;

	private TextView totalTv, totalTv_right;
	/**
	 * Copied from the latest onScroll callback and read later by onScrollStateChanged, because the
	 * idle callback does not report item positions.
	 */
	private int totalCount;
	private int visibleCount;
	private int lastVisiable;
	/**
	 * Cleared when a later page comes back empty. This stops paging, and onStart uses it to tell
	 * whether the footer needs re-adding.
	 */
	private boolean isLoadMore = true;
	private boolean isLoading = false; // a page request is in flight

	/**
	 * The next page to request, starting at 1. It only advances after a page arrives with
	 * messages, so a failed page is requested again.
	 */
	private int pageNo = 1;

	private ArrayList<Msg> tempAlist = new ArrayList<Msg>();

	/**
	 * One list backs the adapter for its whole life. Later pages are appended to it in place and
	 * the adapter is told to refresh, instead of a new adapter being built.
	 */
	private ArrayList<Msg> msgList = new ArrayList<Msg>();
	private View loadingView;
	private LinearLayout countContainer;
	private ProgressBar proBar;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mContext = container.getContext();
		parentActivity = getActivity();
		loadLayout(inflater, container);
		return loadLayout(inflater, container);
	}

	// listview手动异步加载效果
	@Override
	protected void findViewById(View container) {
		listView = (ListView) container
				.findViewById(R.id.history_message_listView);
		noData = (ImageView) container.findViewById(R.id.no_data);
		countContainer = (LinearLayout) container
				.findViewById(R.id.counter_container);
		totalTv = (TextView) container
				.findViewById(R.id.history_message_total_textView);
		totalTv_right = (TextView) container
				.findViewById(R.id.history_message_total_textView_right);

		LinearLayout infoLayout = (LinearLayout) container
				.findViewById(R.id.counter_container);
		totalTv = (TextView) infoLayout
				.findViewById(R.id.history_message_total_textView);
		totalTv_right = (TextView) infoLayout
				.findViewById(R.id.history_message_total_textView_right);

		// Attached before any adapter is set, because the handler only calls setAdapter once page
		// 1 arrives.
		listView.addFooterView(loadingView);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// No header is added, so the footer sits at index getCount(). With 10 messages and
				// firstVisibleItem 4 and visibleItemCount 7, lastVisiable is 10, so the footer is
				// the last visible row and the next page is fetched once scrolling stops.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& listAdapter != null && lastVisiable == listAdapter.getCount()
						&& visibleCount < totalCount && isLoadMore && !isLoading) {
					getData();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Index of the last row on screen, footer included, since totalItemCount counts
				// the footer too.
				lastVisiable = firstVisibleItem + visibleItemCount - 1;
				visibleCount = visibleItemCount;
				totalCount = totalItemCount;

				// The footer only shows when the list is longer than the screen and more pages may
				// exist. A short first page therefore shows no spinner.
				if (visibleCount < totalCount && isLoadMore) {
					loadingView.setVisibility(View.VISIBLE);
				} else {
					loadingView.setVisibility(View.GONE);
				}
			}
		});

	}

	@Override
	protected View loadLayout(LayoutInflater inflater, ViewGroup container) {
		View v = inflater.inflate(R.layout.history_message, container, false);
		lvHeader = inflater.inflate(R.layout.history_message_lv_header, null);
		lvFooter = inflater.inflate(
				R.layout.history_message_lv_footer_loading, null);
		// This view is the footer added to the list and the one hidden or removed when paging
		// ends.
		loadingView = lvFooter;
		return v;
	}

	@Override
	protected void loadLayout() {

	}

	@Override
	public void onStart() {

		super.onStart();

		setTitle("我的留言");
		setRightButtonText("发表留言");
		setRightButtonListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, LeaveMessageActivity.class);
				intent.putExtra("flag", -1); // 传递数据告诉留言页面此时是没有留言编号的
				startActivity(intent);
			}

		});
		// Each start reloads from page 1 with an empty list, so returning to this screen shows
		// fresh data.
		pageNo = 1;
		// The footer was removed when the last page ran out, so it is put back before paging
		// restarts.
		if (!isLoadMore) listView.addFooterView(loadingView);
		isLoadMore = true;
		msgList.clear();
		getData();
	}

	@Override
	protected void process() {
		setLeftButtonText(parentActivity.getString(R.string.back));
	}

	@Override
	protected void setListener() {
		setLeftButtonListener(this);

	}

	private void getData() {

		noData.setVisibility(View.GONE);

		countContainer.setVisibility(View.VISIBLE);

		// Only the first page gets a blocking dialog. Later pages rely on the footer spinner.
		if (pageNo == 1) {
			buildProgrssDialog("我的留言", "正在获取留言信息，请稍候...");

		}
		// With no stored user id, 0 is sent as the memberId.
		int userId = SharedPrefHelper.getInt("user_id", 0);
		String uid = String.valueOf(userId);

		String url = buildUrl("/service/msg/msglist.xml", "page=" + pageNo
				+ "&memberId=" + uid);
		HttpTask httpTask = new HttpTask(url, null, new TaskHandler(), 0);
		// Set before the request starts, so a scroll that settles meanwhile cannot start a
		// duplicate fetch.
		isLoading = true;
		httpTask.start();

	}

	/**
	 * Created inside getData, so replies are handled on that thread's looper and can touch the
	 * views directly.
	 */
	class TaskHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Cleared first, even on failure, so a later scroll can retry the same page.
			isLoading = false;

			try {
				String resource = (String) msg.obj;
				// A null body is the failure signal from HttpTask: the dialog closes and pageNo
				// stays put.
				if (resource == null) {
					progress.dismiss();
					showToast("网络状态不佳，请重试");
				} else {
					Serializer serializer = new Persister();
					Response response = serializer.read(Response.class,
							resource);
					response.getCode();
					tempAlist = response.getMsgs();

					if (pageNo == 1) {
						// A first page with no messages switches to the empty-state image and
						// hides the total counter.
						if (tempAlist == null) {
							progress.dismiss();
							noData.setVisibility(View.VISIBLE);
							countContainer.setVisibility(View.GONE);
						} else {
							msgList.addAll(tempAlist);
							listAdapter = new HistoryMessageListViewAdapter(
									mContext, msgList);
							listView.setAdapter(listAdapter);
							// Advancing here means the next scroll asks for page 2.
							pageNo++;

							totalTv.setTextColor(getResources().getColor(
									R.color.txt_color));
							totalTv.setText(String.valueOf(response.getPage().getTotal()));
							totalTv_right.setTextColor(getResources().getColor(
									R.color.txt_color));
							totalTv_right.setText("（共" + response.getPage().getTotal() + "条留言信息）");
						}
					} else {

						// An empty later page ends paging. The footer is removed and isLoadMore is
						// cleared, so the scroll listener stops fetching.
						if (tempAlist == null) {
							showToast("没有更多的数据了");
							loadingView.setVisibility(View.GONE);
							listView.removeFooterView(loadingView);
							isLoadMore = false;
						} else {
							msgList.addAll(tempAlist);
							listAdapter.notifyDataSetChanged();
							pageNo++;

						}
					}

				}

				progress.dismiss();

			} catch (Exception e) {
				e.printStackTrace();
				progress.dismiss();
				showToast("网络状态不佳，请重试");
			}

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left:
			// Removes this fragment and then pops the back stack to return to the previous screen.
			getFragmentManager().beginTransaction().remove(this).commit();
			getFragmentManager().popBackStack();
			break;
		}
	}

}
