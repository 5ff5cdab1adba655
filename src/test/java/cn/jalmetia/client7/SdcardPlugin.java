package cn.jalmetia.client7;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The code writes under Environment.getExternalStorageDirectory() and reads fixed /sdcard paths, one place on a
 * device: before the application is created, make them one place under Robolectric too.
 */
public class SdcardPlugin implements TestEnvironmentLifecyclePlugin {
	@Override
	public void onSetupApplicationState() {
		try {
			Path sdcard = Files.createDirectories(Paths.get("/sdcard"));
			ShadowEnvironment.setExternalStorageDirectory(sdcard);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
