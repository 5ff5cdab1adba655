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

	/**
	 * The application loads industries and categories from the service, copies the bundled region database to the card
	 * and loads provinces and cities from it.
	 */
	@Test
	public void startLoadsProvincesAndCities() throws Exception {
		JalmetiaApplication app = (JalmetiaApplication) RuntimeEnvironment.getApplication();
		Wait.until(() -> app.getPros().contains("广东省"));
		assertTrue(new File("/sdcard/aike.db").length() > 0);
		assertEquals("全部", app.getPros().get(0));
		assertTrue(app.getData().get("广东省").contains("广州市"));
		assertTrue(app.getProCityBean().get("广州市") > 0);
		Wait.until(() -> !app.getIndustrieStrs().isEmpty() && !app.getCategories().isEmpty());
	}
}
