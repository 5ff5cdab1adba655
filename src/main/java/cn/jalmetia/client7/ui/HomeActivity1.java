/*
 * Builds the home screen: a sized title bar, an auto-advancing advert carousel with page dots, a
 * rotating notice ticker and a grid of configurable blocks that open other screens. The screen
 * sizes stored in SharedPrefHelper drive every layout size, so process reads them before any other
 * setup step. Two Timers run off the main thread and post messages to one Handler, which updates
 * the ViewPager (what 10) and the TextSwitcher (what 11) on the UI thread. Both timers are
 * cancelled in onDestroy, and a first back press asks for confirmation before the application
 * exits.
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

import cn.jalmetia.client7.adapter.Home1_BlocksAdapter;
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

public class HomeActivity1 extends BaseActivity implements ViewSwitcher.ViewFactory{
    private Context mContext = this;
    private SharedPrefHelper sp;
    private ViewPager viewPager;
    /**
     * One page view per advert, indexed in step with advertIds; the carousel task reads its size
     * to work out where to wrap.
     */
    private ArrayList<View> picViews = new ArrayList<View>();
    private ArrayList<String> advertUrls = new ArrayList<String>();
    private ArrayList<String> advertIds = new ArrayList<String>();

    private MyViewPagerAdapter vpAdapter;
    private PagerContentProvider pagerContentProvider;
    private LinearLayout dots_layout;
    private List<View> dots = new ArrayList<View>();
    private Timer timer;
    /**
     * This field and position are not read by any code shown here.
     */
    private int oldPosition;
    private int position;

    private GridView gridView;
    
    private TextSwitcher mSwitcher;
    /**
     * Filled from the notice database; announcements holds the titles at the same indices, so one
     * index k selects both a notice and its text.
     */
    private ArrayList<Notice> notices = new ArrayList<Notice>();
    private List<String> announcements = new ArrayList<String>();
    /**
     * Grows by one on each ticker tick; taking it modulo the number of announcements gives the
     * notice to show.
     */
    private int announceCount = 0;
    /**
     * The notice whose title is showing now; the click listeners read it at click time, so a tap
     * opens whatever was last shown.
     */
    private Notice currentNotice;
    private boolean notice_flag;
    private int notice_height;
    
    /**
     * Runs on the timer thread, so it does not touch views itself; it only posts what 11 to the
     * Handler. A TimerTask can be scheduled only once, so announcementProcess must run only once
     * per instance.
     */
    private TimerTask annouceTask=new TimerTask() {

        @Override
        public void run() {
            Message message = new Message();
            message.what = 11;
            handler.sendMessage(message);
            
        }
    };
    private Timer announceTimer;
    private LinearLayout titleLayout;
    private TextView title;
    private RelativeLayout viewpagerLayout;
    private ImageView noticeImg;

    Home1_BlocksAdapter gvAdapter;
    
    /**
     * These four lists are filled together by getGvAdapterBlocks, so grid position i indexes the
     * same block in each. The values are resource ids, not the values themselves.
     */
    private List<Integer> block_types=new ArrayList<Integer>();
    private List<Integer> block_imgs=new ArrayList<Integer>();
    private List<Integer> block_category=new ArrayList<Integer>();
    private List<Integer> block_names=new ArrayList<Integer>();
    private int current_categoryid;
    private String current_categoryname;
    private int current_id;
    private int pages = 1;
    private List<Fair> fairs = new ArrayList<Fair>();
    private boolean request_more = true;
    private List<Information> infos = new ArrayList<Information>();
    private LinearLayout mh_layout;
    private int screenHeight;
    private int screenWidth;
    private RelativeLayout notice_layout;
    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_home_1);
    }

    @Override
    protected void findViewById() {
        viewPager = (ViewPager) findViewById(R.id.mv_home_advert_img);
        gridView = (GridView) findViewById(R.id.mg_home_industries);
        mSwitcher = (TextSwitcher) findViewById(R.id.mt_home_annoument_content);
        dots_layout = (LinearLayout) findViewById(R.id.ml_home_dots);
        titleLayout = (LinearLayout) findViewById(R.id.mi_home_title);
        title = (TextView) titleLayout.findViewById(R.id.mt_home_title); 
        viewpagerLayout = (RelativeLayout) findViewById(R.id.mr_home_viewpager);
        mh_layout = (LinearLayout) findViewById(R.id.mh_ll);
        notice_layout = (RelativeLayout) findViewById(R.id.mr_home_annoument);
        noticeImg = (ImageView) findViewById(R.id.mt_home_annoument);
    }

    @Override
    protected void setListener() {
    }
    
    @Override
    protected void process() {
    	// Defaults to 0 when nothing is stored, in which case every size derived below comes out
    	// as 0.
    	screenHeight=SharedPrefHelper.getInt("screenHeight", 0);
    	screenWidth = SharedPrefHelper.getInt("screenWidth", 0);
    	titleProcess();
    	viewpagerProcess();
    	announcementProcess();
        
        gridviewProcess();
        
    }
    
    private void titleProcess() {
    	// The title bar takes 8% of the screen height, e.g. 0.08 * 1920 = 153.6, which is
    	// truncated to 153 px.
    	int titleheight = (int)(0.08*screenHeight);
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth,titleheight);
    	titleLayout.setLayoutParams(params);
	}

	private void announcementProcess() {
		NoticeDaoUtil helper = new NoticeDaoUtil(this);
		// The query result may be null; later code checks for that before reading notices.
		notices = helper.queryNotice();
		if (notices != null) {
		for(int i = 0; i<notices.size();i++) {
			
        	announcements.add(notices.get(i).getTitle());
        }
		}
        // The notice icon is a square whose side is 5% of the screen height.
        int height = (int) (0.05*screenHeight);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(height,height);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.leftMargin = DensityUtil.px2dip(this, DensityUtil.dip2px(mContext, 10));
        noticeImg.setLayoutParams(params);
        
        int notice_height = (int) (0.07*screenHeight);
        int w=DensityUtil.px2dip(this, DensityUtil.dip2px(this, 20));
        // The notice row spans the screen width minus a converted 20dp margin, and its height is
        // 7% of the screen height.
        notice_layout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth-w, notice_height));
        noticeImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity1.this, NoticeListActivity.class);
				startActivity(intent);
			}
		});
        
        // setFactory calls makeView to build the TextViews that the switcher alternates between,
        // so it must be set before any setText.
        mSwitcher.setFactory(this);
        Animation in = AnimationUtils.loadAnimation(this,R.anim.announcement_in);
        Animation out = AnimationUtils.loadAnimation(this,R.anim.announcement__out);
        mSwitcher.setInAnimation(in);
        mSwitcher.setOutAnimation(out);
        
        // This listener only exists when there are notices; each ticker tick installs a fresh one
        // that reads currentNotice.
        if (notices != null && notices.size() > 0) {
        	mSwitcher.setOnClickListener(new View.OnClickListener() {
        		
        		@Override
        		public void onClick(View v) {
        			Intent intent = new Intent(mContext,NoticeDetialActivity.class);
        			Bundle bundle = new Bundle();
        			bundle.putSerializable("notice", currentNotice);
        			intent.putExtras(bundle);
        			startActivity(intent);
        			
        		}
        	});
		 }
        
        announceTimer = new Timer();
        // First tick after 1 s, then every 2 s.
        announceTimer.schedule(annouceTask,1000,2000);
	}

	private void gridviewProcess() {
		getGvAdapterBlocks();
        
        gvAdapter = new Home1_BlocksAdapter(this, block_imgs);
        gridView.setAdapter(gvAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Each list holds string resource ids whose text is a number, so it is fetched and
				// parsed here; a non-numeric resource makes parseInt throw.
				Integer cate_id = block_category.get(position);
				int categoryId = Integer.parseInt(getResources().getString(cate_id));
				Integer type_id = block_types.get(position);
				int typeId=Integer.parseInt(getResources().getString(type_id));
				Integer name_id=block_names.get(position);
				String name=getResources().getString(name_id);
				/*
                 * 普通block
                 */
				if (categoryId == 0) {
					startNewActivity(typeId);
					
				}
				/*
				 * 分类block分类频道，type为1（分类），表示为资讯，5（分类）表示为展会
				 */
				else {
					if (typeId == 1) {
						Intent i = new Intent(mContext,
								InformationLstActivity.class);
						i.putExtra("categoryId", categoryId);
						i.putExtra("categoryName", name);
						startActivity(i);
					} else if (typeId == 5) {
						Intent i = new Intent(mContext, FairLstActivity.class);
						i.putExtra("categoryId", categoryId);
						i.putExtra("categoryName", name);
						startActivity(i);
					}
				}
				
				
			}

			// Maps a block type to its target screen; the MainTabActivity cases differ only in
			// their toFlag extra, and unknown types are ignored.
			private void startNewActivity(int blockType) {
				switch (blockType) {
				// 资讯
				case 1:
					Intent intent = new Intent(mContext,
							InformationLstActivity.class);
					intent.putExtra("categoryName", "资讯");
					startActivity(intent);
					break;
                 // 求购
				case 2:
					Intent sy_intent = new Intent(mContext, SupplybuyLstActivity.class);
					// datetype 0 opens the buy list and 1 opens the supply list, both in the same
					// activity.
					sy_intent.putExtra("datetype", 0);
					startActivity(sy_intent);
					break;
				// 供应
				case 3:
					Intent gi_intent = new Intent(mContext, SupplybuyLstActivity.class);
					gi_intent.putExtra("datetype", 1);
					startActivity(gi_intent);
					break;
				// 用户
				case 4:
					Intent ui_intent = new Intent(mContext, UserLstActivity.class);
					startActivity(ui_intent);
					break;
				// 展会
				case 5:
					Intent f_intent = new Intent(mContext, FairLstActivity.class);
					f_intent.putExtra("categoryName", "展会");
					startActivity(f_intent);
					break;
				// 我的供货商
				case 6:
					Intent msl_intent=new Intent(mContext, MainTabActivity.class);
					msl_intent.putExtra("toFlag", 1);
					startActivity(msl_intent);
					break;
				// 需要我
				case 7:
					Intent my_intent=new Intent(mContext, MainTabActivity.class);
					my_intent.putExtra("toFlag", 2);
					startActivity(my_intent);
					break;
				// 买卖动态
				case 8:
					Intent dy_intent=new Intent(mContext, MainTabActivity.class);
					dy_intent.putExtra("toFlag", 3);
					startActivity(dy_intent);
					break;
				// 扫码
				case 9:
					Intent camera_intent=new Intent(mContext, CaptureActivity.class);
					startActivity(camera_intent);
					break;
				// 我的收藏
				case 10:
					Intent my_collect_intent=new Intent(mContext, MainTabActivity.class);
					my_collect_intent.putExtra("toFlag", 10);
					startActivity(my_collect_intent);
					break;
				// 更多
				case 11:
					Intent gengduo_intent=new Intent(mContext, MoreLstActivity.class);
					gengduo_intent.putExtra("toFlag", 4);
					startActivity(gengduo_intent);
					break;
				default:
					break;
				}
			}
        } 
        
        );
	}
    
    /**
     * Looks up resources named by index, e.g. block_img_0, block_type_0, block_category_0 and
     * block_name_0 for i = 0. getIdentifier returns 0 when a name is missing, and that 0 is stored
     * as-is.
     */
    private void getGvAdapterBlocks() {
    	//从资源文件中获取block_count
        String block_count = getResources().getString(R.string.block_count);
        // block_count must be a numeric string resource; it decides how many grid cells exist.
        int size = Integer.parseInt(block_count);
        for (int i = 0; i < size; i++) {
        	//获取图片资源id
        	int id = getResources().getIdentifier("block_img_" + i, "drawable",
                    getPackageName());
            block_imgs.add(id);
            //获取类型
            int id_type = getResources().getIdentifier("block_type_" + i, "string",
            		getPackageName());
            block_types.add(id_type);
            //获取频道
            int id_category = getResources().getIdentifier("block_category_" + i, "string",
            		getPackageName());
            block_category.add(id_category);
            //获取频道名称
            int id_name = getResources().getIdentifier("block_name_" + i, "string",
            		getPackageName());
            block_names.add(id_name);
        }
    }
    
    private void viewpagerProcess() {
		// 按原图620*280的比例设置大小
        int width = screenWidth;
        // Keeps a 620:280 aspect ratio, e.g. a 1080 px width gives 1080 * 280 / 620 = 487.7, which
        // is truncated to 487 px.
        int height = (int) (width*280.0/620);
        viewpagerLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
        
        getAdvertUrls();
        picViews = PagerContentProvider.getInstance().getAdvicePicViews(this,
                advertUrls);
        for (int i = 0; i < picViews.size(); i++) {
            View v = picViews.get(i);
            // Assumes picViews and advertIds line up index for index; the id is captured per view
            // so each advert opens its own detail page.
            final String id = advertIds.get(i);
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,
                            AdverDetailActivity.class);
                    intent.putExtra("id", id);
                    mContext.startActivity(intent);
                }
            });
        }
        
        // Adds one dot per page, in the same order as the pages, so onPageSelected can match a dot
        // to a page by index.
        for (int i = 0; i < picViews.size(); i++) {
            View child = new View(this);
            int do_len = getResources().getDimensionPixelSize(R.dimen.do_len);
            // The dimension is read in pixels and then converted before being used as a layout
            // size.
            do_len = DensityUtil.px2dip(this, do_len);
            LogZt.log("dolen=" + do_len);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(do_len, do_len);
            params.setMargins(5, 0, 5, 0);
            child.setLayoutParams(params);
            child.setBackgroundResource(R.drawable.dot_normal);
            dots.add(child);
            dots_layout.addView(child);
        }
        
        vpAdapter = new MyViewPagerAdapter(picViews);
        viewPager.setAdapter(vpAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Highlights only the dot at the selected index and resets all the others, so
                // exactly one dot is focused.
                for (int i = 0; i < dots.size(); i++) {
                    if (i == position) {
                        dots.get(position).setBackgroundResource(
                                R.drawable.dot_focused);
                    } else {
                        dots.get(i).setBackgroundResource(R.drawable.dot_normal);
                    }
                }
            }

        });
        // Runs as a daemon timer; it advances the carousel every 2 s, starting after 2 s.
        timer = new Timer(true);
        timer.schedule(task, 2000, 2000);
	}

	public void getAdvertUrls() {
        // When the advert flag is true, the count is forced to 0 and no adverts load; otherwise
        // advert_num entries are read.
        int size = SharedPrefHelper.getBoolean("advert", false) ? 0 : SharedPrefHelper.getInt("advert_num", 0);
        for (int i = 0; i < size; i++) {
            advertUrls.add("http://advert.host.example"
                    + SharedPrefHelper.getString("advert_" + i, ""));
            advertIds.add(SharedPrefHelper.getString("advert_id_" + i, ""));
        }
    }

    /**
     * Runs on the timer thread and reads the current page from it. It picks the next page and
     * wraps to 0 after the last one, e.g. with 3 pages, 2 becomes 0 and 0 becomes 1. With no pages
     * the index passes through unchanged.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            Message msg = handler.obtainMessage();
            int currentPosition = viewPager.getCurrentItem();
            msg.what = 10;
            if (picViews != null
                    && !picViews.isEmpty()) {
                if (picViews.size() - 1 == currentPosition) {
                    currentPosition = 0;
                } else {
                    currentPosition += 1;
                }
            }
            msg.arg1 = currentPosition;
            handler.sendMessage(msg);
        }
    };
    
    /**
     * Created when the activity is constructed on the main thread, so it is bound to the main
     * looper. The timer tasks post here because only that thread may change views.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 10) {
                int position = msg.arg1;
                viewPager.setCurrentItem(position);
            } else if (msg.what == 11) {
            	if (notices != null && notices.size() > 0) {
	            	// Modulo keeps the index in range as the counter grows, e.g. with 3 notices a
	            	// count of 4 gives k = 1.
	            	int k = announceCount%announcements.size();
	            	currentNotice = notices.get(k);
	            	mSwitcher.setText(announcements.get(k));
                	announceCount++;
                	mSwitcher.setOnClickListener(new View.OnClickListener() {
 					
 					@Override
 					public void onClick(View v) {
 						Intent intent = new Intent(mContext,NoticeDetialActivity.class);
 	        			Bundle bundle = new Bundle();
 	        			bundle.putSerializable("notice", currentNotice);
 	        			intent.putExtras(bundle);
 	        			startActivity(intent);
 						
 					}
 				});
            	} else {
            		// Shown when there are no notices to rotate through; the text is "No notices
            		// yet".
            		mSwitcher.setText("暂无公告");
            	}
            	
            }
        }
    };

	@Override
	public View makeView() {
		TextView t = new TextView(this);
		// The dimension is read in pixels and converted before setTextSize, which treats its
		// argument as sp.
		float fontsize = getResources().getDimensionPixelSize(R.dimen.notice_text_size);
		fontsize = DensityUtil.px2dip(this, fontsize);
		LogZt.log("textsize=" + fontsize);
        t.setTextSize(fontsize);
        t.setSingleLine();
		return t;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Stops both timers so no more messages are posted to the Handler once the activity is
		// gone.
		announceTimer.cancel();
		timer.cancel();
		super.onDestroy();
	}
	
	/**
	 * Asks the user to confirm leaving the app; "确认" (Confirm) exits the whole application through
	 * JalmetiaApplication, and "取消" (Cancel) only closes the dialog.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确认退出吗？");
		builder.setTitle("退出提示");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				JalmetiaApplication.getInstance().exit();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event, with repeat count 0, opens the dialog, so holding the key
		// does not stack dialogs. Returning true consumes the key, so the activity does not finish
		// by default.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			dialog();
			return true;
		}
		// Other keys are not passed to the superclass handler.
		return false;
	}
}
