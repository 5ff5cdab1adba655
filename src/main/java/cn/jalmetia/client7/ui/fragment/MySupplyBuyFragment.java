/*
 * Shows the signed-in member's own supply or buy posts as a paged list, and lets the member open,
 * edit, consult on, delete or publish posts. process() picks the post kind from the flag, builds
 * one XML parameter body and sends page 1. The scroll listener sends each later page with the same
 * body, and TaskHandler parses each reply, appends rows and advances pages. A long press records
 * the row's id, position and title, which the context menu actions then use. isLoading is set
 * before each page request and cleared by TaskHandler, so the scroll listener never starts a
 * second page request while one is pending.
 */
package cn.jalmetia.client7.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalmetia.client7.adapter.MySupplyAdapter;
import cn.jalmetia.client7.localbean.Paramater;
import cn.jalmetia.client7.simplebean.BuySupply;
import cn.jalmetia.client7.simplebean.Response;
import cn.jalmetia.client7.ui.SupplyBuyDetialActivity;
import cn.jalmetia.client7.ui.main.Constants;
import cn.jalmetia.client7.utils.HttpTask;
import cn.jalmetia.client7.utils.JalmetiaUtils;
import cn.jalmetia.client7.utils.PrefHelper;
import cn.jalmetia.client7.utils.SharedPrefHelper;
import cn.jalmetia.client7_407.R;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * <p> Title:MySupplyBuyFragment </p>
 * Description:我的供求列表
 */
