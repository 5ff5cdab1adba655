/*
 * Shows one company's profile. process reads the "userID" extra and starts an HttpTask for the
 * detail XML; TaskHandler parses the reply, stores its first User and calls setUser, which fills
 * the views and calls showPosition before the hidden detail pane is shown. Clicks then use the
 * stored User and userID to dial its phone, open its supply or buy lists, share its name, or post
 * a collect request whose reply PostTaskHandler turns into a toast. Both handlers are created on
 * the UI thread, so their handleMessage runs there and may touch views.
 */
package cn.jalmetia.client7.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jalmetia.client7.application.JalmetiaApplication;
import cn.jalmetia.client7.localbean.Paramater;
import cn.jalmetia.client7.simplebean.Response;
import cn.jalmetia.client7.simplebean.User;
import cn.jalmetia.client7.ui.main.Constants;
import cn.jalmetia.client7.utils.HttpTask;
import cn.jalmetia.client7.utils.JalmetiaUtils;
import cn.jalmetia.client7.utils.PrefHelper;
import cn.jalmetia.client7_407.R;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.PoiOverlay;
import com.github.droidfu.widgets.WebImageView;

import java.util.ArrayList;

import org.apache.commons.lang.CharSetUtils;
import org.apache.commons.lang.StringUtils;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * 企业详情：按 "userID" 取一个企业，可拨打电话、分享、收藏，在地图上显示位置，并查看它的供应和求购。
 */
public class UserDetailActivity extends BaseActivity implements View.OnClickListener {

	private WebImageView headImg;
	private TextView comName;
	private TextView userType;
	private TextView userArea;
	private TextView userIndustry;
	private TextView userScope;
	private TextView userContent;
	private TextView contactName;
	private TextView telephone;
	private ImageView callPhone;
	private TextView email;
	private TextView address;
	private MapView mapView;
	private Button toSupply;
	private Button toBuy;
	private View shareBtn;
	private View collectBtn;
	private RelativeLayout progbar;
	private ScrollView detailContianer;

	/**
	 * -1 when the intent carries no "userID"; it is sent as the id query and reused as memberId
	 * for the supply and buy lists.
	 */
	private int userID;
	/**
	 * Null until the first detail reply is parsed; setUser, showPosition and the call and collect
	 * clicks read it.
	 */
	private User user;
	private TaskHandler mHandler = new TaskHandler();

	@Override
	protected void loadLayout() {
		setContentView(R.layout.user_detail);
	}

	@Override
	protected void findViewById() {
		headImg = (WebImageView) findViewById(R.id.user_head_img);
		comName = (TextView) findViewById(R.id.com_name);
		userType = (TextView) findViewById(R.id.user_type);
		userArea = (TextView) findViewById(R.id.user_area);
		userIndustry = (TextView) findViewById(R.id.user_industry);
		userScope = (TextView) findViewById(R.id.user_scope);
		userContent = (TextView) findViewById(R.id.user_content);
		contactName = (TextView) findViewById(R.id.user_contact_name);
		telephone = (TextView) findViewById(R.id.user_telephone);
		callPhone = (ImageView) findViewById(R.id.img_call_phone);
		email = (TextView) findViewById(R.id.user_email);
		address = (TextView) findViewById(R.id.user_address);
		mapView = (MapView) findViewById(R.id.user_mapsView);
		toSupply = (Button) findViewById(R.id.btn_to_supply);
		toBuy = (Button) findViewById(R.id.btn_to_buy);
		shareBtn = findViewById(R.id.share_layout);
		collectBtn = findViewById(R.id.collection_layout);
		progbar = (RelativeLayout) findViewById(R.id.progbar);
		detailContianer = (ScrollView) findViewById(R.id.detial_container);
		// 数据返回前不显示详情
		detailContianer.setVisibility(View.GONE);
	}

	@Override
	protected void setListener() {
		setLeftButtonListener(this);
		callPhone.setOnClickListener(this);
		toSupply.setOnClickListener(this);
		toBuy.setOnClickListener(this);
		shareBtn.setOnClickListener(this);
		collectBtn.setOnClickListener(this);
	}

