package cn.jalmetia.client7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jalmetia.client7.application.JalmetiaApplication;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

	/** The application copies the bundled region database to the card and loads provinces and cities from it. */
	@Test
	public void startLoadsProvincesAndCities() throws Exception {
		JalmetiaApplication app = (JalmetiaApplication) RuntimeEnvironment.getApplication();
		long end = System.currentTimeMillis() + 10000;
		while (!app.getPros().contains("广东省") && System.currentTimeMillis() < end) {
			Thread.sleep(50);
		}
		assertTrue(new File("/sdcard/aike.db").length() > 0);
		assertEquals("全部", app.getPros().get(0));
		assertTrue(app.getData().get("广东省").contains("广州市"));
		assertTrue(app.getProCityBean().get("广州市") > 0);
	}
}
