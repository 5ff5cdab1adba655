/*
 * Builds a home screen with four parts: a title bar, an advert pager that turns its own pages and
 * has dot indicators, an announcement line that rotates through titles from the local notice
 * store, and a list of category blocks described by numbered resources. process() runs the four
 * setup steps in a fixed order. Two timers post messages to one shared Handler: what=10 moves the
 * pager and what=11 moves the announcement, and the Handler, created with the activity, applies
 * both on the UI thread. Block taps, advert taps and announcement taps each open another activity,
 * and Back asks before exiting.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.jalmetia.client7.adapter.Home4_BlocksAdapter;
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

/**
 * Implements ViewSwitcher.ViewFactory so that mSwitcher can get its TextViews from makeView() once
 * setFactory(this) is called.
 */
public class HomeActivity4 extends BaseActivity implements ViewSwitcher.ViewFactory {

	private Context mContext = this;

	/**
	 * Both screen sizes come from shared preferences in process(), and every layout size below is
	 * derived from them; the stored default of 0 would give zero-sized layouts.
	 */
	private int screenHeight;
	private int screenWidth;

	private ImageView noticeImg;
	private ViewPager viewPager;
	/**
	 * Holds one page view per advert URL; index i lines up with advertIds and with the dot at
	 * index i in dots.
	 */
	private ArrayList<View> picViews = new ArrayList<View>();
	private ArrayList<String> advertUrls = new ArrayList<String>();
	private ArrayList<String> advertIds = new ArrayList<String>();

	private ListView blocksView;
	private TextSwitcher mSwitcher;
	private LinearLayout dots_layout;
	/**
	 * One indicator view per pager page; onPageSelected gives the focused background to the dot at
	 * the selected index only.
	 */
	private List<View> dots = new ArrayList<View>();
	private MyViewPagerAdapter vpAdapter;
	private PagerContentProvider pagerContentProvider;
	private int oldPosition;
	private int position;
	private LinearLayout mh_layout;
	private RelativeLayout titleLayout;
	private TextView title;
	private RelativeLayout viewpagerLayout;
	private RelativeLayout notice_layout;
	/**
	 * notices and announcements are parallel: announcements.get(i) is the title of notices.get(i),
	 * and the handler uses that index to pick currentNotice.
	 */
	private ArrayList<Notice> notices = new ArrayList<Notice>();
	private List<String> announcements = new ArrayList<String>();
	/**
	 * The notice whose title was shown most recently; the switcher's click listener sends it to
	 * the detail screen.
	 */
	private Notice currentNotice;
	/**
	 * A counter that only grows; the handler takes it modulo the announcement count to cycle
	 * through the titles.
	 */
	private int announceCount = 0;

	private Timer timer;
	private Timer announceTimer;
	/**
	 * Runs on the Timer's own thread, so it only posts what=11 and leaves the view update to the
	 * handler.
	 */
	private TimerTask annouceTask = new TimerTask() {
		public void run() {
			Message message = new Message();
			message.what = 11;
			handler.sendMessage(message);
		}
	};
	Home4_BlocksAdapter blocksAdapter;
	/**
	 * block_types, block_imgs, block_category and block_names are parallel lists of resource IDs,
	 * and entry i of each is filled from the resources named with suffix i.
	 */
	private List<Integer> block_types = new ArrayList<Integer>();
	private List<Integer> block_imgs = new ArrayList<Integer>();
	private List<Integer> block_category = new ArrayList<Integer>();
	private List<Integer> block_names = new ArrayList<Integer>();
	private int pages = 1;

	private boolean notice_flag;
	private SharedPrefHelper sp;
	private List<Fair> fairs = new ArrayList<Fair>();
	private boolean request_more = true;
	private List<Information> infos = new ArrayList<Information>();

	private int current_id;
	private String current_categoryname;
	private int current_categoryid;