	@Override
	protected void process() {
		setTitle(getString(R.string.block_name4));
		setLeftButtonText(getString(R.string.back));
		toSupply.setText(R.string.his_supply);
		toBuy.setText(R.string.his_buy);
		userID = getIntent().getIntExtra("userID", -1);
		// No body is sent; TaskHandler treats a null msg.obj as a failed request.
		new HttpTask(buildUrl(Constants.DETAIL.USER, "id=" + userID), null,
				mHandler, 0).start();
	}

	private void setUser() {
		// A blank or missing logo falls back to the bundled icon instead of an image request.
		if (user.getUserLogo() != null && !"".equals(user.getUserLogo().trim())) {
			headImg.setImageUrl(Constants.IMG_URL + user.getUserLogo().trim());
			headImg.loadImage();
		} else {
			headImg.setNoImageDrawable(R.drawable.user_icon);
		}
		comName.setText(user.getComName());
		// 1 普通会员，2 VIP会员
		if (user.getUserType() == 1) {
			userType.setText(R.string.normal_member);
		} else if (user.getUserType() == 2) {
			userType.setText(R.string.vip_member);
		}
		// 从企业列表进入时带有 "proArea"，其他入口用返回的省市
		String proArea = getIntent().getStringExtra("proArea");
		if (proArea == null) {
			proArea = user.getProvinceName() + " " + user.getAreaName();
		}
		userArea.setText(proArea);
		// The application's industry map is looked up by hyType; an unknown id shows only the
		// label.
		String industry = ((JalmetiaApplication) getApplication()).getIndustriesMap().get(
				user.getHyType());
		userIndustry.setText(getString(R.string.user_industry) + (industry == null ? "" : industry));
		userScope.setText(getString(R.string.comScope)
				+ (user.getComScope() == null ? "" : user.getComScope()));
		// commons-lang replaceChars returns null for null input, hence the check below; "a\r\nb"
		// becomes "a\n\nb".
		String _content = StringUtils.replaceChars(user.getComIntroduction(), '\r', '\n');
		userContent.setText(getString(R.string.comIntroduction) + (_content == null ? "" : _content));
		contactName.setText(user.getContacter());
		// 没有电话时不显示电话和拨号图标
		if (user.getComPhone() != null && !"".equals(user.getComPhone().trim())) {
			telephone.setText(getString(R.string.user_telephone) + user.getComPhone());
		} else {
			telephone.setVisibility(View.GONE);
			callPhone.setVisibility(View.GONE);
		}
		email.setText(user.getComEmail());
		address.setText(user.getComAddress());
		// Runs last, once all text is set; it may hide the map.
		showPosition();
	}

