/*
 * Builds a home screen with a title bar, a search box, a rotating notice strip and a grid of
 * shortcut blocks. process() reads the screen size from shared preferences and sizes each strip as
 * a fraction of the screen height. It uses views fetched in findViewById(), so that must run
 * first. A Timer posts message 11 to the handler every 4000 ms, and the handler shows the next
 * cached notice title on the main thread and keeps that notice in currentNotice for the strip's
 * click. Grid clicks are routed by numeric strings read from resources, the back key asks before
 * quitting, and onDestroy() cancels the timer.
 */
package cn.jalmetia.client7.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import cn.jalmetia.client7.adapter.Home2_BlocksAdapter;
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

public class HomeActivity3 extends BaseActivity implements ViewSwitcher.ViewFactory {
	private Context mContext = this;
	private SharedPrefHelper sp;
	private int current_id;
	private String current_categoryname;
	private int current_categoryid;
	private int notice_height;
	private int screenWidth;
	private int screenHeight;

	private TextSwitcher mSwitcher; // 滚动公告

	private LinearLayout home2_layout;
	private RelativeLayout titleLayout;
	private RelativeLayout notice_layout;

	private ArrayList<Notice> notices = new ArrayList<Notice>(); // 公告信息缓存
	private Notice currentNotice;
	private List<String> announcements = new ArrayList<String>(); // 公告标题
	private ImageView noticeImg; // 公告图标
	private TextView title;
	// 定时器 //

	private Timer announceTimer; // 滚动公告
	/**
	 * Counts timer ticks and is never reset, because the handler reduces it modulo the number of
	 * titles when it is used.
	 */
	private int announceCount = 0; // 滚动第几条公告
	/**
	 * Runs on the Timer's own thread, so it touches no views and only posts message 11. The
	 * handler field is set up after this one, but run() first fires only after process() schedules
	 * the task.
	 */
	private TimerTask annouceTask = new TimerTask() {
		@Override
		public void run() {
			Message message = new Message();
			message.what = 11;
			handler.sendMessage(message);
		}
	};

	// gridview //
	private GridView gridView;

	/**
	 * Built from block_imgs and block_names once getGvAdapterBlocks() has filled them.
	 */
	Home2_BlocksAdapter gvAdapter;

	/**
	 * These four lists run in parallel by grid position and hold resource ids, not the values
	 * themselves.
	 */
	private List<Integer> block_types = new ArrayList<Integer>();
	private List<Integer> block_imgs = new ArrayList<Integer>();
	private List<Integer> block_category = new ArrayList<Integer>();
	private List<Integer> block_names = new ArrayList<Integer>();

