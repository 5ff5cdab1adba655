/*
 * Holds app-wide lookup data (industries, leaf categories, region tables) plus a list of open
 * activities used for exiting. onCreate stores the instance, starts the push library, then fires
 * two HTTP requests whose XML replies reach TaskHandler under what codes 0 and 4 and are parsed
 * with Simple XML. query loads the region tables from a database file on external storage. When
 * the file is missing or the navigation flag is unset, query first copies that file from assets on
 * a background thread. Getters hand out the live collections, which stay empty until the matching
 * reply or load has finished.
 */
package cn.jalmetia.client7.application;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jalmetia.client7.database.NoticeDaoUtil;
import cn.jalmetia.client7.simplebean.Category;
import cn.jalmetia.client7.simplebean.Industry;
import cn.jalmetia.client7.simplebean.Notice;
import cn.jalmetia.client7.simplebean.Response;
import cn.jalmetia.client7.utils.HttpTask;
import cn.jalmetia.client7.utils.LogZt;
import cn.jalmetia.client7.utils.JalmetiaUtils;
import cn.jalmetia.client7.utils.ProvinceCityDao;
import cn.jalmetia.client7.utils.SharedPrefHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class JalmetiaApplication extends Application {
	/**
	 * Replaced whole by each successful industry reply, not merged.
	 */
	private ArrayList<Industry> industries = new ArrayList<Industry>();
	private ArrayList<String> industrieStrs = new ArrayList<String>();
 
	/**
	 * Maps industry id to label; entries accumulate across replies, and a repeated id overwrites
	 * its label while industrieStrs gains a duplicate.
	 */
	private HashMap<Integer, String> industriesMap = new HashMap<Integer, String>();
	private ArrayList<Category> categories = new ArrayList<Category>();
	/**
	 * These three region tables come from ProvinceCityDao and are swapped as whole objects on
	 * every load.
	 */
	private HashMap<String, ArrayList<String>> data = new HashMap<String, ArrayList<String>>();
	private ArrayList<String> pros = new ArrayList<String>();
	private HashMap<String, Integer> proCityBean = new HashMap<String, Integer>();
	/**
	 * Created during application construction, so it binds to the main thread's looper and
	 * handleMessage runs there.
	 */
	private TaskHandler mHandler = new TaskHandler();
	private ArrayList<Notice> notices = new ArrayList<Notice>();
	private ArrayList<Bitmap> advertImgs = new ArrayList<Bitmap>();
	private static JalmetiaApplication instance;
	private SharedPrefHelper sp;
	/**
	 * Returns the object stored in onCreate, so every caller shares the same collections.
	 */
	public static JalmetiaApplication getInstance() {
		if (instance == null) {
			instance = new JalmetiaApplication();
		}
		return instance;
	}

	/**
	 * Activities are appended in registration order so exit can finish them newest first.
	 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public void exit() {
		int size = activityList.size();
		// Walks from the end, so the most recently added activity finishes first.
		for (int i = size - 1; i >= 0; i--) {
			activityList.get(i).finish();
		}
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	private LinkedList<Activity> activityList = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		sp=SharedPrefHelper.getSp(this);
		// Neither the requests nor the region load block onCreate; the data arrives later.
		initApplication();
		query();
	}

	public void initApplication() {
		// Code 0 routes the industry-list reply to case 0; this request uses its own TaskHandler,
		// which handles the same codes as mHandler.
		new HttpTask(
				JalmetiaUtils.getInstance(this).buildUrl(
						"/service/indst/qindstlst.xml", null), null,
				new TaskHandler(), 0).start();
		// Code 4 routes the category-tree reply to case 4.
		new HttpTask(JalmetiaUtils.getInstance(this).buildUrl(
				"/service/category/qctglst.xml", null), null, mHandler, 4)
				.start();

	}

	public void query() {
		final File file = new File(Environment.getExternalStorageDirectory(),
				"aike.db");
		// The file is read directly only when it exists and the navigation preference is true;
		// otherwise the asset copy runs and overwrites any existing file.
		if (file.exists()&&SharedPrefHelper.getBoolean("navigation", false)) {
			data = ProvinceCityDao.getData();
			pros = ProvinceCityDao.getProNames();
			proCityBean = ProvinceCityDao.getProCity();
		} else {
			// Copy the bundled region database to external storage, then load it
			new Thread() {
				@Override
				public void run() {
					try {
						FileOutputStream fos = new FileOutputStream(file);
						InputStream is = getResources().getAssets().open(
								"aike.db");
						// Copies in 1024-byte chunks until read returns -1 at end of stream.
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = is.read(buffer)) != -1) {
							fos.write(buffer, 0, len);
						}
						fos.flush();
						fos.close();
						is.close();

						// These fields are assigned from the worker thread, so main-thread readers
						// may still see the earlier empty collections for a while.
						data = ProvinceCityDao.getData();
						pros = ProvinceCityDao.getProNames();
						proCityBean = ProvinceCityDao.getProCity();
					} catch (Exception e) {
						System.out.println("error");
						e.printStackTrace();
					}
				}
			}.start();

		}

	}

	/**
	 * Flattens a category tree depth-first: a node whose child list is non-null is replaced by its
	 * descendants, and only nodes with a null child list are added. Example: A with children B and
	 * C, where C has child D, adds B then D. A node with an empty child list adds nothing, and
	 * each call appends without clearing.
	 */
	private void makeCategories(ArrayList<Category> tmp) {
		if (tmp != null) {
			for (int i = 0; i < tmp.size(); i++) {
				if (tmp.get(i).getCategories() != null) {
					makeCategories(tmp.get(i).getCategories());
				} else {
					categories.add(tmp.get(i));
				}
			}
		}
	}

	class TaskHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				try {
					String resource = (String) msg.obj;
					Serializer serializer = new Persister();
					Response response = serializer.read(Response.class,
							resource);
					// Only code 1 is accepted; any other code leaves the industry fields
					// unchanged.
					if (response.getCode() == 1) {
						industries = response.getIndustries();
						if (industries != null && industries.size() > 0) {
							for (Industry item : industries) {
								industriesMap.put(item.getId(),
										item.getCategory());
								LogZt.log("industry=" + item.getCategory());
								industrieStrs.add(item.getCategory());
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Reloads the region tables from ProvinceCityDao on the handler's thread.
			case 2:
				data = ProvinceCityDao.getData();
				pros = ProvinceCityDao.getProNames();
				proCityBean = ProvinceCityDao.getProCity();
				break;
			// A non-empty notice list is stored and written to the local database; parse or
			// database errors are swallowed without a trace.
			case 3:
				try {
					String resource = (String) msg.obj;
					Serializer serializer = new Persister();
					Response response = serializer.read(Response.class,
							resource);
					if (response.getCode() == 1) {
						notices = response.getNotices();
						if (notices != null && notices.size() > 0) {
							NoticeDaoUtil helper = new NoticeDaoUtil(
									JalmetiaApplication.this);
							helper.insertNotice(notices);
						}
					}
				} catch (Exception e) {
				}
				break;
			case 4:
				try {
					String resource = (String) msg.obj;
					Serializer serializer = new Persister();
					Response response = serializer.read(Response.class,
							resource);
					// No response code is checked here; a null category list adds nothing.
					makeCategories(response.getCategories());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}

	/**
	 * Returns the live map, so changes made by callers affect all users of the application object.
	 */
	public HashMap<Integer, String> getIndustriesMap() {
		return industriesMap;
	}

	public void setIndustriesMap(HashMap<Integer, String> industriesMap) {
		this.industriesMap = industriesMap;
	}

	public HashMap<String, ArrayList<String>> getData() {
		return data;
	}

	public ArrayList<String> getPros() {
		return pros;
	}

	public HashMap<String, Integer> getProCityBean() {
		return proCityBean;
	}

	public ArrayList<Industry> getIndustries() {
		return industries;
	}

	public ArrayList<String> getIndustrieStrs() {
		return industrieStrs;
	}

	public ArrayList<Category> getCategories() {
		return categories;
	}

	public void setCategories(ArrayList<Category> categories) {
		this.categories = categories;
	}

	public ArrayList<Bitmap> getAdvertImgs() {
		return advertImgs;
	}

	public void setAdvertImgs(ArrayList<Bitmap> advertImgs) {
		this.advertImgs = advertImgs;
	}

}
