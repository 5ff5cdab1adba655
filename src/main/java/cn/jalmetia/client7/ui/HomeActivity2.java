/*
 * Builds the home screen: a title bar, a search icon, an auto-rotating advert pager with dot
 * indicators, a scrolling announcement line, and a grid of channel blocks, all sized from the
 * screen dimensions stored in SharedPrefHelper. The process method fills these in a fixed order,
 * each step reading screenWidth and screenHeight, which are loaded first. Two timers drive the
 * pager and the announcements; their tasks run off the UI thread and only post messages, so all
 * view changes happen in the shared handler. onDestroy cancels both timers, and the Back key asks
 * for confirmation before exiting the application.
 */
package cn.jalmetia.client7.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.jalmetia.client7.adapter.Home2_BlocksAdapter;
import cn.jalmetia.client7.adapter.MyViewPagerAdapter;
import cn.jalmetia.client7.adapter.PagerContentProvider;
import cn.jalmetia.client7.application.JalmetiaApplication;
import cn.jalmetia.client7.database.NoticeDaoUtil;
import cn.jalmetia.client7.simplebean.Fair;
import cn.jalmetia.client7.simplebean.Information;
import cn.jalmetia.client7.simplebean.Notice;
import cn.jalmetia.client7.utils.DensityUtil;
import cn.jalmetia.client7.utils.LogZt;
import cn.jalmetia.client7.utils.SharedPrefHelper;
import cn.jalmetia.client7_407.R;
import cn.jalmetia.mbrowser.zing.camera.CaptureActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity2 extends BaseActivity implements ViewSwitcher.ViewFactory {

    /**
     * Held as a field so the anonymous listeners below can pass the activity as their Context.
     */
    private Context mContext = this;
    
    private Timer announceTimer;
    private RelativeLayout viewpagerLayout;
    private LinearLayout mh_layout;
    private GridView gridView;
    private TextSwitcher mSwitcher;

    private ViewPager viewPager; // 滑动图片 导航
    private ArrayList<View> picViews = new ArrayList<View>(); // 图片集合
    private ArrayList<String> advertUrls = new ArrayList<String>(); // 图片 URL
    private ArrayList<String> advertIds = new ArrayList<String>(); // advertId
    private MyViewPagerAdapter vpAdapter;
    private LinearLayout dots_layout; // 小圆点
    private List<View> dots = new ArrayList<View>();

    private ArrayList<Notice> notices = new ArrayList<Notice>(); // 滚动公告
    private List<String> announcements = new ArrayList<String>();
    private RelativeLayout notice_layout;
    private ImageView noticeImg;
    private RelativeLayout titleLayout;
    private TextView title;

    /**
     * Grows by one on every announcement tick and is never reset; the handler takes it modulo the
     * number of titles to pick the next one.
     */
    private int announceCount = 0;
    /**
     * Posts message 11 (ANNOUNCEMENT) every 4 seconds; the handler, not this timer thread, updates
     * the TextSwitcher.
     */
    private TimerTask annouceTask = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = ANNOUNCEMENT;
            handler.sendMessage(message);
        }
    };
    private Notice currentNotice; // 当前显示的公告

    private List<Integer> block_types = new ArrayList<Integer>(); // 首页模块的类型：列表页来源，资讯、供求、展会、用户
    private List<Integer> block_imgs = new ArrayList<Integer>(); // 首页模块的图标
    private List<Integer> block_category = new ArrayList<Integer>(); // 首页模块的分类ID
    private List<Integer> block_names = new ArrayList<Integer>(); // 首页模块的标题

    private int pages = 1; // 频道分页加载--翻页
    private List<Fair> fairs = new ArrayList<Fair>(); // 首页模块的展会内容
    private boolean request_more = true; // 是否翻页请求标题

    private List<Information> infos = new ArrayList<Information>(); // 首页模块的咨询内容

    private int screenWidth;
    private int screenHeight;
    private SharedPrefHelper sp;

    private ImageView search_img;

    private int notice_height;

    private boolean notice_flag; // 是否公告列表



    private int current_categoryid;
    private String current_categoryname;

    private int current_id;

    private int position;
    private int oldPosition;
    private Timer timer;
    /**
     * Message codes that the handler uses to tell a picture-slide tick from an announcement tick.
     */
    private static final int PHOTO_SLIDE = 10;
    private static final int ANNOUNCEMENT = 11;


    private PagerContentProvider pagerContentProvider;

    /**
     * 重新实始化设定布局
     * */

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_home_2);
    }

    @Override
    protected void findViewById() {
        viewPager = (ViewPager) findViewById(R.id.mv_home_advert_img);
        gridView = (GridView) findViewById(R.id.mg_home_industries);
        mSwitcher = (TextSwitcher) findViewById(R.id.ts_home_annoument_content);
        dots_layout = (LinearLayout) findViewById(R.id.ml_home_dots);
        titleLayout = (RelativeLayout) findViewById(R.id.mi_home_title);
        title=(TextView) titleLayout.findViewById(R.id.mt_home_title);
        viewpagerLayout = (RelativeLayout)findViewById(R.id.mr_home_viewpager);
        mh_layout = (LinearLayout) findViewById(R.id.mh_ll);
        notice_layout = (RelativeLayout) findViewById(R.id.rl_home_annoument);
        noticeImg = (ImageView) findViewById(R.id.iv_home_annoument);
        search_img = (ImageView) findViewById(R.id.iv_home_search);
    }

    @Override
    protected void process() {
    
        // Both sizes fall back to 0 when absent, which would make every screen-relative size
        // computed below 0.
        screenHeight = SharedPrefHelper.getInt("screenHeight", 0);
        screenWidth = SharedPrefHelper.getInt("screenWidth", 0);
        
        titleProcess();
        searchProcess();
        viewpagerProcess();
        announcementProcess();
        gridviewProcess();
    }
    
    private void searchProcess() {
        // The icon is 5% of the screen height and 1.8 times as wide; for a height of 1280 that
        // gives 64 by 115 pixels.
        int height = (int) (screenHeight*0.05);
        int width = (int)(height*1.8);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = 10;
        search_img.setLayoutParams(params);
        
        search_img.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(mContext, MainTabActivity.class);
                intent.putExtra("toFlag", 2);
                intent.putExtra("flag", 1);
                startActivity(intent);
            }
        }); 
    }
    
    private void titleProcess(){
        
        // The title bar takes 8% of the screen height, e.g. 102 pixels on a 1280-pixel screen
        // after truncation.
        int height = (int) (screenHeight * 0.08);
        
        titleLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, height));
    }

    /**
     * tags:公告
     */
    private void announcementProcess() {

        // 生成滚动公告的标题
        NoticeDaoUtil helper = new NoticeDaoUtil(this);
        // Titles are copied in the same order as the notices, so index i in announcements and in
        // notices refers to the same notice; the handler depends on this to set currentNotice.
        notices = helper.queryNotice();
        if (notices != null) {
            for (int i = 0; i < notices.size(); i++) {
                announcements.add(notices.get(i).getTitle());
            }
        }
        
        int height = (int)(0.05*screenHeight);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(height, height);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.leftMargin = DensityUtil.px2dip(this, DensityUtil.dip2px(mContext, 10));
        noticeImg.setLayoutParams(params);
        
        
        // The bar is 7% of the screen height (89 pixels for 1280), and its width is the screen
        // width minus w, a value taken from 20 through DensityUtil's dip-to-pixel and pixel-to-dip
        // conversions.
        int layoutHeight = (int) (0.07*screenHeight);
        int w = DensityUtil.px2dip(this, DensityUtil.dip2px(this, 20));
        
        notice_layout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth-w, layoutHeight));
        
        noticeImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeActivity2.this,NoticeListActivity.class);
                startActivity(intent);
            }
        });

        // 赋值，添加动画
        mSwitcher.setFactory(this);
        Animation in = AnimationUtils.loadAnimation(this, R.anim.announcement_in);
        Animation out = AnimationUtils.loadAnimation(this, R.anim.announcement__out);
        mSwitcher.setInAnimation(in);
        mSwitcher.setOutAnimation(out);

        // The detail click is only wired when there is at least one notice; it sends whichever
        // notice the handler last displayed.
        if(notices!=null && notices.size()>0){
            mSwitcher.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 查看公告详情
                    Intent intent = new Intent(mContext, NoticeDetialActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("notice", currentNotice);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });
        }
        
        // 设置滚动公告的定时器
        announceTimer = new Timer();
        // First tick fires at once and then every 4 seconds, so the first title, or the empty
        // placeholder, appears right away.
        announceTimer.schedule(annouceTask, 0, 4000);
        
    }

    private void gridviewProcess() {
        // The four block lists must be filled before the adapter is built and before any click,
        // because a click reads all of them at the same position.
        getGvAdapterBlocks();
        gvAdapter = new Home2_BlocksAdapter(this, block_imgs, block_names);
        gridView.setAdapter(gvAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The lists hold resource ids, not values; the strings they point to are parsed as
                // integers, so each block_category_i and block_type_i string must hold a number or
                // parseInt throws.
                int cate_id = block_category.get(position);
                int categoryId = Integer.parseInt(getResources().getString(cate_id));

                Integer type_id = block_types.get(position);
                int typeId = Integer.parseInt(getResources().getString(type_id));
                
                Integer name_id = block_names.get(position);
                String name = getResources().getString(name_id);
                // Category 0 chooses the screen by block type alone; otherwise only type 1
                // (information list) and type 5 (fair list) open a screen, carrying the category
                // id and block name, and any other type does nothing. For example, category "0"
                // with type "4" opens the user list.
                if (categoryId == 0) { // 新增模块
                    startNewActivity(typeId);
                } else if (typeId == 1) { // 推荐 - 资讯
                    Intent i = new Intent(mContext, InformationLstActivity.class);
                    i.putExtra("categoryId", categoryId);
                    i.putExtra("categoryName", name);
                    startActivity(i);
                } else if (typeId == 5) { // 推荐 - 展会
                    Intent i = new Intent(mContext, FairLstActivity.class);
                    i.putExtra("categoryId", categoryId);
                    i.putExtra("categoryName", name);
                    startActivity(i);
                }
            }

            private void startNewActivity(int blockType) {
                // Each type from 1 to 11 opens one fixed screen, several of them MainTabActivity
                // with a toFlag choosing the tab; a type outside that range starts nothing.
                switch (blockType) {
                case 1:
                    Intent intent1 = new Intent(mContext, InformationLstActivity.class);
                    startActivity(intent1);
                    break;
                case 2:
                    Intent intent = new Intent(mContext, SupplybuyLstActivity.class);
                    intent.putExtra("datetype", 0);
                    startActivity(intent);
                    break;
                case 3:
                    Intent intent_1 = new Intent(mContext, SupplybuyLstActivity.class);
                    intent_1.putExtra("datetype", 1);
                    startActivity(intent_1);
                    break;
                case 4:
                    Intent intent_2 = new Intent(mContext, UserLstActivity.class);
                    startActivity(intent_2);
                    break;
                case 5:
                    Intent intent_3 = new Intent(mContext, FairLstActivity.class);
                    startActivity(intent_3);
                    break;
                
                case 6:
                    Intent userCenterIntent= new Intent(mContext, MainTabActivity.class);
                    userCenterIntent.putExtra("toFlag", 1);
                    startActivity(userCenterIntent);
                    
                    break;
                case 7:
                    Intent searchIntent = new Intent(mContext, MainTabActivity.class);
                    searchIntent.putExtra("toFlag", 2);
                    startActivity(searchIntent);
                    break;
                case 8:
                    Intent messageIntent = new Intent(mContext, MainTabActivity.class);
                    messageIntent.putExtra("toFlag", 3);
                    startActivity(messageIntent);
                    break;
                    
                case 9:
                    Intent cameraIntent = new Intent(mContext, CaptureActivity.class);
                    startActivity(cameraIntent);
                    break;
                
                case 10:
                    Intent serviceIntent = new Intent(mContext, MainTabActivity.class);
                    serviceIntent.putExtra("toFlag", 10);
                    startActivity(serviceIntent);
                    break;
                
                case 11:
                    Intent intent_more = new Intent(mContext, MoreLstActivity.class);
                    intent_more.putExtra("toFlag", 4);
                    startActivity(intent_more);
                    break;
                }
            }
        });
    }

    /**
     * tags:频道模块 模块资源 获取频道模块的资源信息
     */
    private void getGvAdapterBlocks() {
        // block_count sets how many blocks there are; for each index i the drawable block_img_i
        // and the strings block_type_i, block_category_i and block_name_i are looked up by name. A
        // name that is not defined yields id 0, which fails once the click handler asks for that
        // string.
        String block_count = getResources().getString(R.string.block_count);
        int size = Integer.parseInt(block_count);
        for (int i = 0; i < size; i++) {
            int drawable = getResources().getIdentifier("block_img_" + i, "drawable", getPackageName());
            block_imgs.add(drawable);
            int type = getResources().getIdentifier("block_type_" + i, "string", getPackageName());
            block_types.add(type);
            int cate = getResources().getIdentifier("block_category_" + i, "string", getPackageName());
            block_category.add(cate);
            int name = getResources().getIdentifier("block_name_" + i, "string", getPackageName());
            block_names.add(name);
        }
    }

    private void viewpagerProcess() {
       
        int width = screenWidth;
        // The pager keeps a 620:200 aspect ratio across the full width; a 720-pixel screen gives
        // 232 pixels of height.
        int height = (int) (screenWidth*200.0/620);
        
        viewpagerLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        
        //图片加载
        getAdvertUrls();
        // The click loop below takes advertIds.get(i) for each view, so it relies on the provider
        // returning one view per URL in the same order as getAdvertUrls stored them.
        picViews = PagerContentProvider.getInstance().getAdvicePicViews(this, advertUrls);
        
        for(int i=0; i<picViews.size(); i++) {
            View v = picViews.get(i);
            final String id = advertIds.get(i);
            v.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                        Intent intent = new Intent(mContext,AdverDetailActivity.class);
                        intent.putExtra("id", id);
                        mContext.startActivity(intent);
                }
            });
        }
        
        //生成小圆点
        for (int i = 0; i < picViews.size(); i++) {
            View child = new View(this);
            int do_len = this.getResources().getDimensionPixelSize(R.dimen.do_len);
            // The pixel size from the dimension resource is passed through px2dip and then used
            // directly as a pixel size for the dot.
            do_len = DensityUtil.px2dip(this, do_len);
            LogZt.log("dolen="+do_len);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams( do_len,  do_len);
            params.setMargins(5, 0, 5, 0);
            child.setLayoutParams(params);
            child.setBackgroundResource(R.drawable.dot_normal); // 默认都是未选中
            dots.add(child);
            dots_layout.addView(child);
        }

        vpAdapter = new MyViewPagerAdapter(picViews);
        viewPager.setAdapter(vpAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int position) {
                // Only the dot at the selected position is focused; every other dot is reset to
                // normal, so exactly one is highlighted after any page change.
                for (int i = 0; i < dots.size(); i++) {
                    if (i == position) {
                        dots.get(position).setBackgroundResource(R.drawable.dot_focused);
                    } else {
                        dots.get(i).setBackgroundResource(R.drawable.dot_normal);
                    }
                }
            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            public void onPageScrollStateChanged(int arg0) {
            }
        });
        // A daemon timer: first slide after 2 seconds, then every 5 seconds; the task only posts
        // to the handler.
        timer = new Timer(true);
        timer.schedule(task, 2000, 5 * 1000); // 每5秒切换一次图片
        
    }
    
    /**
     * 获取广告图片
     */
    public void getAdvertUrls() {
        // A true "advert" flag suppresses all adverts by forcing the count to 0; otherwise
        // advert_num entries are read.
        int size = SharedPrefHelper.getBoolean("advert", false) ? 0 : SharedPrefHelper.getInt("advert_num", 0);
        for (int i = 0; i < size; i++) {
            // Each stored value is appended to a fixed host prefix to form the image URL, and its
            // id is kept at the same index for the click handler.
            advertUrls.add("http://ads.example"+SharedPrefHelper.getString("advert_" + i, ""));
            advertIds.add(SharedPrefHelper.getString("advert_id_" + i, ""));
        }
    }
    
    /**
     * 图片轮播
     */
    TimerTask task = new TimerTask() {
    
        @Override
        public void run() {
    
            // Runs on the timer thread, so it only computes the next index and leaves
            // setCurrentItem to the handler.
            Message msg = handler.obtainMessage();
            int currentPosition = viewPager.getCurrentItem();
            // 跳转到下一个View
            msg.what = PHOTO_SLIDE;
            // With no adverts the slide index stays put.
            if (picViews == null || picViews.isEmpty()) {} else if ((picViews.size() - 1) == currentPosition) {
                currentPosition = 0;
            } else {
                currentPosition++;
            }
            msg.arg1 = currentPosition;
            handler.sendMessage(msg);
    
        }
    };
    
    /**
     * Created while the activity is constructed, so it handles messages on that thread's looper,
     * the UI thread, which lets it touch views that the timer tasks cannot.
     */
    Handler handler = new Handler() {
    
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == PHOTO_SLIDE) {
                int position = msg.arg1;
                viewPager.setCurrentItem(position);
            } else if(msg.what==ANNOUNCEMENT){
                // Without any titles a fixed placeholder meaning "no announcements" is shown on
                // every tick.
                if(announcements.size()<1){
                    mSwitcher.setText("暂无公告");
                }else{
                // Post-increment then modulo cycles through the titles; with 3 titles, counts 0,
                // 1, 2, 3 give positions 0, 1, 2, 0.
                int position = announceCount++;
                position %= announcements.size();
                // 获得当前公告
                currentNotice = notices.get(position);
                mSwitcher.setText(announcements.get(position));
                }
            }
        }
    };

    @Override
    public View makeView() {
        // Called by the TextSwitcher after setFactory to create the views it swaps between; every
        // line is single-line at the configured size.
        TextView t = new TextView(this);
        float fontsize = this.getResources().getDimensionPixelSize(R.dimen.notice_text_size);
        // The pixel value from the dimension resource is converted with px2dip before being passed
        // to setTextSize.
        fontsize = DensityUtil.px2dip(this, fontsize);
LogZt.log("textsize="+fontsize);
        t.setTextSize(fontsize);
        t.setSingleLine();
        return t;
    }

    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Stops both timers so no more slide or announcement messages are posted to the handler
        // after the activity is gone; both timers are created in process, which has to have run
        // first.
        announceTimer.cancel();
        timer.cancel();
        super.onDestroy();
    }

    Home2_BlocksAdapter gvAdapter;

    protected void setListener() {

    }

    /**
     * A confirmation dialog where confirming asks JalmetiaApplication to exit and cancelling only
     * closes the dialog.
     */
    protected void dialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确认退出吗？");
        builder.setTitle("退出提示");
        builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                JalmetiaApplication.getInstance().exit();
            }
        });
        builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // 按下的如果是BACK，同时没有重复
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            dialog();
            return true;
        }
        return false;

    }
}
