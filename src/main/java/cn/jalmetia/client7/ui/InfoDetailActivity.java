/*
 * Shows one information item fetched by the numeric id passed in the starting intent. process
 * sends the detail request, and TaskHandler parses the XML reply into a Response, keeps its first
 * Information in the shared field info, and calls setInfo to fill the title, date, text and image
 * pager. The share and collect buttons both read that same info. Collect first checks login, then
 * posts the item as XML to the collection service, and PostTaskHandler turns the reply code into a
 * toast.
 */
package cn.jalmetia.client7.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalmetia.client7.adapter.MyPageChangeListener;
import cn.jalmetia.client7.adapter.MyViewPagerAdapter;
import cn.jalmetia.client7.adapter.PagerContentProvider;
import cn.jalmetia.client7.localbean.Paramater;
import cn.jalmetia.client7.simplebean.Information;
import cn.jalmetia.client7.simplebean.Response;
import cn.jalmetia.client7.utils.HttpTask;
import cn.jalmetia.client7.utils.LogZt;
import cn.jalmetia.client7.utils.JalmetiaUtils;
import cn.jalmetia.client7.utils.PrefHelper;
import cn.jalmetia.client7.utils.SharedPrefHelper;
import cn.jalmetia.client7_407.R;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class InfoDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView title;
	
	private TextView infoTitle;

	private TextView infoTime;

	private TextView infoContent;
	
	private TaskHandler mHandler = new TaskHandler();

	private Information info;
	
	private View shareBtn;
	
	private View viewPagerLayout;

	private View collectBtn;

	private PagerContentProvider pagerContentProvider;

	private ViewPager viewPager;

	private LinearLayout circleViewsLayout;

	private RelativeLayout progbar;
	
	private int id;
	
	@Override
	protected void findViewById() {
		infoTitle = (TextView) findViewById(R.id.info_title);
		infoTime = (TextView) findViewById(R.id.info_time);
		infoContent = (TextView) findViewById(R.id.info_content);
		shareBtn = findViewById(R.id.share_layout);
		collectBtn = findViewById(R.id.collection_layout);
		shareBtn.setOnClickListener(new MyOnClickListener());
		collectBtn.setOnClickListener(new MyOnClickListener());
		title = (TextView) findViewById(R.id.title_bar_text);
		viewPager = (ViewPager) findViewById(R.id.main_viewPager);
		circleViewsLayout = (LinearLayout) findViewById(R.id.circleViews_linearLayout);
		viewPagerLayout = findViewById(R.id.detail_viewPager_layout);
		// The helper is bound to this context first, so the saved width can be read on the next
		// line. A missing key gives 0, which makes the pager zero-sized.
		SharedPrefHelper.getSp(this);
		int screenWidth = SharedPrefHelper.getInt("screenWidth",0);
		// pager height is 14/22 of the screen width
		int height = (int) (screenWidth*0.6363636363636364d);
		viewPagerLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, height));
		progbar = (RelativeLayout)findViewById(R.id.progbar);
	}

	@Override
	protected void loadLayout() {
		setContentView(R.layout.info_detail);
	}

	@Override
	protected void process() {
		String title = getIntent().getStringExtra("info_title");
		LogZt.log("title="+title);
		setTitle(title);
		setLeftButtonText(getString(R.string.back));
		// A missing extra makes the id 0, and that 0 is still requested.
		id = getIntent().getIntExtra("infoId", 0);
		// The id goes in the query string, so id 42 produces "id=42".
		String	infoUrl = buildUrl("/service/infrm/qinfrm.xml",
				"id=" + id);
		// No parameter XML is passed here, unlike the collect request. The reply reaches mHandler
		// with what 0.
		new HttpTask(infoUrl, null,
				mHandler,0).start();
	}

	@Override
	protected void setListener() {
		setLeftButtonListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
	
	/**
	 * One instance of this listener serves both the share and the collect buttons, and it routes
	 * each tap by the tapped view's id.
	 */
	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.share_layout:
				shareAction(infoTitle.getText().toString());
				break;

			case R.id.collection_layout:
				// A user who is not logged in is sent to the user center instead, and no request
				// is made.
				if(!JalmetiaUtils.getInstance(InfoDetailActivity.this).checkIsUserLogin()){
				    Intent intent = new Intent(InfoDetailActivity.this, UserCenterFragmentActivity.class);
				    InfoDetailActivity.this.startActivity(intent);
				}else if(info!=null){
					ArrayList<Paramater> Params = new ArrayList<Paramater>();
					// info stays null until the detail response arrives, so a tap before then
					// posts nothing.
					Paramater titlePara = new Paramater("title",info.getTitle());
					Paramater publishTime = new Paramater("publishTime", info.getPublishTime());
					Paramater contentType = new Paramater("contentType", "4");
					// An imgUrl parameter is added only for a non-blank cover, and it then comes
					// before all the other parameters in the list.
					if (info.getCover() != null
							&& !"".equals(info.getCover().trim())) {
						Paramater imgPara = new Paramater("imgUrl", info.getCover());
						Params.add(imgPara);
					}
					Paramater contentId = new Paramater("contentId", String.valueOf(info.getId()));
					// The member id comes from the stored login data and is sent as text.
					Paramater memberId = new Paramater("memberId", String.valueOf(PrefHelper.getUserId(InfoDetailActivity.this)));
					Params.add(titlePara);
					Params.add(publishTime);
					Params.add(contentType);
					Params.add(contentId);
					Params.add(memberId);
					
					String paramXml = JalmetiaUtils.buildXML("collect", Params);
					
					new HttpTask(buildUrl("/service/cllct/icllct.xml", null), paramXml,
							new PostTaskHandler(),0).start();
				}
				break;
			}
		}
	}
	
	/**
	 * Only codes 1 (saved) and -1 (already saved) produce a toast. Any other code shows nothing,
	 * and a parse error is only printed.
	 */
	class PostTaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try{
				String resource = (String) msg.obj;
				Serializer serializer = new Persister();
				Response response = serializer.read(Response.class, resource);
				if(response.getCode()==1){
					Toast.makeText(InfoDetailActivity.this, "收藏成功！", Toast.LENGTH_SHORT).show();
				}
				if(response.getCode()==-1){
					Toast.makeText(InfoDetailActivity.this, "您已经收藏过这条信息了！", Toast.LENGTH_SHORT).show();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * A null reply body is treated as a failed request.
	 */
	public class TaskHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String resource = (String) msg.obj;
			if(resource==null){
				progbar.setVisibility(View.GONE);
				showToast("网络状态不佳，请重试");
			}else{
			    Serializer serializer = new Persister();
                try {
                    Response response = serializer.read(Response.class, resource);
                    if (response.getInformations() != null) {
                        // Only the first item of the list is shown. An empty list makes get(0)
                        // throw, and the catch below then shows the retry hint. Any exception
                        // thrown inside setInfo is handled the same way.
                        info = response.getInformations().get(0);
                        setInfo();
                    }
                    // If parsing throws, the catch hides the progress overlay instead and shows
                    // the retry hint.
                    progbar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    progbar.setVisibility(View.GONE);
                    showToast("网络状态不佳，请重试");
                }
			}
		}
	}
	
	private void setInfo(){
		// getTitle() must not be null here, or the catch in TaskHandler takes over.
		infoTitle.setText(info.getTitle().trim());
        String categoryName = info.getCategoryName();
        LogZt.log("categoryName="+categoryName);
        SpannableStringBuilder	spannable = new SpannableStringBuilder("("
                + info.getAccessCount() + "次阅览)");
        ForegroundColorSpan span = new ForegroundColorSpan(Color.BLACK);
        spannable.setSpan(span, 0, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // Only the first ten characters are kept, so a yyyy-MM-dd HH:mm value shows as yyyy-MM-dd.
        // A shorter string throws, and the exception lands in TaskHandler's catch.
        infoTime.setText(info.getPublishTime().substring(0, 10));
        // Every carriage return becomes a newline, so a "\r\n" pair shows as two line breaks.
        infoContent.setText(StringUtils.replaceChars(info.getContent(), '\r', '\n'));
        // With 0 images the pager is hidden. With 1 image the pager shows without the dot row, and
        // with more than 1 the dots are shown too.
        if (info.getImgCount()!=0) {
        	if(info.getImgCount()>1){
        		circleViewsLayout.setVisibility(View.VISIBLE);
        	}else{
        		circleViewsLayout.setVisibility(View.GONE);
        	}
    		viewPagerLayout.setVisibility(View.VISIBLE);
    		ArrayList<String> imageUrlList = JalmetiaUtils.getAllImgUrl(info.getImgUrl(), info.getImgCount());
    		ArrayList<ImageView> imageViewList = new ArrayList<ImageView>();
    		// One dot view is made for each image URL, so the dots match the pages one for one.
    		ArrayList<View> circleViewList = PagerContentProvider.getInstance().getCircleViews(InfoDetailActivity.this, imageUrlList.size());
    		viewPager.setAdapter(new MyViewPagerAdapter(PagerContentProvider.getInstance().getPicViews(InfoDetailActivity.this, imageUrlList)));
    		viewPager.setOnPageChangeListener(new MyPageChangeListener(PagerContentProvider.getInstance().getCircleImageViews(), viewPager));
    		// Dots are appended to whatever the layout already holds. Nothing is removed first.
    		for(int i=0;i<circleViewList.size();i++){
    			circleViewsLayout.addView(circleViewList.get(i));
    		}
		}else{
			viewPagerLayout.setVisibility(View.GONE);
		}
	}
}
