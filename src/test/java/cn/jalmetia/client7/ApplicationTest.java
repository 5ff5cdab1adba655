package cn.jalmetia.client7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jalmetia.client7.application.JalmetiaApplication;
import cn.jalmetia.client7.utils.PrefHelper;
import cn.jalmetia.client7.utils.ProvinceCityDao;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

	/**
	 * The application loads industries and categories from the service, copies the bundled region database to the card
	 * and loads provinces and cities from it.
	 */
	@Test
	public void startLoadsProvincesAndCities() throws Exception {
		// The application starts with the test and loads its data asynchronously, hence the waits.
		JalmetiaApplication app = (JalmetiaApplication) RuntimeEnvironment.getApplication();
		Wait.until(() -> app.getPros().contains("广东省"));
		// The bundled region database is copied here before provinces are read from it.
		assertTrue(new File("/sdcard/aike.db").length() > 0);
		// "全部" comes first, ahead of the real provinces.
		assertEquals("全部", app.getPros().get(0));
		assertTrue(app.getData().get("广东省").contains("广州市"));
		assertTrue(app.getProCityBean().get("广州市") > 0);
		Wait.until(() -> !app.getIndustrieStrs().isEmpty() && !app.getCategories().isEmpty());
	}

	/** getInstance() is the started app; a stored user id reads back; regions loaded again list each one once. */
	@Test
	public void instanceUserIdAndRegionsLoadedAgain() throws Exception {
		JalmetiaApplication app = (JalmetiaApplication) RuntimeEnvironment.getApplication();
		Wait.until(() -> app.getPros().contains("广东省"));
		assertSame(app, JalmetiaApplication.getInstance());
		PrefHelper.setUserId(app, "7");
		assertEquals(7, PrefHelper.getUserId(app));
		// Loading a second time must not append the provinces again; the check below fails on any
		// duplicate.
		ProvinceCityDao.getData();
		List<String> pros = ProvinceCityDao.getProNames();
		assertEquals(new HashSet<String>(pros).size(), pros.size());
	}
}