public class MySupplyBuyFragment extends BaseFragment implements View.OnClickListener,
        View.OnCreateContextMenuListener, AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
    private Context mContext;
    /**
     * Next page to request, not the last one received: TaskHandler adds one after each page that
     * holds a list, so once the first page arrives it is 2.
     */
    private int pages = 1;//当前页数
    private int total;
    /**
     * Set by onItemLongClick, then read by the edit action and by DeleteTaskHandler to find the
     * row in supplys.
     */
    private int itemPosition;//item位置

    private ListView supplyBuyList;
    private ArrayList<BuySupply> supplys = new ArrayList<BuySupply>();
    private MySupplyAdapter adapter;//供求信息列表适配器
    private ImageView noDataSupply;
    private ImageView noDataBuy;

    private String itemId; //长按时获取的id
    private String title; //长按时获取的title
    /**
     * onScroll writes lastVisiable, visibleCount and totalCount, and onScrollStateChanged reads
     * them to tell whether the footer row has been reached.
     */
    private int lastVisiable;
    private int visibleCount;
    private int totalCount;
    /**
     * Built once in process() and reused by every page request; only the page query string changes
     * between pages.
     */
    private String paramXML;
    private SharedPrefHelper sp;

    private boolean isLoadMore = true;//是否还有数据可以加载
    private boolean isLoading = false;//是否有一页正在请求

    private View lvFooter;
    private View loadingView;
    private RelativeLayout progbar;

    /**
     * Receives the replies from every page request made for the list; deletes use their own
     * handler.
     */
    private Handler mHandler = new TaskHandler();

    private FragmentActivity parentActivity;
    /**
     * 0 for supply posts and 1 for buy posts; it is sent to the list service and handed to the
     * adapter. If the flag matches neither kind, it keeps its earlier value.
     */
    private int dateType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.parentActivity = getActivity();
        this.mContext = parentActivity.getApplicationContext();
        loadLayout(inflater, container);

        return loadLayout(inflater, container);
    }

    @Override
    protected void findViewById(View container) {
        supplyBuyList = (ListView) container.findViewById(R.id.supply_list);
        noDataSupply = (ImageView) container.findViewById(R.id.no_data_supply);
        noDataBuy = (ImageView) container.findViewById(R.id.no_data_buy);

        progbar = (RelativeLayout) container.findViewById(R.id.progbar);
    }

    @Override
    protected View loadLayout(LayoutInflater inflater, ViewGroup container) {
        // The footer is inflated with no parent and held in loadingView, so the list can add and
        // later remove the same view.
        View v = inflater.inflate(R.layout.mysupply, container, false);
        lvFooter = inflater.inflate(R.layout.history_message_lv_footer_loading, null);
        loadingView = lvFooter;
        return v;
    }

    @Override
    protected void loadLayout() {

    }

    @Override
    protected void process() {
        noDataSupply.setVisibility(View.GONE);
        noDataBuy.setVisibility(View.GONE);
        // Registers the list so that a long press on a post row opens the menu built in
        // onCreateContextMenu.
        registerForContextMenu(supplyBuyList);
        // pages and supplys are reset here, so each run of process() starts again from page 1 with
        // an empty list.
        pages = 1;
        supplys.removeAll(supplys);

        // 判断显示供应 or 求购
        if ((null != getFlag()) && (Constants.FRAGMENT.FRAGMENT_SUPPLY_FLAG == getFlag())) {
            dateType = 0;
            setTitle(parentActivity.getString(R.string.user_center_lv1));
            setRightButtonText(parentActivity.getString(R.string.supply_publish_info));
        } else if ((null != getFlag()) && (Constants.FRAGMENT.FRAGMENT_BUY_FLAG == getFlag())) {
            dateType = 1;
            setTitle(parentActivity.getString(R.string.user_center_lv2));
            setRightButtonText(parentActivity.getString(R.string.buy_publish_info));
        }
        setLeftButtonText(parentActivity.getString(R.string.back));

        sp = SharedPrefHelper.getSp(mContext);

        ArrayList<Paramater> params = new ArrayList<Paramater>();
        // Both parameters go into the XML body, while the page number travels in the URL, so the
        // body stays the same for all pages.
        Paramater memberIdPara = new Paramater("memberId", SharedPrefHelper.getInt("user_id", 0) + "");
        params.add(memberIdPara);
        Paramater dateTypePara = new Paramater("dateType", dateType + "");
        params.add(dateTypePara);

        paramXML = buildXML("buysupply", params);
        isLoadMore = true;
        noDataSupply.setVisibility(View.GONE);
        noDataBuy.setVisibility(View.GONE);
        if (pages == 1) {
            progbar.setVisibility(View.VISIBLE);
        }
        // TaskHandler clears this when any reply arrives, including a null or unparsable one, so a
        // failed page can be retried by scrolling again.
        isLoading = true;
        new HttpTask(buildUrl(
                "/service/buysup/qmybuysuplstp.xml", "page=" + pages), paramXML, mHandler,
                0).start();
        // The footer sits after the adapter rows, so its position equals the adapter's count; the
        // scroll listener uses that to tell when the end has been reached.
        supplyBuyList.addFooterView(loadingView);
        supplyBuyList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is requested only when the list is idle, the first page has come,
                // the footer row is reached, and the rows overflow the screen. It also needs
                // isLoadMore, which turns false after an empty later page, and no page request in
                // flight.
                if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                        && (adapter != null)
                        && (lastVisiable == adapter.getCount())
                        && (visibleCount < totalCount)
                        && isLoadMore && !isLoading) {
                    noDataSupply.setVisibility(View.GONE);
                    noDataBuy.setVisibility(View.GONE);
                    if (pages == 1) {
                        progbar.setVisibility(View.VISIBLE);
                    }
                    isLoading = true;
                    new HttpTask(buildUrl(
                            "/service/buysup/qmybuysuplstp.xml", "page=" + pages), paramXML,
                            mHandler,
                            0).start();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount,
                                 int totalItemCount) {
                // Index of the last visible row. For example, with 20 posts plus the footer,
                // firstVisibleItem 13 and visibleItemCount 8 give 20, which matches an adapter
                // count of 20, so the footer is on screen.
                lastVisiable = (firstVisibleItem + visibleItemCount) - 1;
                visibleCount = visibleItemCount;
                totalCount = totalItemCount;
                // The footer shows only while the rows overflow the screen and more pages may
                // remain. With 6 rows and room for 10, visibleCount equals totalCount, so it stays
                // hidden.
                if ((visibleCount < totalCount) && isLoadMore) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The item ids 1, 2 and 3 added here are the cases handled in onContextItemSelected.
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle("操         作");
        menu.add(0, 1, 1, "编辑信息");
        menu.add(0, 2, 2, "咨询管理");
        menu.add(0, 3, 3, "删除本条");
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Each action uses itemId, itemPosition and title as recorded by the long press that opened
     * this menu.
     */
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1://编辑
                EditSupplyBuyFragment fragment = new EditSupplyBuyFragment();
                fragment.setItemId(itemId);
                // The category comes from the loaded post at the long-pressed position, not from
                // the row view.
                fragment.setCategory(supplys.get(itemPosition).getCategoryName());//设置所属品类
                if (null != getFlag()) {
                    fragment.setFlag(getFlag());
                }
                setFragment(R.id.usercenter_parent_fragment, "supplyList", fragment);
                break;
            case 2://咨询
                SupplyBuyAdviceFragment adFragment = new SupplyBuyAdviceFragment();
                if (null != getFlag()) {
                    adFragment.setFlag(getFlag());
                }
                adFragment.setItemId(itemId);
                // The type is the flag's value as text, so it becomes "null" when no flag is set.
                adFragment.setType(getFlag() + "");
                adFragment.setItemTitle(JalmetiaUtils.getInstance(parentActivity).formatString(title,
                        8));
                setFragment(R.id.usercenter_parent_fragment, "supplyList", adFragment);
                break;
            case 3://删除本条记录
                ArrayList<Paramater> params = new ArrayList<Paramater>();
                Paramater idPara = new Paramater("id", itemId);
                // Unlike the list request, dateType here carries the flag value, and the member id
                // comes from PrefHelper.
                Paramater dataType = new Paramater("dateType", String.valueOf(getFlag()));
                Paramater memberId = new Paramater("memberId",
                        String.valueOf(PrefHelper.getUserId(parentActivity)));
                params.add(idPara);
                params.add(dataType);
                params.add(memberId);
                String paramXml = buildXML("buysupply", params);
                noDataSupply.setVisibility(View.GONE);
                noDataBuy.setVisibility(View.GONE);
                // The delete URL has no query part, and its reply goes to a new DeleteTaskHandler
                // rather than mHandler, so it leaves the paging state alone.
                new HttpTask(buildUrl(
                        "/service/buysup/dbuysup.xml", null), paramXml,
                        new DeleteTaskHandler(),
                        0).start();
                break;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * 删除本条信息回调处理
     */
    class DeleteTaskHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                String resource = (String) msg.obj;
                Serializer serializer = new Persister();
                // Any exception while reading the reply is caught and printed, and the list stays
                // as it was.
                Response response = serializer.read(Response.class, resource);
                if (response.getCode() == 1) {
                    showToast("数据删除成功!");
                    // Only code 1 removes a row, at the position recorded by the last long press,
                    // before the adapter is told to redraw.
                    supplys.remove(itemPosition);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void setListener() {
        setLeftButtonListener(this);
        setRightButtonListener(this);
        // The list reports its context menu, long presses and clicks to this fragment. The long
        // press runs first and records the row that the menu will act on.
        supplyBuyList.setOnCreateContextMenuListener(this);
        supplyBuyList.setOnItemLongClickListener(this);
        supplyBuyList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left:
                // The fragment is removed and the back stack popped, returning to the screen
                // below.
                getFragmentManager().beginTransaction().remove(this).commit();
                getFragmentManager().popBackStack();
                break;
            case R.id.title_bar_right:
                // Publishing needs a non-blank company_name in preferences; otherwise the member
                // is asked to edit the company details first.
                if ((null != SharedPrefHelper.getString("company_name", null))
                        && !"".equals(SharedPrefHelper.getString("company_name", null).trim())) {
                    PublishSupplyBuyFragment fragment = new PublishSupplyBuyFragment();
                    if (null != getFlag()) {
                        fragment.setFlag(getFlag());
                    }
                    setFragment(R.id.usercenter_parent_fragment, "supplyList", fragment);
                } else {
                    showToast("请先编辑企业信息！");
                }
                break;
        }
    }

    /**
     * A null reply means the request failed, a reply with a list appends rows, and a reply with no
     * list either shows the empty image on page 1 or ends paging.
     */
    public class TaskHandler extends Handler {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This is cleared before anything else, so a failed or unparsable reply still lets the
            // next scroll retry.
            isLoading = false;
            String resource = (String) msg.obj;
            Serializer serializer = new Persister();
            int what = msg.what;
            try {
                if (resource == null) {
                    progbar.setVisibility(View.GONE);
                    showToast("网络状态不佳，请重试");
                } else {
                    Response response = serializer.read(Response.class, resource);
                    total = response.getPage().getTotal();
                    ArrayList<BuySupply> tmpLst = response.getBuysupplys();
                    // 当结果不为空的时候，更新界面
                    if (null != tmpLst) {
                        supplyBuyList.setVisibility(View.VISIBLE);
                        // On the first page the adapter is created over supplys itself, so later
                        // pages only need to add to supplys and notify it.
                        if (pages == 1) {
                            supplys.addAll(tmpLst);
                            adapter = new MySupplyAdapter(mContext);
                            adapter.setData(supplys);
                            adapter.setDataType(dateType);
                            supplyBuyList.setAdapter(adapter);
                        } else {
                            supplys.addAll(tmpLst);
                            adapter.notifyDataSetChanged();
                        }
                        // This is counted up only after a page that carried a list, so a failed
                        // request is retried at the same page.
                        pages++;
                    } else {
                        // 显示没有数据图景
                        // only an empty first page: later pages keep the rows shown
                        if ((null != getFlag()) && (Constants.FRAGMENT.FRAGMENT_SUPPLY_FLAG == getFlag())) {
                            noDataSupply.setVisibility(pages == 1 ? View.VISIBLE : View.GONE);
                        } else {
                            noDataBuy.setVisibility(pages == 1 ? View.VISIBLE : View.GONE);
                        }
                        // On a later empty page the footer is removed and isLoadMore turns false,
                        // which stops onScroll from showing the footer and onScrollStateChanged
                        // from requesting more.
                        if (pages != 1) {
                            loadingView.setVisibility(View.GONE);
                            supplyBuyList.removeFooterView(loadingView);
                            isLoadMore = false;
                        }
                    }
                    progbar.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // A parse or display failure is reported in the same way as a network failure, and
                // pages stays unchanged.
                e.printStackTrace();
                progbar.setVisibility(View.GONE);
                showToast("网络状态不佳，请重试");
            }
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        // The loading footer is no post: the press is taken, with no context menu.
        if (position >= supplys.size()) {
            return true;
        }
        // The id and title are read from the row's text views, not from supplys.
        itemId = ((TextView) view.findViewById(R.id.item_id)).getText().toString();// 获取itemd的Id
        itemPosition = position;
        title = ((TextView) view.findViewById(R.id.item_title)).getText().toString();// 获取Title
        // Returning false leaves the press unhandled, so the list goes on to open the registered
        // context menu.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (position >= supplys.size()) {// 加载中的页脚
            return;
        }
        itemId = ((TextView) view.findViewById(R.id.item_id)).getText().toString();// 获取itemd的Id
        // The member id is also read from the row view and passed to the detail screen along with
        // the post id and the flag.
        String memberId = ((TextView) view.findViewById(R.id.item_member_id)).getText().toString();//获取会员id
        Intent intent = new Intent(parentActivity, SupplyBuyDetialActivity.class);
        intent.putExtra("id", itemId);
        intent.putExtra("flag", getFlag());
        intent.putExtra("memberId", memberId);
        startActivity(intent);
    }
}