	private int pages = 1;
	private List<Fair> fairs = new ArrayList<Fair>();
	private boolean request_more = true;
	private List<Information> infos = new ArrayList<Information>();
	private boolean notice_flag;
	private RelativeLayout search_layout;
	private ImageView search_img;
	private AutoCompleteTextView search_text;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.activity_home_3);
	}

	@Override
	protected void findViewById() {
		gridView = (GridView) findViewById(R.id.gv_home2_industries);
		mSwitcher = (TextSwitcher) findViewById(R.id.ts_home2_annoument_content);
		titleLayout = (RelativeLayout) findViewById(R.id.rl_home2_title);
		title = (TextView) titleLayout.findViewById(R.id.tv_home2_title);

		notice_layout = (RelativeLayout) findViewById(R.id.rl_home2_annoument);
		noticeImg = (ImageView) findViewById(R.id.iv_home2_annoument);
		search_img = (ImageView) findViewById(R.id.iv_home2_search);
		search_layout = (RelativeLayout) findViewById(R.id.rl_home2_search);
		search_text = (AutoCompleteTextView) findViewById(R.id.autoct_home2_search);

	}

	@Override
	protected void process() {

		// If the keys are missing the default is 0, and every height and width derived below
		// becomes 0. With a height of 1920 the title is (int)(1920*0.08) = 153 px.
		screenHeight = SharedPrefHelper.getInt("screenHeight", 0);
		screenWidth = SharedPrefHelper.getInt("screenWidth", 0);
		titleProcess();
		searchProcess();
		announcementProcess();
		gridviewProcess();
	}

	private void titleProcess() {
		int height = (int) (screenHeight * 0.08);
		titleLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, height));
	}

	private void searchProcess() {
		// With a height of 1920 the search bar is (int)(1920*0.07) = 134 px tall and fills the
		// width, with margins in pixels.
		int height = (int) (screenHeight * 0.07);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		lp.rightMargin = 10;
		lp.leftMargin = 10;
		lp.topMargin = 20;
		lp.bottomMargin = 10;
		search_layout.setLayoutParams(lp);
		search_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The trimmed text goes to MainTabActivity with toFlag 2, the same flag that grid
				// type 7 uses.
				String searchContent = search_text.getText().toString().trim();
				Intent intent = new Intent();
				intent.putExtra("search_content", searchContent);
				intent.setClass(mContext, MainTabActivity.class);
				intent.putExtra("toFlag", 2);
				startActivity(intent);
			}
		});
	}

	private void announcementProcess() {
		// 查询缓存的公告
		NoticeDaoUtil helper = new NoticeDaoUtil(this);
		// The query may give null, and then announcements stays empty. Titles are added in the
		// same order, so an index into announcements also picks the matching entry in notices.
		notices = helper.queryNotice();

		if (notices != null) {
			for (int i = 0; i < notices.size(); i++) {
				announcements.add(notices.get(i).getTitle());
			}
		}
		// -----公告
		int height = (int) (0.05 * screenHeight);
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
				height, height);
		param.addRule(RelativeLayout.CENTER_VERTICAL);
		param.leftMargin = DensityUtil.px2dip(this,DensityUtil.dip2px(mContext, 10));
		noticeImg.setLayoutParams(param);

		int layoutHeight = (int) (0.07 * screenHeight);
		int w = DensityUtil.dip2px(this, 20); //dip x 20
		// The strip is the screen width minus 20 dp converted to pixels, with a 10 px margin on
		// every side.
		LinearLayout.LayoutParams notice_layoutparams = new LinearLayout.LayoutParams(screenWidth-w, layoutHeight);
		notice_layoutparams.setMargins(10, 10, 10, 10);
		
		notice_layout.setLayoutParams(notice_layoutparams);

		// 跳转到公告列表
		noticeImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(HomeActivity3.this, NoticeListActivity.class);
				startActivity(intent);
			}
		});

		mSwitcher.setFactory(this);
		Animation in = AnimationUtils.loadAnimation(this, R.anim.announcement_in);
		Animation out = AnimationUtils.loadAnimation(this, R.anim.announcement__out);
		mSwitcher.setInAnimation(in);
		mSwitcher.setOutAnimation(out);
		// The detail click is attached only when at least one notice is cached. It sends whichever
		// notice the handler last showed.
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
		// A delay of 0 posts the first title at once; later titles follow every 4000 ms.
		announceTimer.schedule(annouceTask, 0, 4000);
	}

	/**
	 * gridview
	 */
	private void gridviewProcess() {
		// The lists must be filled before the adapter is built, because the adapter is given the
		// image and name lists.
		getGvAdapterBlocks();
		
		gvAdapter = new Home2_BlocksAdapter(this, block_imgs, block_names);
		gridView.setAdapter(gvAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Each stored id points to a string whose text is parsed as an int, so text that
				// is not a number throws NumberFormatException.
				Integer cate_id = block_category.get(position);
				int categoryId = Integer.parseInt(getResources().getString(cate_id));
				Integer type_id = block_types.get(position);
				int typeId = Integer.parseInt(getResources().getString(type_id));
				Integer name_id = block_names.get(position);
				String name = getResources().getString(name_id);
				
				
				// Category 0 sends the type to startNewActivity(). For example, category 0 with
				// type 5 opens FairLstActivity with no extras, while category 12 with type 5
				// passes categoryId 12 and the block name. A nonzero category with any type other
				// than 1 or 5 does nothing.
				if (categoryId==0)
				{
					startNewActivity(typeId);

				}else if (typeId==1)
				{
					Intent i = new Intent(mContext,InformationLstActivity.class);
					i.putExtra("categoryId",categoryId);
					i.putExtra("categoryName", name);
					startActivity(i);
				}
				else if (typeId==5)
				{
					Intent i =new Intent(mContext,FairLstActivity.class);
					i.putExtra("categoryId", categoryId);
					i.putExtra("categoryName", name);
					startActivity(i);
				}
			}

			// Maps block types 1 to 11 to screens, and any other value is ignored. MainTabActivity
			// gets toFlag 1, 2, 3 or 10, and type 9 opens the code scanner.
			private void startNewActivity(int blockType) {

				switch (blockType) {
				case 1: // 链接页跳转
					Intent intent0 = new Intent(mContext, InformationLstActivity.class);
					startActivity(intent0);

					break;
				case 2:// 链接页跳转
					Intent intent1 = new Intent(mContext, SupplybuyLstActivity.class);
					intent1.putExtra("datetype", 0);
					startActivity(intent1);

					break;
				case 3:// 链接页跳转
					Intent intent2 = new Intent(mContext, SupplybuyLstActivity.class);
					intent2.putExtra("datetype", 1);
					startActivity(intent2);

					break;
				case 4:// 链接页跳转
					Intent intent3 = new Intent(mContext, UserLstActivity.class);
					startActivity(intent3);

					break;
				case 5:// 链接页跳转
					Intent intent4 = new Intent(mContext, FairLstActivity.class);
					startActivity(intent4);

					break;
				case 6:// 链接页跳转
					Intent intent5 = new Intent(mContext, MainTabActivity.class);
					intent5.putExtra("toFlag", 1);
					startActivity(intent5);

					break;
				case 7:// 链接页跳转
					Intent intent6 = new Intent(mContext, MainTabActivity.class);
					intent6.putExtra("toFlag", 2);
					startActivity(intent6);

					break;
				case 8:// 链接页跳转
					Intent intent7 = new Intent(mContext, MainTabActivity.class);
					intent7.putExtra("toFlag", 3);
					startActivity(intent7);

					break;
				case 9:// 链接页跳转
						// 调用扫一扫

					Intent cameraIntent = new Intent(mContext, CaptureActivity.class);

					startActivity(cameraIntent);

					break;
				case 10:// 链接页跳转
					Intent intent9 = new Intent(mContext, MainTabActivity.class);
					intent9.putExtra("toFlag", 10);
					startActivity(intent9);

					break;
				case 11:// 链接页跳转
					Intent intent10 = new Intent(mContext, MoreLstActivity.class);
					intent10.putExtra("toFlag", 4);
					startActivity(intent10);

					break;

				default:
					break;
				}
			}
		});

	}

	// 获取gridview图标
	private void getGvAdapterBlocks() {
		int id;
		int name;
		int type;
		int category;
		// The block count is read from a string resource, and blocks are looked up by name, such
		// as block_img_0 to block_img_(n-1). getIdentifier returns 0 for a name that does not
		// exist, and that 0 is stored as is.
		String block_count = getResources().getString(R.string.block_count);
		int size = Integer.parseInt(block_count);
		for (int i = 0; i < size; i++) {
			id = getResources().getIdentifier("block_img_" + i, "drawable", getPackageName());
			block_imgs.add(id);
			type = getResources().getIdentifier("block_type_" + i, "string", getPackageName());
			block_types.add(type);
			category = getResources().getIdentifier("block_category_" + i, "string", getPackageName());
			block_category.add(category);
			name = getResources().getIdentifier("block_name_" + i, "string", getPackageName());
			block_names.add(name);
		}

	}

	/* textSwitcher实现 */
	@Override
	public View makeView() {
		TextView t = new TextView(this);
		// The dimension is read in pixels, converted to a dip value, and passed to setTextSize,
		// which treats the number as sp.
		float fontsize = getResources().getDimensionPixelSize(R.dimen.notice_text_size);
		fontsize =  DensityUtil.px2dip(this, fontsize);
		LogZt.log("textsize="+fontsize);
		t.setTextSize(fontsize);
		t.setSingleLine();
		return t;

	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Stops the ticks so that nothing more is posted to the handler once the activity is gone.
		announceTimer.cancel();
		super.onDestroy();
	}

	/**
	 * Asks for confirmation. The positive button closes the dialog and calls the application's
	 * exit(), and the negative button only closes it.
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
		// Only the first back event of a press opens the dialog, so holding the key does not stack
		// dialogs. Returning true stops the default finish. Any other key returns false without
		// calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();
			return true;
		}
		return false;
	}

	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 11) {
				if (announcements.size() < 1) {
					mSwitcher.setText("暂无公告");
				} else {
					// Example: with 3 titles and announceCount at 4, index is 4 % 3 = 1 and
					// announceCount becomes 5. The size check above keeps the modulo from dividing
					// by zero.
					int index = announceCount++ % announcements.size();
					currentNotice = notices.get(index);
					mSwitcher.setText(announcements.get(index));
				}
			}

		}
	};

}
