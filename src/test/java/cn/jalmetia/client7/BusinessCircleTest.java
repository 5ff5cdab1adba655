/*
 * Robolectric tests of the member map screen. One reaches it from a row of the More list through
 * the main tab screen and checks that the map's single overlay holds a member with its name and
 * exact position; the other starts the screen on its own, where the request gets no reply, and
 * expects the network toast and no overlay.
 */
package cn.jalmetia.client7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.widget.ListView;

import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

import cn.jalmetia.client7.ui.BusinessCircleActivity;
import cn.jalmetia.client7.ui.MainTabActivity;
import cn.jalmetia.client7.ui.MoreLstActivity;
import cn.jalmetia.client7_407.R;

/** More → 商圈: the members' positions from the service, marked on the map. */
@RunWith(RobolectricTestRunner.class)
public class BusinessCircleTest {

	@Test
	public void membersShownOnTheMap() throws Exception {
		MoreLstActivity more = Robolectric.buildActivity(MoreLstActivity.class).setup().get();
		// Row 5, counted from zero, leads to the tab screen that hosts the map.
		shadowOf((ListView) more.findViewById(R.id.supply_list)).performItemClick(5);
		MainTabActivity tabs = (MainTabActivity) StartTest.start(StartTest.next(more));
		BusinessCircleActivity circle = (BusinessCircleActivity) StartTest.start(StartTest.tabContent(tabs));

		MapView map = (MapView) circle.findViewById(R.id.bmapsView);
		assertEquals(1, map.getOverlays().size());
		Overlay marks = map.getOverlays().get(0);
		boolean found = false;
		// The overlay's points are read from its private data field; found stays true once any
		// point matches the name and both E6 coordinates exactly.
		for (MKPoiInfo poi : ReflectionHelpers.<ArrayList<MKPoiInfo>>getField(marks, "data")) {
			found |= "广州恒达机械有限公司".equals(poi.name) && poi.pt.getLatitudeE6() == 23157000
					&& poi.pt.getLongitudeE6() == 113273000;
		}
		assertTrue(found);
	}

	/** A failed request (no reply) gives the screen's message and an empty map. */
	@Test
	public void noReplyGivesMessage() {
		BusinessCircleActivity circle = Robolectric.buildActivity(BusinessCircleActivity.class, new Intent()).setup().get();
		assertEquals("网络状态不佳，请重试", ShadowToast.getTextOfLatestToast());
		// A failed request must leave the map with no overlay at all.
		assertEquals(0, ((MapView) circle.findViewById(R.id.bmapsView)).getOverlays().size());
	}
}
