/*
 * Shows a single supply or buy post fetched by the id passed in, and offers actions on it. The
 * "flag" extra picks the title here, with 0 for supply, and the content type sent when the post is
 * collected. process reads the extras, hides the contact and collect parts when the post belongs
 * to the logged-in user, and requests the post. ItemTaskHandler parses the reply, fills the text
 * views through initView, builds the image pager with its dots, then shows the content and hides
 * the progress bar. item and userId are set only there, so the click actions that use them depend
 * on that reply having arrived. Collecting posts an XML request whose reply PostTaskHandler
 * reports.
 */
package cn.jalmetia.client7.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalmetia.client7.adapter.MyPageChangeListener;
import cn.jalmetia.client7.adapter.MyViewPagerAdapter;
import cn.jalmetia.client7.adapter.PagerContentProvider;
import cn.jalmetia.client7.custom.CustomScrollView;
import cn.jalmetia.client7.localbean.Paramater;
import cn.jalmetia.client7.simplebean.BuySupply;
import cn.jalmetia.client7.simplebean.Response;
import cn.jalmetia.client7.utils.HttpTask;
import cn.jalmetia.client7.utils.JalmetiaUtils;
import cn.jalmetia.client7.utils.PrefHelper;
import cn.jalmetia.client7.utils.SharedPrefHelper;
import cn.jalmetia.client7_407.R;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class SupplyBuyDetialActivity extends BaseActivity implements View.OnClickListener {

	private TextView detialTitle;
	private View collectionBtn;
	private TextView detialNum;
	private TextView detialPrice;
	private TextView detialName;
	private TextView detialType;
	private TextView detialContent;
	private TextView detialAddress;
	private TextView detialCall;
	private Button advice;
	private Button call;
	/**
	 * Read from the intent in process, where a missing extra gives -1 and is treated like a buy
	 * post.
	 */
	private int flag;
	private View shareBtn;
	private RelativeLayout progbar;
	private ViewPager viewPager;// 承载图片的容器
	private PagerContentProvider pagerContentProvider;
	private LinearLayout circleViewsLayout;// 循环图片大圆点容器
	private LinearLayout readCom;
	private View viewPagerLayout;
	private CustomScrollView detailContianer;

	private ArrayList<BuySupply> supplyItem = new ArrayList<BuySupply>();
	/**
	 * The first post of the reply, and null until ItemTaskHandler has run.
	 */
	private BuySupply item;
	/**
	 * Member id parsed from the post, which layout9 passes to the user detail screen. It stays 0
	 * until the post has loaded.
	 */
	private int userId;

	@Override
	protected void loadLayout() {
		setContentView(R.layout.supply_buy_detial);
	}

	@Override
	protected void findViewById() {
		detialTitle = (TextView) findViewById(R.id.detial_title);
		collectionBtn = findViewById(R.id.collection_layout);
		detialNum = (TextView) findViewById(R.id.detial_num);
		detialPrice = (TextView) findViewById(R.id.detial_price);
		detialName = (TextView) findViewById(R.id.detial_name);
		detialType = (TextView) findViewById(R.id.detial_type);
		detialContent = (TextView) findViewById(R.id.detial_content);
		detialAddress = (TextView) findViewById(R.id.detial_add);
		detialCall = (TextView) findViewById(R.id.detial_phone);
		advice = (Button) findViewById(R.id.btn_advice);
		call = (Button) findViewById(R.id.btn_call);
		shareBtn = findViewById(R.id.share_layout);

		viewPager = (ViewPager) findViewById(R.id.main_viewPager);
		circleViewsLayout = (LinearLayout) findViewById(R.id.circleViews_linearLayout);
		readCom = (LinearLayout) findViewById(R.id.layout9);
		viewPagerLayout = findViewById(R.id.detail_viewPager_layout);
		SharedPrefHelper.getSp(this);
		int screenWidth = SharedPrefHelper.getInt("screenWidth", 0);
		// The image area is 7/11 of the screen width, so a width of 1100 gives a height of 700. If
		// no width was stored, both are 0.
		int height = (int) (screenWidth * 0.6363636363636364);
		viewPagerLayout.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, height));
		progbar = (RelativeLayout) findViewById(R.id.progbar);
		detailContianer = (CustomScrollView) findViewById(R.id.detial_container);
		// Kept hidden until ItemTaskHandler has a reply, so no empty fields flash on screen.
		detailContianer.setVisibility(View.GONE);

	}

	public void initView() {
		detialTitle.setText(item.getTitle());
		detialType.setText(item.getCategoryName());
		detialNum.setText(item.getStock());
		// A price of -1 shows a fixed text in place of a number.
		if (-1 == item.getPrice()) {
			detialPrice.setText("面议");
		} else {
			ForegroundColorSpan span = new ForegroundColorSpan(Color.rgb(255, 131, 0));
			SpannableStringBuilder spannable = new SpannableStringBuilder("￥" + item.getPrice());
			// Only the first character, the currency sign, is coloured. For a price of 25 the text
			// is "￥25" and just "￥" turns orange.
			spannable.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			detialPrice.setText(spannable);
		}

		detialName.setText(item.getComName());
		detialAddress.setText(item.getMapAddress());
		// Carriage returns become newlines. If the content is null, StringUtils passes null
		// through.
		detialContent.setText(StringUtils.replaceChars(item.getContent(), '\r', '\n'));
		detialCall.setText(item.getComPhone());
	}

	@Override
	protected void process() {
		flag = getIntent().getIntExtra("flag", -1);
		if (flag == 0) {
			setTitle(getString(R.string.block_name2));
		} else {
			setTitle(getString(R.string.block_name3));
		}
		setLeftButtonText(getString(R.string.back));

		String itemId = getIntent().getStringExtra("id");
		String memberId = getIntent().getStringExtra("memberId");

		// The owner's own post hides layout9, layout10 and the collect button, and the share
		// button then fills the row with no side margins. memberId must parse as an int when
		// present.
		if (memberId != null && Integer.parseInt(memberId) == PrefHelper.getUserId(this)) {
			findViewById(R.id.layout9).setVisibility(View.GONE);
			findViewById(R.id.layout10).setVisibility(View.GONE);
			// INVISIBLE keeps the button's space in the row, unlike the GONE layouts above.
			findViewById(R.id.collection_layout).setVisibility(View.INVISIBLE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.rightMargin = 0;
			params.leftMargin = 0;
			findViewById(R.id.share_layout).setLayoutParams(params);
		}
		ArrayList<Paramater> idParams = new ArrayList<Paramater>();
		Paramater idPara = new Paramater("id", itemId);
		idParams.add(idPara);
		String idParamXml = buildXML("buysupply", idParams);
		// The reply is handled by ItemTaskHandler, which fills item.
		new HttpTask(buildUrl("/service/buysup/qbuysup.xml", null), idParamXml,
				new ItemTaskHandler(), 0).start();
	}

	@Override
	protected void setListener() {
		setLeftButtonListener(this);
		call.setOnClickListener(this);
		advice.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		collectionBtn.setOnClickListener(this);
		readCom.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.title_bar_left:
				finish();
				break;

			case R.id.share_layout:
				shareAction(detialTitle.getText().toString());
				break;

			case R.id.collection_layout:
				// A user who is not logged in is sent to the user centre, and nothing is sent.
				if (!JalmetiaUtils.getInstance(this).checkIsUserLogin()) {
					startActivity(new Intent(this, UserCenterFragmentActivity.class));
					return;
				}
				ArrayList<Paramater> Params = new ArrayList<Paramater>();
				Paramater titlePara = new Paramater("title", item.getTitle());
				// These two tests exclude each other. "a.jpg,b.jpg" sends "a.jpg", "a.jpg" is sent
				// whole, and a null or blank value sends no imgUrl at all.
				if (item.getImgUrl() != null && !"".equals(item.getImgUrl().trim())
						&& item.getImgUrl().indexOf(",") > -1) {
					Paramater imgPara = new Paramater("imgUrl", item.getImgUrl().substring(0,
							item.getImgUrl().indexOf(",")));
					Params.add(imgPara);
				}
				if (item.getImgUrl() != null && !"".equals(item.getImgUrl().trim())
						&& item.getImgUrl().indexOf(",") == -1) {
					Paramater imgPara = new Paramater("imgUrl", item.getImgUrl());
					Params.add(imgPara);
				}
				// A negotiable price goes out as "-1".
				Paramater price = new Paramater("price", String.valueOf(item.getPrice()));
				Paramater publishTime = new Paramater("publishTime", item.getPublishTime());
				Paramater contentType;
				// The content type is "1" for supply and "2" for anything else, the same rule that
				// set the title.
				if (getIntent().getIntExtra("flag", -1) == 0) {
					contentType = new Paramater("contentType", "1");
				} else {
					contentType = new Paramater("contentType", "2");
				}

				Paramater contentId = new Paramater("contentId", item.getId());
				Paramater memberId = new Paramater("memberId", String.valueOf(PrefHelper.getUserId(this)));
				Params.add(titlePara);
				Params.add(price);
				Params.add(publishTime);
				Params.add(contentType);
				Params.add(contentId);
				Params.add(memberId);
				String paramXml = buildXML("collect", Params);
				// The parameters go in the order they were added, with imgUrl, when present, ahead
				// of title.
				new HttpTask(buildUrl("/service/cllct/icllct.xml", null), paramXml, new PostTaskHandler(), 0).start();
				break;

			case R.id.layout9:
				Intent comIntent = new Intent(this, UserDetailActivity.class);
				comIntent.putExtra("userID", userId);
				startActivity(comIntent);
				break;

			case R.id.btn_advice:

				if (!JalmetiaUtils.getInstance(this).checkIsUserLogin()) {
					startActivity(new Intent(this, UserCenterFragmentActivity.class));
					return;
				}

				Intent adviceIntent = new Intent(this, PublishAdviceActivity.class);
				String itemId = getIntent().getStringExtra("id");
				adviceIntent.putExtra("infoId", itemId);
				// The flag goes on as text, and the title is passed through formatString with 8
				// before it goes on.
				adviceIntent.putExtra("dateType", String.valueOf(flag));
				adviceIntent.putExtra("data_type", 1);
				adviceIntent.putExtra("isAsk", "1");
				adviceIntent.putExtra("memberId", String.valueOf(PrefHelper.getUserId(this)));
				adviceIntent.putExtra("title", JalmetiaUtils.getInstance(this).formatString(item.getTitle(), 8));
				startActivity(adviceIntent);
				break;

			case R.id.btn_call:
				// The number is taken from the shown phone text. ACTION_CALL dials at once rather
				// than opening the dialer, which Android allows only with the call permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + detialCall.getText()));
				startActivity(intent);
				break;
		}

	}

	@SuppressLint("HandlerLeak") class PostTaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				String resource = (String) msg.obj;
				Serializer serializer = new Persister();
				Response response = serializer.read(Response.class, resource);
				// Code 1 means collected and -1 means collected before. Any other code shows
				// nothing, and a failed parse is only logged.
				if (response.getCode() == 1) {
					showToast("收藏成功！");
				}
				if (response.getCode() == -1) {
					showToast("您已经收藏过这条信息了！");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("HandlerLeak") class ItemTaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String resource = (String) msg.obj;
			// With no reply the content stays hidden, and only the progress bar goes away.
			if (resource == null) {
				progbar.setVisibility(View.GONE);
				showToast("网络状态不佳，请重试");
			} else {
				try {
					Serializer serializer = new Persister();
					Response response = serializer.read(Response.class, resource);
					supplyItem = response.getBuysupplys();
					if (supplyItem != null) {
						// Only the first post of the list is used. The member id is trimmed and
						// must parse as an int, or the catch below hides the bar and shows the
						// toast.
						item = supplyItem.get(0);
						userId = Integer.parseInt(item.getMemberId().trim());
						initView();
						// 动态加载Layout
						if (item.getImgCount() != 0) {
							// With one image the pager shows without dots, and with none the whole
							// image area is hidden.
							if (item.getImgCount() > 1) {
								circleViewsLayout.setVisibility(View.VISIBLE);
							} else {
								circleViewsLayout.setVisibility(View.GONE);
							}
							viewPagerLayout.setVisibility(View.VISIBLE);
							ArrayList<String> imageUrlList = JalmetiaUtils.getAllImgUrl(item.getImgUrl(),
									item.getImgCount());
							ArrayList<View> pageviews = new ArrayList<View>();
							// One dot is made per image URL, and this happens before the page
							// listener takes getCircleImageViews from the same provider instance.
							ArrayList<View> circleViewList = PagerContentProvider.getInstance().getCircleViews(
									SupplyBuyDetialActivity.this, imageUrlList.size());

							viewPager.setAdapter(new MyViewPagerAdapter(PagerContentProvider.getInstance().getPicViews(
									SupplyBuyDetialActivity.this, imageUrlList)));
							viewPager.setOnPageChangeListener(new MyPageChangeListener(PagerContentProvider
									.getInstance().getCircleImageViews()));

							for (int i = 0; i < circleViewList.size(); i++) {
								circleViewsLayout.addView(circleViewList.get(i)); // 添加每个圆点
							}
						} else {
							viewPagerLayout.setVisibility(View.GONE);
						}
					}

					// The content is shown even when the reply held no post, leaving its fields
					// empty.
					detailContianer.setVisibility(View.VISIBLE);
					progbar.setVisibility(View.GONE);

				} catch (Exception e) {
					e.printStackTrace();
					progbar.setVisibility(View.GONE);
					showToast("网络状态不佳，请重试");
				}
			}

		}
	}
}