	private int notice_height;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_home_4);
	}

	@Override
	protected void findViewById() {
		viewPager = (ViewPager) findViewById(R.id.mv_home_advert_img);
		blocksView = (ListView) findViewById(R.id.mg_home_industries);
		mSwitcher = (TextSwitcher) findViewById(R.id.ts_home_annoument_content);
		dots_layout = (LinearLayout) findViewById(R.id.ml_home_dots);
		titleLayout = (RelativeLayout) findViewById(R.id.mi_home_title);
		title = (TextView) titleLayout.findViewById(R.id.mt_home_title);
		viewpagerLayout = (RelativeLayout) findViewById(R.id.mr_home_viewpager);
		mh_layout = (LinearLayout) findViewById(R.id.mh_ll);
		notice_layout = (RelativeLayout) findViewById(R.id.rl_home_annoument);
		noticeImg = (ImageView) findViewById(R.id.iv_home_annoument);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void process() {
		// The setup steps below depend on these two values, so they must be read before the steps
		// run.
		screenHeight = SharedPrefHelper.getInt("screenHeight", 0);
		screenWidth = SharedPrefHelper.getInt("screenWidth", 0);
		titleProcess();
		viewpagerProcess();
		announcementProcess();
		gridviewProcess();
	}

	private void titleProcess() {
		// The title bar is 8% of the screen height; for a height of 1280 that gives (int) 102.4 =
		// 102 px.
		int height = (int) (screenHeight * 0.08);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, height));
	}

	private void announcementProcess() {
		NoticeDaoUtil helper = new NoticeDaoUtil(this);
		notices = helper.queryNotice();
		// The notice query may return null, in which case no titles are added and the handler
		// shows the empty-notice text.
		if (notices != null) {
			for (int i = 0; i < notices.size(); i++) {
				announcements.add(notices.get(i).getTitle());
			}
		}
		// The notice icon is a square 5% of the screen height, so 1280 gives 64 px on each side.
		int height = (int) (0.05 * screenHeight);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(height, height);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.leftMargin = DensityUtil.px2dip(this, DensityUtil.dip2px(mContext, 10));
		noticeImg.setLayoutParams(params);

		// The announcement row is 7% of the screen height (1280 gives 89) and is narrowed by w
		// from the full screen width.
		int layoutHeight = (int) (0.07 * screenHeight);
		int w = DensityUtil.px2dip(this, DensityUtil.dip2px(this, 20));
		notice_layout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth - w,
				layoutHeight));
		noticeImg.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity4.this, NoticeListActivity.class);
				startActivity(intent);
			}
		});
		mSwitcher.setFactory(this);
		Animation in = AnimationUtils.loadAnimation(this, R.anim.announcement_in);
		Animation out = AnimationUtils.loadAnimation(this, R.anim.announcement__out);
		mSwitcher.setInAnimation(in);
		mSwitcher.setOutAnimation(out);
		// The detail-screen listener is attached only when at least one notice exists.
		if (notices != null && notices.size() > 0) {
			mSwitcher.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, NoticeDetialActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("notice", currentNotice);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
		}
		announceTimer = new Timer();
		// The delay is 0, so the first title appears at once and a new one every 4000 ms after
		// that.
		announceTimer.schedule(annouceTask, 0, 4000);
	}

	private void gridviewProcess() {
		getGvAdapterBlocks();
		blocksAdapter = new Home4_BlocksAdapter(this, block_imgs, block_names);
		blocksView.setAdapter(blocksAdapter);
		blocksView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				// Each list holds a string resource ID whose text is parsed as an int; a
				// non-numeric text makes parseInt throw NumberFormatException.
				Integer cate_id = block_category.get(position);
				int categoryId = Integer.parseInt(getResources().getString(cate_id.intValue()));

				Integer type_id = block_types.get(position);
				int typeId = Integer.parseInt(getResources().getString(type_id.intValue()));

				Integer name_id = block_names.get(position);
				String name = getResources().getString(name_id.intValue());

				// A category of 0 sends the block to the generic screen chosen by its type;
				// otherwise type 1 opens information and type 5 opens fairs, both filtered by the
				// category, and any other type does nothing.
				if (categoryId == 0) {
					startNewActivity(typeId);
				} else if (typeId == 1) {
					intent = new Intent(mContext, InformationLstActivity.class);
					intent.putExtra("categoryId", categoryId);
					intent.putExtra("categoryName", name);
					startActivity(intent);
				} else if (typeId == 5) {
					intent = new Intent(mContext, FairLstActivity.class);
					intent.putExtra("categoryId", categoryId);
					intent.putExtra("categoryName", name);
					startActivity(intent);
				}
			}

			// Maps block types 1 to 11 to screens; MainTabActivity gets toFlag 1, 2, 3 or 10 to
			// choose its tab, and an unknown type starts nothing.
			private void startNewActivity(int blockType) {
				Intent intent = null;
				switch (blockType) {
				case 1:// 资讯
					intent = new Intent(mContext, InformationLstActivity.class);
					intent.putExtra("categoryName", "资讯");
					startActivity(intent);
					break;
				case 2:// 出售
					intent = new Intent(mContext, SupplybuyLstActivity.class);
					intent.putExtra("datetype", 0);
					startActivity(intent);
					break;
				case 3:// 采购
					intent = new Intent(mContext, SupplybuyLstActivity.class);
					intent.putExtra("datetype", 1);
					startActivity(intent);
					break;
				case 4:// 供应商
					intent = new Intent(mContext, UserLstActivity.class);
					startActivity(intent);
					break;
				case 5:// 展会
					intent = new Intent(mContext, FairLstActivity.class);
					intent.putExtra("categoryName", "展会");
					startActivity(intent);
					break;
				case 6:// 我的供应
					intent = new Intent(mContext, MainTabActivity.class);
					intent.putExtra("toFlag", 1);
					startActivity(intent);
					break;
				case 7:// 我的采购
					intent = new Intent(mContext, MainTabActivity.class);
					intent.putExtra("toFlag", 2);
					startActivity(intent);
					break;
				case 8:// 个人中心
					intent = new Intent(mContext, MainTabActivity.class);
					intent.putExtra("toFlag", 3);
					startActivity(intent);
					break;
				case 9://扫一扫
					Intent cameraIntent = new Intent(mContext,CaptureActivity.class);
					startActivity(cameraIntent);
					break;
				case 10://我的展会
					intent = new Intent(mContext, MainTabActivity.class);
					intent.putExtra("toFlag", 10);
					startActivity(intent);
					break;
				case 11: // 更多
					intent = new Intent(mContext, MoreLstActivity.class);
					intent.putExtra("toFlag", 4);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		});

	}

	private void getGvAdapterBlocks() {
		// The number of blocks is a string resource parsed as an int, and each index i from 0 to
		// size-1 looks up resources by name; getIdentifier returns 0 when a name does not exist.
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
		// The pager keeps a 640:250 aspect ratio, so a width of 720 gives (int) 281.25 = 281 px.
		int height = (int) (width * 250d / 640d);

		viewpagerLayout.setLayoutParams(new LinearLayout.LayoutParams(width, height));
		getAdvertUrls();


		picViews = PagerContentProvider.getInstance().getAdvicePicViews(this, advertUrls);

		for (int i = 0; i < picViews.size(); i++) {

			View v = picViews.get(i);
			// This reads advertIds by the pager index, so it relies on the provider returning
			// exactly one view per URL, in the same order.
			final String id = advertIds.get(i);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, AdverDetailActivity.class);
					intent.putExtra("id", id);
					mContext.startActivity(intent);
				}
			});
		}

		for (int i = 0; i < picViews.size(); i++) {
			View child = new View(this);
			// Each dot is a square whose side comes from the do_len dimension after px2dip; the
			// margins are 5 px on each side.
			int do_len = getResources().getDimensionPixelSize(R.dimen.do_len);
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
			public void onPageSelected(int position) {
				for (int i = 0; i < dots.size(); i++) {
					if (i == position) {
						dots.get(position).setBackgroundResource(R.drawable.dot_focused);
					} else {
						dots.get(i).setBackgroundResource(R.drawable.dot_normal);
					}
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		// true makes this a daemon timer; task posts what=10 messages that the handler turns into
		// page changes.
		timer = new Timer(true);
		// 延迟2000ms，每隔5000ms执行一次task
		timer.schedule(task, 2000, 5 * 1000);

	}

	public void getAdvertUrls() {
		// When the "advert" flag is true no adverts are loaded; otherwise advert_num gives how
		// many advert_i / advert_id_i pairs to read.
		int size = SharedPrefHelper.getBoolean("advert", false) ? 0 : SharedPrefHelper.getInt("advert_num", 0);
		for (int i = 0; i < size; i++) {
			// Each URL is a fixed prefix plus the stored path; a missing path leaves only the
			// prefix, and a missing ID becomes an empty string.
			advertUrls.add("http://app.example" + SharedPrefHelper.getString("advert_" + i, ""));
			advertIds.add(SharedPrefHelper.getString("advert_id_" + i, ""));
		}
	}

	@Override
	public View makeView() {
		// TextSwitcher calls this once for each of the two views it swaps between, so both get the
		// same size and single-line setting.
		TextView t = new TextView(this);
		float fontsize = getResources().getDimensionPixelSize(R.dimen.notice_text_size);
		// The pixel dimension is converted with px2dip before setTextSize, which reads its
		// argument in scaled pixels.
		fontsize = DensityUtil.px2dip(this, fontsize);

		LogZt.log("textsize=" + fontsize);
		t.setTextSize(fontsize);
		t.setSingleLine();
		return t;
	}

	TimerTask task = new TimerTask() {
		public void run() {
			Message msg = handler.obtainMessage();
			// The next page wraps around: with 3 adverts and the current item at 2, arg1 becomes
			// 0; otherwise it is current + 1.
			int currentPosition = viewPager.getCurrentItem();
			msg.what = 10;
			// When there are no adverts the pager is told to stay on its current page.
			if (picViews == null || picViews.isEmpty()) {
				msg.arg1 = currentPosition;
			} else {
				if (picViews.size() - 1 == currentPosition) {
					msg.arg1 = 0;
				} else {
					msg.arg1 = currentPosition + 1;
				}
			}

			handler.sendMessage(msg);
		}

	};

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			if (msg.what == 10) {
				// Page changes happen here on the handler's thread, not on the timer thread that
				// computed the target.
				int position = msg.arg1;
				viewPager.setCurrentItem(position);
			} else if (msg.what == 11) {
				if (announcements.size() < 1) {
					mSwitcher.setText("暂无公告");
				} else {
					// With 3 announcements and announceCount at 4, the index is 4 % 3 = 1, and the
					// counter then moves on to 5.
					int noticeIndex = announceCount % announcements.size();
					announceCount++;
					currentNotice = notices.get(noticeIndex);
					mSwitcher.setText(announcements.get(noticeIndex));
				}
			}
		}

	};

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onDestroy() {
		// Cancelling both timers stops new messages from being posted to the handler after the
		// views are destroyed.
		announceTimer.cancel();
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * Asks before leaving; only the confirm button calls the application's exit(), and cancel just
	 * closes the dialog.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(HomeActivity4.this);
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
		// Only the first press of Back opens the exit dialog and consumes the key; held-key repeats
		// are ignored. Returning false for other keys lets the system handle them by default.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();
			return true;
		}
		return false;
	}

}
