package cn.jalmetia.client7;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import android.os.Environment;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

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
			if (service == null) {
				service = StubService.start(0);
				System.setProperty("http.proxyHost", "127.0.0.1");
				System.setProperty("http.proxyPort", String.valueOf(service.getPort()));
			}
			Path sdcard = Files.createDirectories(Paths.get("/sdcard"));
			ShadowEnvironment.setExternalStorageDirectory(sdcard);
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
