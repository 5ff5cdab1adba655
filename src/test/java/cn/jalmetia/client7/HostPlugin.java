package cn.jalmetia.client7;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;

import android.os.Environment;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import cn.jalmetia.client7.adapter.PagerContentProvider;
import cn.jalmetia.client7.application.JalmetiaApplication;
import cn.jalmetia.client7.ui.UserCenterFragmentActivity;
import cn.jalmetia.client7.utils.JalmetiaUtils;
import cn.jalmetia.client7.utils.ProvinceCityDao;
import cn.jalmetia.client7.utils.SharedPrefHelper;

import stubservice.StubService;

/**
 * Before the application is created: the replacement service runs, and every host the code names reaches it through
 * the JVM's proxy setting; the code writes under Environment.getExternalStorageDirectory() and reads fixed /sdcard
 * paths, one place on a device (a mounted card), so they are made one place here too.
 */
public class HostPlugin implements TestEnvironmentLifecyclePlugin {
	private static StubService service;

	@Override
	public void onSetupApplicationState() {
		try {
			// The service and the proxy settings are set up once per JVM; later test setups reuse
			// them.
			if (service == null) {
				// Port 0 lets the system pick a free port, read back with getPort().
				service = StubService.start(0);
				System.setProperty("http.proxyHost", "127.0.0.1");
				System.setProperty("http.proxyPort", String.valueOf(service.getPort()));
			}
			// createDirectories does nothing when /sdcard already exists; if it cannot be created,
			// the setup fails below.
			Path sdcard = Files.createDirectories(Paths.get("/sdcard"));
			ShadowEnvironment.setExternalStorageDirectory(sdcard);
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			// each test is a new start of the app, in a new process: the app's statics start again
			ReflectionHelpers.setStaticField(JalmetiaUtils.class, "jalmetiaUtils", null);
			ReflectionHelpers.setStaticField(SharedPrefHelper.class, "spHelper", null);
			ReflectionHelpers.setStaticField(JalmetiaApplication.class, "instance", null);
			ReflectionHelpers.setStaticField(PagerContentProvider.class, "pagerContentProvider", null);
			// Replaced with new empty collections so no province or city data from an earlier test
			// carries over.
			ReflectionHelpers.setStaticField(ProvinceCityDao.class, "proNames", new ArrayList<String>());
			ReflectionHelpers.setStaticField(ProvinceCityDao.class, "ProCityBean", new HashMap<String, Integer>());
			ReflectionHelpers.setStaticField(ProvinceCityDao.class, "all", new ArrayList<String>());
			UserCenterFragmentActivity.isRegister = false;
		} catch (Exception e) {
			// Any setup failure stops the test environment instead of letting tests run half set
			// up.
			throw new IllegalStateException(e);
		}
	}
}