	/**
	 * 在地图上标出企业位置。经纬度是以度为单位的字符串（见 EditUserFragment），没有或无法解析时不显示地图。
	 */
	private void showPosition() {
		GeoPoint point;
		try {
			// A null coordinate throws on trim and bad text throws in parseDouble; both land in
			// the catch and hide the map.
			double lat = Double.parseDouble(user.getLatitude().trim());
			double lon = Double.parseDouble(user.getLongitude().trim());
			// Millionths of a degree, truncated: "30.25" gives 30250000.
			point = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
		} catch (Exception e) {
			mapView.setVisibility(View.GONE);
			return;
		}
		MKPoiInfo poi = new MKPoiInfo();
		poi.name = user.getComName();
		poi.address = user.getComAddress();
		poi.pt = point;
		ArrayList<MKPoiInfo> tmp = new ArrayList<MKPoiInfo>();
		tmp.add(poi);
		PoiOverlay poiOverlay = new PoiOverlay(this, mapView);
		poiOverlay.setData(tmp);
		// Clearing first keeps a single marker if showPosition runs again.
		mapView.getOverlays().clear();
		mapView.getOverlays().add(poiOverlay);
		mapView.getController().setZoom(16);
		mapView.getController().setCenter(point);
		mapView.invalidate();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_bar_left:
			finish();
			break;

		// setUser hides this icon when the phone is blank.
		case R.id.img_call_phone:
			// 只保留数字
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + CharSetUtils.keep(user.getComPhone(), "0-9")));
			// ACTION_CALL dials at once with no confirmation screen; "0571-8888 1234" is dialed as
			// tel:057188881234.
			startActivity(intent);
			break;

		case R.id.btn_to_supply:
			// Both list buttons open the same activity; only the "datetype" flag differs, with
			// this company's id as "memberId".
			Intent supplyIntent = new Intent(this, HisSupplybuyActivity.class);
			supplyIntent.putExtra("datetype", Constants.FRAGMENT.FRAGMENT_SUPPLY_FLAG);
			supplyIntent.putExtra("memberId", userID);
			startActivity(supplyIntent);
			break;

		case R.id.btn_to_buy:
			Intent buyIntent = new Intent(this, HisSupplybuyActivity.class);
			buyIntent.putExtra("datetype", Constants.FRAGMENT.FRAGMENT_BUY_FLAG);
			buyIntent.putExtra("memberId", userID);
			startActivity(buyIntent);
			break;

		case R.id.share_layout:
			// Shares the name as displayed, i.e. what setUser put there.
			shareAction(comName.getText().toString());
			break;

		case R.id.collection_layout:
			// 未登录时先去登录，不提交收藏
			if (!JalmetiaUtils.getInstance(this).checkIsUserLogin()) {
				startActivity(new Intent(this, UserCenterFragmentActivity.class));
				return;
			}
			// Added in order: the image only when the logo is non-blank, then title, time, type,
			// content id and member id.
			ArrayList<Paramater> Params = new ArrayList<Paramater>();
			if (user.getUserLogo() != null && !"".equals(user.getUserLogo().trim())) {
				Paramater imgPara = new Paramater("imgUrl", user.getUserLogo().trim());
				Params.add(imgPara);
			}
			Paramater titlePara = new Paramater("title", user.getComName());
			Paramater publishTime = new Paramater("publishTime", user.getRegTime());
			// contentType 5 表示企业，我的收藏据此回到本页面
			Paramater contentType = new Paramater("contentType",
					String.valueOf(Constants.DATATYPE.DATATYPE_COMPANY));
			Paramater contentId = new Paramater("contentId", String.valueOf(userID));
			// The collecting member is the signed-in user from preferences, while contentId is the
			// company being viewed.
			Paramater memberId = new Paramater("memberId", String.valueOf(PrefHelper.getUserId(this)));
			Params.add(titlePara);
			Params.add(publishTime);
			Params.add(contentType);
			Params.add(contentId);
			Params.add(memberId);
			// This XML goes as the HttpTask body, unlike the detail request, which sends none.
			String paramXml = buildXML("collect", Params);
			new HttpTask(buildUrl("/service/cllct/icllct.xml", null), paramXml,
					new PostTaskHandler(), 0).start();
			break;
		}
	}

	/**
	 * 收藏结果：1 成功，-1 已收藏过，其他不提示。
	 */
	class PostTaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A null reply makes the read throw; it is caught here and no toast appears.
			try {
				String resource = (String) msg.obj;
				Serializer serializer = new Persister();
				Response response = serializer.read(Response.class, resource);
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

	/**
	 * 企业详情结果，只用第一个企业。
	 */
	class TaskHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String resource = (String) msg.obj;
			// A null reply means the request failed; the detail pane stays hidden.
			if (resource == null) {
				progbar.setVisibility(View.GONE);
				showToast("网络状态不佳，请重试");
			} else {
				try {
					Serializer serializer = new Persister();
					Response response = serializer.read(Response.class, resource);
					ArrayList<User> tmpLst = response.getUsers();
					// A reply without <user> entries hides the progress bar but leaves the detail
					// pane hidden and user null.
					if (tmpLst != null) {
						// setUser must follow this assignment because it reads the field.
						user = tmpLst.get(0);
						setUser();
						detailContianer.setVisibility(View.VISIBLE);
					}
					progbar.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
