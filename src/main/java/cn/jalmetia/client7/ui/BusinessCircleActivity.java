/*
 * Plots member companies on a Baidu map. onCreate sets up the map manager and view, parses the XML
 * reply passed in the "vip_position" extra into a Response and hands its users to showPositions.
 * That method builds one overlay from every user whose coordinates parse and moves the centre to
 * the first of them; otherwise the default point stays. The lifecycle methods stop, restart and
 * release the map manager.
 */
package cn.jalmetia.client7.ui;

import android.os.Bundle;
import android.widget.Toast;

import cn.jalmetia.client7.application.JalmetiaApplication;
import cn.jalmetia.client7.simplebean.Response;
import cn.jalmetia.client7.simplebean.User;
import cn.jalmetia.client7_407.R;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.PoiOverlay;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

/**
 * 商圈：把 "vip_position"（/service/usr/qusrpositionlst.xml 的返回）中会员的位置标在百度地图上。
 */
public class BusinessCircleActivity extends MapActivity {
	private MapView mMapView;
	private MapController mMapController;
	private BMapManager mBMapMan;
	/**
	 * Same millionths-of-a-degree units that showPositions produces, i.e. 39.915 and 116.404.
	 */
	private GeoPoint point = new GeoPoint(39915000, 116404000); // 默认北京中心

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		JalmetiaApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_map);

		mBMapMan = new BMapManager(getApplication());
		// init runs before initMapActivity, which is handed the ready manager.
		mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		super.initMapActivity(mBMapMan);

		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.setBuiltInZoomControls(true); // 设置启用内置的缩放控件
		mMapController = mMapView.getController();
		mMapController.setZoom(12);

		// 请求失败时 MoreLstActivity 传来的是 null
		String position = getIntent().getStringExtra("vip_position");
		if (position == null) {
			Toast.makeText(this, "网络状态不佳，请重试", Toast.LENGTH_SHORT).show();
		} else {
			try {
				Serializer serializer = new Persister();
				Response response = serializer.read(Response.class, position);
				showPositions(response.getUsers());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Runs after parsing, so a company placed by showPositions, not the default, becomes the
		// centre.
		mMapController.setCenter(point);
	}

	/**
	 * 有经纬度（以度为单位的字符串）的会员才标出，地图以第一个会员为中心。
	 */
	private void showPositions(ArrayList<User> users) {
		if (users == null) {
			return;
		}
		ArrayList<MKPoiInfo> pois = new ArrayList<MKPoiInfo>();
		for (User u : users) {
			GeoPoint pt;
			try {
				// A null latitude or longitude throws on trim and unparsable text throws in
				// parseDouble; either way the catch skips just that user.
				double lat = Double.parseDouble(u.getLatitude().trim());
				double lon = Double.parseDouble(u.getLongitude().trim());
				// Scaled to millionths of a degree and truncated: "30.25" gives 30250000.
				pt = new GeoPoint((int) (lat * 1e6), (int) (lon * 1e6));
			} catch (Exception e) {
				continue;
			}
			MKPoiInfo poi = new MKPoiInfo();
			poi.name = u.getComName();
			poi.address = u.getComAddress();
			poi.pt = pt;
			pois.add(poi);
		}
		if (pois.size() > 0) {
			point = pois.get(0).pt;
			PoiOverlay poiOverlay = new PoiOverlay(this, mMapView);
			poiOverlay.setData(pois);
			// Clearing first leaves only this overlay on the map.
			mMapView.getOverlays().clear();
			mMapView.getOverlays().add(poiOverlay);
			mMapView.invalidate();
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onDestroy() {
		// Nulled after destroy so the null checks in onPause and onResume skip the released
		// manager.
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		if (mBMapMan != null) {
			mBMapMan.stop();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mBMapMan != null) {
			mBMapMan.start();
		}
		super.onResume();
	}
}
