/*
 * Splash screen that starts push messaging, then fetches configuration and adverts in the
 * background before moving on to the next screen. onCreate reads the navigation flag and starts
 * DownloadAsyncTask. Its background step stores the contact number, the about-us text and the
 * advert images. Its completion step then opens MainTabActivity or NavigationActivity according to
 * that flag and finishes. Each onResume also records the screen size and requests the notice list,
 * which the handler parses into the notice database.
 */
package cn.jalmetia.client7.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import cn.jpush.android.api.InstrumentedActivity;
import cn.jpush.android.api.JPushInterface;
import cn.jalmetia.client7.application.JalmetiaApplication;
import cn.jalmetia.client7.database.NoticeDaoUtil;
import cn.jalmetia.client7.simplebean.Advert;
import cn.jalmetia.client7.simplebean.App;
import cn.jalmetia.client7.simplebean.Notice;
import cn.jalmetia.client7.simplebean.Response;
import cn.jalmetia.client7.utils.HttpTask;
import cn.jalmetia.client7.utils.HttpUtils;
import cn.jalmetia.client7.utils.LogZt;
import cn.jalmetia.client7.utils.JalmetiaUtils;
import cn.jalmetia.client7.utils.PrefHelper;
import cn.jalmetia.client7.utils.SharedPrefHelper;
import cn.jalmetia.client7_407.R;

import java.util.ArrayList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class WelcomeActivity extends InstrumentedActivity{
	private JalmetiaApplication application;
	private ArrayList<Advert> advertPaths=new ArrayList<Advert>();
	private ArrayList<Notice> notices=new ArrayList<Notice>();
	private SharedPrefHelper sp;
	private boolean navigationEnabled; // 表示新版本第一次安装之后是否使用过。
	/* (非 Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		JPushInterface.init(getApplicationContext());
		JalmetiaApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);
		// Read before the task starts; onPostExecute later uses it to choose the next screen.
		navigationEnabled=SharedPrefHelper.getBoolean("navigation",false);
		new DownloadAsyncTask().execute((Object[])null);
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
			// Runs on every resume, so the notice list is requested again each time the screen
			// returns to the foreground.
			initNotice();

		DisplayMetrics dm = new DisplayMetrics();     
		getWindowManager().getDefaultDisplay().getMetrics(dm);     
		int screenWidth = dm.widthPixels;     
		int screenHeight = dm.heightPixels;     
		sp=SharedPrefHelper.getSp(this);
		SharedPrefHelper.setInt("screenWidth", screenWidth);
		SharedPrefHelper.setInt("screenHeight", screenHeight);
		LogZt.log("sw="+screenWidth+",sh="+screenHeight);
	}
	
	class DownloadAsyncTask extends AsyncTask<Object, Object, Object>{

		@Override
		protected String doInBackground(Object... params) {
			// With no network, both fetches are skipped and the task goes straight to
			// onPostExecute, so navigation is never blocked offline.
			if(JalmetiaUtils.isNetworkConnected(WelcomeActivity.this)){
				String requestUrl=JalmetiaUtils.getInstance(WelcomeActivity.this).buildUrl("/service/app/v1001/conf4sl.xml",null);
				String msg=HttpUtils.getInstance().executeHttpGet(requestUrl);
				LogZt.log("msg="+msg);
				Serializer serializer=new Persister();
				try {
					Response response=serializer.read(Response.class, msg);
					App app=response.getApp();
					String contact=app.getContact();
					PrefHelper.setContactNum(WelcomeActivity.this, contact);
					String aboutUs = app.getAboutUs();
					PrefHelper.setAboutUsText(WelcomeActivity.this, aboutUs);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs on the background thread, so every advert image is downloaded before
				// onPostExecute navigates away.
				initAdvert();
			}
			return null;
		}

		/* (非 Javadoc)
		 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
		 */
		@Override
		protected void onPostExecute(Object result )  {
			super.onPostExecute(result);
			Intent intent =null;
			if(navigationEnabled){
				intent=new Intent(WelcomeActivity.this,MainTabActivity.class);
				intent.putExtra("toFlag", 0);
			}else{
				intent=new Intent(WelcomeActivity.this, NavigationActivity.class);	
			}			
			startActivity(intent);
			// Finishing removes the splash from the back stack, so Back from the next screen does
			// not return here.
			finish();
		}
		
	}
	
	private void initAdvert() {
		String requestUrl=JalmetiaUtils.getInstance(WelcomeActivity.this).buildUrl("/service/advert/qadvertlst.xml",null);
		String reply=HttpUtils.getInstance().executeHttpGet(requestUrl);
		Response response = null;
    	Serializer serializer = new Persister();
		try {
    		response = serializer.read(Response.class, reply);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A reply that cannot be parsed leaves response null, and no advert keys are written.
		if(response==null){
			return;
		}
		advertPaths=response.getAdverts();
		if(advertPaths!=null&&advertPaths.size()>0){
			// Stores the count plus indexed keys. With two adverts this writes advert_num=2,
			// advert_0 and advert_1 image paths, and advert_id_0 and advert_id_1, and saves files
			// advert_0.png and advert_1.png.
			SharedPrefHelper.setInt("advert_num",advertPaths.size());
			for (int i = 0; i < advertPaths.size(); i++) {
				SharedPrefHelper.setString("advert_"+i,advertPaths.get(i).getImgFace());
				SharedPrefHelper.setString("advert_id_"+i,advertPaths.get(i).getId()+"");
				String advertDir=JalmetiaUtils.getInstance().getRootPath()+getString(R.string.appid);
				HttpUtils.downloadFromURL("http://media.example"+advertPaths.get(i).getImgFace(), advertDir, "advert_"+i+".png");
			}
		}
	}
	
	/**
	 * Created on the main thread, so it parses the reply there. Only code 1 replaces the stored
	 * notices: all rows are deleted first, so an empty list leaves the table empty. Any parse or
	 * cast failure is logged and the stored notices stay unchanged.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				String reply=(String) msg.obj;
				Serializer sl=new Persister();
				Response response = sl.read(Response.class, reply);
				if(response.getCode()==1){
					notices=response.getNotices();
					NoticeDaoUtil helper=new NoticeDaoUtil(WelcomeActivity.this);
					helper.deleteAllNotice();
					if(notices!=null&&notices.size()>0){
						helper.insertNotice(notices);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	};
	private void initNotice() {
		String requestUrl=JalmetiaUtils.getInstance(WelcomeActivity.this).buildUrl("/service/notice/noticelist.xml",null);
		// The request runs on its own thread and its reply comes back through handler.
		new HttpTask(requestUrl, null, handler,13).start();
	}
	
}
