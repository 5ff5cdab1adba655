/*
 * Shows a paged, endlessly scrolling list of fairs for one category. process builds the category
 * filter XML once and asks for page 1. TaskHandler appends each reply to fairs and advances pages,
 * and the scroll listener asks for the next page when the footer row comes into view at rest. The
 * fields pages, isLoading and isLoadMore are shared by both, and they keep requests one at a time
 * and stop paging after an empty page. Tapping a row opens FairDetailActivity with that fair's id.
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
import android.widget.TextView;

import cn.jalmetia.client7.adapter.FairAdapter;
import cn.jalmetia.client7.localbean.Paramater;
import cn.jalmetia.client7.simplebean.Fair;
import cn.jalmetia.client7.simplebean.Response;
import cn.jalmetia.client7.utils.HttpTask;
import cn.jalmetia.client7.utils.LogZt;
import cn.jalmetia.client7_407.R;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class FairLstActivity extends BaseActivity implements View.OnClickListener {
    private TextView title;
    private ListView fairLst;
    private RelativeLayout progbar;
    private FairAdapter adapter;
    private TaskHandler mHandler = new TaskHandler();
    private int categoryid;
    private String strFair;
    private String paramXML;
    /**
     * Number of the next page to request. It advances only after a non-empty page, so a failed or
     * empty reply leaves it unchanged and the same page is asked for again.
     */
    private int pages = 1;
    /**
     * The adapter is given this same list, so appending to it and calling notifyDataSetChanged is
     * enough to show later pages.
     */
    private ArrayList<Fair> fairs = new ArrayList<Fair>();
    private ImageView noData;
    /**
     * Together with the two fields below, set on every onScroll call and read when scrolling
     * stops.
     */
    private int lastVisiable;
    private int visibleCount;
    private int totalCount;
    private View lvFooter;
    private View loadingView;
    /**
     * Cleared once a later page comes back empty, which stops both the footer and further
     * requests.
     */
    private boolean isLoadMore = true;
    /** True while a page request is out, so a second idle at the footer asks for no page twice. */
    private boolean isLoading = false;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.buy_supply);
        lvFooter = getLayoutInflater().inflate(R.layout.history_message_lv_footer_loading, null);
        loadingView = lvFooter;
    }

    @Override
    protected void findViewById() {
        fairLst = (ListView) findViewById(R.id.supply_list);
        title = (TextView) findViewById(R.id.title_bar_text);
        progbar = (RelativeLayout) findViewById(R.id.progbar);
        noData = (ImageView) findViewById(R.id.no_data_supply);
        noData.setImageResource(R.drawable.no_data_fair);
    }

    @Override
    protected void setListener() {
        setLeftButtonListener(this);
    }

    @Override
    protected void process() {
        categoryid = getIntent().getIntExtra("categoryId", -1);
        strFair = getIntent().getStringExtra("categoryName");
        setTitle(strFair);
        new ArrayList<Paramater>();
        makeParameterXml();
        requestFair();
        setLeftButtonText(getString(R.string.go_home));
        // The footer is added before any adapter is set, which older ListView versions require.
        fairLst.addFooterView(loadingView);
        fairLst.setOnCreateContextMenuListener(this);
        fairLst.setOnScrollListener(new AbsListView.OnScrollListener() {
            // scrollState参数有
            // 0:停止滑动
            // 1:按住触摸滑动
            // 2:飞速滑动
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // State 0 is idle. A load starts only when the last visible position equals the
                // adapter count, which means the footer row is in view. The list must also be
                // longer than the screen. adapter is null until the first page arrives, and no
                // page is asked for while one is still on its way.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && adapter != null && lastVisiable == adapter.getCount()
                        && visibleCount < totalCount && isLoadMore && !isLoading) {
                    requestFair();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Position of the last visible row, counting the footer. With 20 fairs and the
                // footer in view, this is 20, which equals the adapter count.
                lastVisiable = firstVisibleItem + visibleItemCount - 1;
                visibleCount = visibleItemCount;
                totalCount = totalItemCount;

                // The loading footer shows only when rows overflow the screen and more pages may
                // follow.
                if (visibleCount < totalCount && isLoadMore) {
                    loadingView.setVisibility(View.VISIBLE);
                } else {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });

        fairLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes fairs directly, which is fine because there is no header view.
                // Tapping the footer row gives position == fairs.size(): it opens nothing.
                if (position >= fairs.size()) {
                    return;
                }
                Intent i = new Intent(FairLstActivity.this, FairDetailActivity.class);
                i.putExtra("fairId", fairs.get(position).getId());
                // The detail screen's title is the fair's category name, not the fair's own title.
                String title = fairs.get(position).getCategoryName();
                i.putExtra("fair_title", title);
                startActivity(i);
            }

        });

    }

    private void makeParameterXml() {
        ArrayList<Paramater> params = new ArrayList<Paramater>();
        // With no "categoryId" extra the value is -1, so the filter XML is built from an empty
        // parameter list.
        if (categoryid >= 0) {
            Paramater categoryIdPara = new Paramater("categoryid", categoryid + "");
            params.add(categoryIdPara);
        }
        LogZt.log("categoryId=" + categoryid);
        paramXML = buildXML("fair", params);
    }

    private void requestFair() {
        noData.setVisibility(View.GONE);
        // The full-screen spinner appears only for the first page; later pages rely on the footer
        // row.
        if (pages == 1) {
            progbar.setVisibility(View.VISIBLE);
        }
        isLoading = true;
        // pages goes into the query, for example pages=3 gives "page=3", and the same filter body
        // is sent with every page.
        new HttpTask(buildUrl("/service/fair/qfairlstp.xml", "page=" + pages),
                paramXML, mHandler, 0).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_bar_left:
                finish();
                break;
        }
    }

    public class TaskHandler extends android.os.Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String resource = (String) msg.obj;
            Serializer serializer = new Persister();
            int what = msg.what;
            // Cleared before parsing, so a failed or null reply still lets the next idle scroll
            // retry.
            isLoading = false;
            try {
                // No page is added and pages stays the same, so the same page is requested again
                // later.
                if (resource == null) {
                    progbar.setVisibility(View.GONE);
                    showToast("网络状态不佳，请重试");
                } else {
                    Response response = serializer.read(Response.class,
                            resource);

                    int total = response.getPage().getTotal();
                    // A total of zero from the server empties the list already held.
                    if (total == 0) {
                        fairs.removeAll(fairs);
                    }
                    ArrayList<Fair> tmpLst = response.getFairs();
                    if (tmpLst != null && tmpLst.size() > 0) {
                        // The first page replaces the contents and installs a new adapter; later
                        // pages only append and notify.
                        if (pages == 1) {
                            fairs.removeAll(fairs);
                            fairs.addAll(tmpLst);
                            adapter = new FairAdapter(FairLstActivity.this);
                            adapter.setData(fairs);
                            fairLst.setAdapter(adapter);
                        } else {
                            fairs.addAll(tmpLst);
                            adapter.notifyDataSetChanged();
                        }
                        pages = pages + 1;
                    } else {
                        // An empty page shows the no-data image, and after the first page it also
                        // ends paging by removing the footer.
                        noData.setVisibility(View.VISIBLE);
                        fairs.remove(fairs);
                        if (pages != 1) {
                            loadingView.setVisibility(View.GONE);
                            fairLst.removeFooterView(loadingView);
                            isLoadMore = false;
                        }

                    }
                    progbar.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Parse errors are only logged, and progbar is not hidden on this path.
                e.printStackTrace();
            }
        }

    }

}
