/*
 * Shows one member's buy or supply posts as a paged list, loading one page at a time over HTTP.
 * process reads the member id and type from the intent, builds the XML request body once and asks
 * for page 1. A scroll listener asks for the next page when scrolling stops on the footer row.
 * TaskHandler parses each XML reply, replaces the list on page 1 or appends to it, and advances
 * the page counter. The shared flags isLoading and isLoadMore keep requests from overlapping, and
 * stop paging after an empty page.
 */
package cn.jalmetia.client7.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.jalmetia.client7.adapter.MySupplyAdapter;
import cn.jalmetia.client7.localbean.Paramater;
import cn.jalmetia.client7.simplebean.BuySupply;
import cn.jalmetia.client7.simplebean.Response;
import cn.jalmetia.client7.utils.HttpTask;
import cn.jalmetia.client7_407.R;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class HisSupplybuyActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    private ListView buySupplyLst;
    private ArrayList<BuySupply> buySupplys = new ArrayList<BuySupply>();
    protected MySupplyAdapter adapter;
    private int dataType;
    private ImageView noData;
    private RelativeLayout progbar;
    private String paramXML;
    /**
     * Number of the next page to request; it rises only after a page that holds rows, so a failed
     * or empty reply leaves it unchanged.
     */
    private int pages = 1;
    private TaskHandler mHandler = new TaskHandler();
    public int total;
    private int memId;
    /**
     * Scroll positions saved by onScroll and read in onScrollStateChanged, which gets no positions
     * of its own.
     */
    private int lastVisiable;
    private int visibleCount;
    private int totalCount;
    private View lvFooter;
    private View loadingView;
    /**
     * Becomes false once a later page comes back empty, which removes the footer and ends paging
     * for good.
     */
    private boolean isLoadMore = true;
    /** True while a page request is out, so a second idle at the footer asks for no page twice. */
    private boolean isLoading = false;

    @Override
    protected void findViewById() {
        this.buySupplyLst = (ListView)this.findViewById(R.id.supply_list);
        progbar = (RelativeLayout)this.findViewById(R.id.progbar);
        noData = (ImageView)this.findViewById(R.id.no_data_supply);
        // A placeholder image; process replaces it according to the requested type.
        noData.setImageResource(R.drawable.no_data_fair);
    }

    @Override
    protected void loadLayout() {
        this.setContentView(R.layout.buy_supply);
        lvFooter = getLayoutInflater().inflate(R.layout.history_message_lv_footer_loading, null);
        // The footer and the loading view are the same inflated row.
        loadingView = lvFooter;
    }

    @Override
    protected void process() {
        setLeftButtonText(getString(R.string.go_home));
        pages = 1;
        // Passing the list to its own removeAll empties it, so a rerun of process starts from page
        // 1 with no rows.
        buySupplys.removeAll(buySupplys);
        // A missing extra leaves -1, which is sent as-is in the request body.
        dataType = getIntent().getIntExtra("datetype", -1);
        memId = getIntent().getIntExtra("memberId", -1);
        if(dataType == 1){
            setTitle(getString(R.string.his_buy));
            noData.setImageResource(R.drawable.no_data_buy);
        }else{
            setTitle(getString(R.string.his_supply));
            noData.setImageResource(R.drawable.no_data_supply);
        }
        // paramXML must be built before the first request, because every page request, including
        // those from scrolling, sends it unchanged.
        makeParameterXml();
        workThread();
        // The footer is added here, before the handler sets any adapter after the first reply.
        buySupplyLst.addFooterView(loadingView);
        buySupplyLst.setOnCreateContextMenuListener(this);
        buySupplyLst.setOnItemClickListener(this);
        buySupplyLst.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load the next page only when scrolling stops with the footer row in view, the
                // list is taller than the screen, and no empty page has ended paging yet; not before
                // the first rows came, nor while a page is on its way.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && adapter != null && lastVisiable == adapter.getCount() && visibleCount < totalCount
                        && isLoadMore && !isLoading) {
                    isLoading = true;
                    HttpTask taskPost = new HttpTask(
                            buildUrl("/service/buysup/qmybuysuplstp.xml", "page=" + pages),
                            paramXML, mHandler, 0);
                    taskPost.start();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Index of the last row on screen. With 10 items the footer sits at index 10; rows
                // 5 to 10 visible give 5 + 6 - 1 = 10, which equals getCount, so the footer counts
                // as reached.
                lastVisiable = firstVisibleItem + visibleItemCount - 1;
                visibleCount = visibleItemCount;
                totalCount = totalItemCount;

                // The loading row shows only when the list is taller than the screen and paging
                // has not ended.
                if (visibleCount < totalCount && isLoadMore) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    loadingView.setVisibility(View.GONE);
                }

            }
        });
        buySupplyLst.setOnItemClickListener(this);
    }

    private void workThread() {
        noData.setVisibility(View.GONE);
        // The full-screen progress bar appears only for the first page; later pages rely on the
        // footer row.
        if(pages==1)progbar.setVisibility(View.VISIBLE);
        // Set before the request starts, so the scroll listener cannot fire a second request for
        // the same page.
        isLoading = true;
        HttpTask taskPost = new HttpTask(buildUrl("/service/buysup/qmybuysuplstp.xml", "page="
                +pages), paramXML, mHandler, 0);
        taskPost.start();
    }

    private void makeParameterXml() {
        ArrayList<Paramater>params =new ArrayList<Paramater>();
        Paramater paraMemId = new Paramater("memberId",memId+"");
        Paramater dateTypePara = new Paramater("dateType",dataType+"");
        params.add(paraMemId);
        params.add(dateTypePara);
        // memberId and dateType are wrapped under the "buysupply" element.
        paramXML = buildXML("buysupply", params);
    }

    @Override
    protected void setListener() {
        setLeftButtonListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The loading footer row comes after the last item: it opens nothing.
        if (position >= buySupplys.size()) {
            return;
        }
        BuySupply buy =buySupplys.get(position);
        Intent intent = new Intent(HisSupplybuyActivity.this, SupplyBuyDetialActivity.class);
        intent.putExtra("id", buy.getId());
        // The detail screen gets the post's type as an int, parsed from the trimmed text.
        intent.putExtra("flag",Integer.parseInt(buy.getDateType().trim()));
        intent.putExtra("memberId",buy.getMemberId());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id) {
        case R.id.title_bar_left:
            HisSupplybuyActivity.this.finish();
            break;
        default:
            break;
        }
    }

    public class TaskHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The reply text arrives in msg.obj; null means the request brought no text.
            super.handleMessage(msg);
            String resource = (String)msg.obj;
            Serializer serializer = new Persister();
            // Cleared before parsing, so a failed, empty or unparsable reply still lets the next
            // scroll retry the same page.
            isLoading = false;
            try {
                if (resource == null) {
                    progbar.setVisibility(View.GONE);
                    showToast("网络状态不佳，请重试");
                } else {
                    Response response = serializer.read(Response.class, resource);
                    total = response.getPage().getTotal();
                    // A reported total of zero drops any rows already held.
                    if(total == 0){
                        buySupplys.removeAll(buySupplys);
                    }
                    ArrayList<BuySupply> tmpLst = response.getBuysupplys();
                    if (tmpLst != null && tmpLst.size() > 0) {
                        // Page 1 builds a new adapter over the shared list. Later pages add to
                        // that same list and only notify the existing adapter.
                        if (pages == 1) {
                            buySupplys.removeAll(buySupplys);
                            buySupplys.addAll(tmpLst);
                            adapter = new MySupplyAdapter(HisSupplybuyActivity.this);
                            adapter.setData(buySupplys);
                            adapter.setDataType(dataType);
                            buySupplyLst.setAdapter(adapter);
                        } else {
                            buySupplys.addAll(tmpLst);
                            adapter.notifyDataSetChanged();
                        }
                        pages++;
                    }
                    else {
                        noData.setVisibility(View.VISIBLE);
                        buySupplys.remove(buySupplys);
                        if(adapter!=null) adapter.notifyDataSetChanged();
                        // On an empty later page the footer is removed and isLoadMore is cleared,
                        // so no further page is requested. An empty first page keeps paging
                        // enabled.
                        if (pages != 1) {
                            loadingView.setVisibility(View.GONE);
                            buySupplyLst.removeFooterView(loadingView);
                            isLoadMore = false;
                        }
                    }
                    progbar.setVisibility(View.GONE);

                }

            } catch (Exception e) {
                // Parse errors are only printed. The progress bar stays as it was, but isLoading
                // has already been cleared.
                e.printStackTrace();
            }
        }
    }
}
