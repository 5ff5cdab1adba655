/*
 * Shows a map, looks up the place passed in the starting Intent, and lets the user pick one match,
 * which is then remembered. onCreate creates and initializes the map manager and sets up an
 * MKSearch whose listener fills a shared ListView. It then starts a city POI search using the
 * "province" and "addr" extras. A POI result with matches is stored in poiResult and shown as a
 * list in a dialog. Tapping a row pins that POI, moves the map to it and writes its coordinates
 * and address to shared preferences. The manager is started in onResume, stopped in onPause and
 * destroyed in onDestroy.
 */
package cn.jalmetia.client7.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.jalmetia.client7.application.JalmetiaApplication;
import cn.jalmetia.client7.utils.SharedPrefHelper;
import cn.jalmetia.client7_407.R;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.PoiOverlay;

import java.util.ArrayList;

public class MyMapActivity extends MapActivity {
	private MapView mMapView;
	private MapController mMapController;
	private BMapManager mBMapMan;
    private SharedPrefHelper sp;

	MKSearch mSearch = null;
	/**
	 * GeoPoint takes coordinates in millionths of a degree; this starting value is replaced by the
	 * picked POI's pt.
	 */
	private GeoPoint point = new GeoPoint(39915000, 116404000); // 创建一个地理点对象，初始化北京中心
	private String addr="";
	private String province="";

	protected String[] mStrSuggestions =new String[0 ];
    protected ListView mSuggestionList;
    private int pos=0;
    private boolean flag=false;
    /**
     * Holds the last POI result that had at least one match; list row positions index into it.
     */
    private MKPoiResult poiResult=new  MKPoiResult();
    protected AlertDialog dialog;
    private View suggestionView;
    protected String poiAddress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers this activity with the application before the superclass setup runs.
		JalmetiaApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_map);
		sp=SharedPrefHelper.getSp(this);

		addr=getIntent().getStringExtra("addr");
		province=getIntent().getStringExtra("province");
		// initMapActivity is handed this manager, so the manager is created and initialized first.
		mBMapMan = new BMapManager(getApplication());
		mBMapMan.init("YOUR_BAIDU_MAP_KEY", null);
		super.initMapActivity(mBMapMan);

		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapView.setBuiltInZoomControls(true); // 设置启用内置的缩放控件

		mMapController = mMapView.getController(); // 得到mMapView的控制权,可以用它控制和驱动平移和缩放
		mMapController.setZoom(16);// 设置地图zoom级别
		mSearch = new MKSearch();
		mSearch.init(mBMapMan, new MKSearchListener() {
			// 搜索周边
			@Override
			public void onGetPoiResult(MKPoiResult res,int type, int error) {
				// 错误号可参考MKEvent中的定义
				if(error!=0||res==null){
					Toast.makeText(MyMapActivity.this,"解析失败" ,
							Toast.LENGTH_LONG).show();
				}else {
					System.out.println("onGetPoiResult"+res.getCurrentNumPois());
					// A result with zero matches is only logged, and poiResult and the list keep
					// whatever they held before.
					if (res.getCurrentNumPois()>0){
						// Saved before the rows are built, so row i shows getPoi(i) and the click
						// handler reads the same index back from this result.
						poiResult=res;

						//显示在ListView中
                        int nSize = res.getCurrentNumPois();
                        System.out.println("nSize"+nSize);
                        mStrSuggestions = new String[nSize];
                        for (int i = 0; i < nSize; i++) {
                            // Each row reads city, a space, then address; for example, a POI with
                            // city "A" and address "B" shows as "A B".
                            mStrSuggestions[i] = ""+res.getPoi(i).city+" "+res.getPoi(i).address;
                        }
                        ArrayAdapter<String> suggestionString = new ArrayAdapter<String>(MyMapActivity.this, android.R.layout.simple_list_item_1,mStrSuggestions);
                        mSuggestionList.setAdapter(suggestionString);
                        flag=false;
                        // suggestionView holds mSuggestionList. The same dialog is closed again in the row
                        // click handler.
                        dialog=new AlertDialog.Builder(
                        MyMapActivity.this).setTitle("您要找的是：")
                          .setView(suggestionView).show();

					}else{System.out.println("没有结果");}
				}

			}
			@Override
            public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
            }

            @Override
            public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {

            }

            @Override
            public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {

            }

            @Override
            public void onGetAddrResult(MKAddrInfo res, int error) {
            }

            @Override
            public void onGetBusDetailResult(MKBusLineResult result, int iError) {
            }

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error) {
				System.out.println("onGetSuggestionResult");
				// 错误号可参考MKEvent中的定义
				if (error == 0&&res!=null) {
					// 将地点以列表形式显示出来
					int nSize = res.getSuggestionNum();
					mStrSuggestions = new String[nSize];
					for (int i = 0; i < nSize; i++) {
						// Here city and key are joined with no separator. This fills the same list
						// but opens no dialog and leaves poiResult unchanged.
						mStrSuggestions[i] =""+ res.getSuggestion(i).city+res.getSuggestion(i).key;
					}
					ArrayAdapter<String> suggestionString = new ArrayAdapter<String>(MyMapActivity.this, android.R.layout.simple_list_item_1,mStrSuggestions);
					mSuggestionList.setAdapter(suggestionString);
				} else {
					Toast.makeText(MyMapActivity.this, "抱歉，未找到结果",
							Toast.LENGTH_LONG).show();
				}
			}

			@Override
			public void onGetRGCShareUrlResult(String arg0, int arg1) {

			}
		});

		// Inflated before poiSearchInCity starts, so suggestionView and mSuggestionList exist when a result
		// arrives.
		suggestionView = LayoutInflater.from(this).inflate(R.layout.suggestion_lst,
				null);
        mSuggestionList = (ListView) suggestionView.findViewById(R.id.places);
        mSuggestionList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // The row position indexes poiResult directly, which works because the
                        // rows were built from that result in the same order.
                        pos = position;
                        point = poiResult.getPoi(pos).pt;
                        poiAddress=""+ poiResult.getPoi(pos).city+" "+poiResult.getPoi(pos).address;

                        PoiOverlay poiOverlay = new PoiOverlay(
                                MyMapActivity.this, mMapView);
                        ArrayList<MKPoiInfo> tmp = new ArrayList<MKPoiInfo>();
                        tmp.removeAll(tmp);
                        // The overlay gets a one-item list, and the old overlays are cleared
                        // before it is added, so only the chosen POI stays pinned.
                        tmp.add(poiResult.getAllPoi().get(pos));

                        poiOverlay.setData(tmp);
                        mMapView.getOverlays().clear();
                        mMapView.getOverlays().add(poiOverlay);
                        mMapView.invalidate();

                        mMapView.getController().animateTo(point);
                        dialog.cancel();
                        //存储地址和经纬度和地址信息
                        SharedPrefHelper.setString("latitudeE6", ""+point.getLatitudeE6()/1e6);
                        SharedPrefHelper.setString("longitudeE6", ""+point.getLongitudeE6()/1e6);
                        SharedPrefHelper.setString("address", poiAddress);
                    }
                });

        //在此设置中心点和放的图钉
        mSearch.poiSearchInCity(province, addr);
		// Centers on the current value of point; picking a row later moves the view with
		// animateTo.
		mMapController.setCenter(point);// 设置地图中心点
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onDestroy() {
		if (mBMapMan != null) {
			mBMapMan.destroy();
			// Setting the field to null makes the checks in onPause and onResume skip the manager
			// once it is destroyed.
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
