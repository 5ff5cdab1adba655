/*
 * Drives the supply list and detail screens under Robolectric against the service. Posts are
 * seeded through Portal, and each screen is started with a dateType or id extra. Wait.until then
 * runs the main looper until the service's answers show in the views. The list tests check paging,
 * the region and industry filters, and the intent a tapped row starts. The detail tests check the
 * shown fields, the pictures, the action buttons, collecting only after a login, and the smaller
 * view the owner gets.
 */
package cn.jalmetia.client7;

import static cn.jalmetia.client7.Portal.collect;
import static cn.jalmetia.client7.Portal.rows;
import static cn.jalmetia.client7.Portal.start;
import static cn.jalmetia.client7.Portal.started;
import static cn.jalmetia.client7.Portal.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import cn.jalmetia.client7.application.JalmetiaApplication;
import cn.jalmetia.client7.simplebean.BuySupply;
import cn.jalmetia.client7.ui.PublishAdviceActivity;
import cn.jalmetia.client7.ui.SupplyBuyDetialActivity;
import cn.jalmetia.client7.ui.SupplybuyLstActivity;
import cn.jalmetia.client7.ui.UserCenterFragmentActivity;
import cn.jalmetia.client7.ui.UserDetailActivity;
import cn.jalmetia.client7_407.R;

@RunWith(RobolectricTestRunner.class)
public class SupplyBuyTest {

	/** The supply list pages on scrolling to its end, reloads on the region and industry filters, and opens a row. */
	@Test
	public void listPagesFiltersAndOpensDetail() throws Exception {
		// Ten posts of dateType 0 from two new sellers, five each. The first load is then expected
		// to show exactly ten rows, and scrolling must still bring more.
		for (int m = 0; m < 2; m++) {
			int seller = Portal.member("seller");
			for (int i = 0; i < 5; i++) {
				Portal.publish(seller, 0, "分页供应" + i, "");
			}
		}
		SupplybuyLstActivity a = start(SupplybuyLstActivity.class, new Intent().putExtra("datetype", 0));
		ListView list = a.findViewById(R.id.supply_list);
		// Ten rows is the full first page this test expects; a further page must add rows beyond
		// it.
		Wait.until(() -> rows(list).size() == 10);
		assertTrue(Portal.loadMore(list));
		assertTrue(rows(list).size() > 10);
		// Every row must keep the dateType the screen was started with, including rows from later
		// pages.
		assertTrue(Portal.<BuySupply>rows(list).stream().allMatch(b -> "0".equals(b.getDateType())));

		JalmetiaApplication app = (JalmetiaApplication) a.getApplication();
		// The filter dialogs' spinner positions come from these application lists. Until they
		// load, indexOf would give -1 and pick a wrong entry.
		Wait.until(() -> app.getPros().contains("广东省") && !app.getIndustries().isEmpty());
		a.findViewById(R.id.title_bar_right).performClick();
		Portal.spin(Portal.dialog().findViewById(R.id.city1), app.getPros().indexOf("广东省"));
		// The city position is looked up in the province's own city list, not in the province
		// list.
		Portal.spin(Portal.dialog().findViewById(R.id.city2), app.getData().get("广东省").indexOf("深圳市"));
		Portal.confirm();
		// String.valueOf turns a missing area into "null", which fails startsWith instead of
		// throwing inside the wait.
		Wait.until(() -> Portal.<BuySupply>rows(list).stream().allMatch(b -> String.valueOf(b.getAreaName()).startsWith("深圳")));
		assertTrue(Portal.<BuySupply>rows(list).stream().anyMatch(b -> "供应12V开关电源模块".equals(b.getTitle())));

		// Taken before the tap, so the detail intent can be checked against row 0.
		BuySupply first = Portal.<BuySupply>rows(list).get(0);
		list.performItemClick(null, 0, 0);
		Intent detail = started(a);
		assertEquals(SupplyBuyDetialActivity.class.getName(), detail.getComponent().getClassName());
		// One assertion covers both extras; the -1 default makes a missing flag fail.
		assertEquals(List.of(first.getId(), 0), List.of(detail.getStringExtra("id"), detail.getIntExtra("flag", -1)));

		a.findViewById(R.id.title_bar_right1).performClick();
		// Shifted by one, as the industry spinner holds one entry ahead of the industry names.
		Portal.spin(Portal.dialog().findViewById(R.id.city1), 1 + app.getIndustrieStrs().indexOf("机械设备"));
		Portal.confirm();
		// The industry filter applies on top of the Shenzhen region. No rows are expected, and the
		// empty-data view must show.
		Wait.until(() -> rows(list).isEmpty() && a.findViewById(R.id.no_data_supply).getVisibility() == View.VISIBLE);
	}

	/** After the list once ended, a new filter starts it again at page 1, and scrolling loads the next page. */
	@Test
	public void filterAfterTheEndPagesAgain() throws Exception {
		int seller = Portal.member("seller");
		// Eleven posts give more than one page of ten, so the list reaches its end only after
		// paging.
		for (int i = 0; i < 11; i++) {
			Portal.publish(seller, 0, "电子供应" + i, "");
		}
		SupplybuyLstActivity a = start(SupplybuyLstActivity.class, new Intent().putExtra("datetype", 0));
		ListView list = a.findViewById(R.id.supply_list);
		Wait.until(() -> rows(list).size() == 10);
		// Loads pages until loadMore answers false, leaving the list in its ended state.
		while (Portal.loadMore(list)) {
		}
		JalmetiaApplication app = (JalmetiaApplication) a.getApplication();
		Wait.until(() -> !app.getIndustries().isEmpty());
		a.findViewById(R.id.title_bar_right1).performClick();
		Portal.spin(Portal.dialog().findViewById(R.id.city1), 1 + app.getIndustrieStrs().indexOf("电子电工"));
		Portal.confirm();
		Wait.until(() -> Portal.<BuySupply>rows(list).stream().allMatch(b -> "电子电工".equals(b.getCategoryName())));
		// Paging must work again after the new filter, instead of staying ended from before.
		assertTrue(Portal.loadMore(list));
	}

	/** A post whose reply can't be read stops loading and says so. */
	@Test
	public void unreadableDetailStopsLoading() throws Exception {
		// The try block closes the replies setting when the test ends, so later requests get
		// normal answers.
		try (AutoCloseable reply = Portal.replies("oops")) {
			Activity a = start(SupplyBuyDetialActivity.class, new Intent().putExtra("id", "1").putExtra("flag", 0));
			// The progress bar must hide even though the detail couldn't be read; the toast
			// follows.
			Wait.until(() -> a.findViewById(R.id.progbar).getVisibility() == View.GONE);
			assertEquals("网络状态不佳，请重试", ShadowToast.getTextOfLatestToast());
		}
	}

	/**
	 * The detail shows the item and its pictures; share, call, company and ask start their screens; collect needs a
	 * login, then collects once; the owner sees no company row, no advice and call buttons and no collect.
	 */
	@Test
	public void detailShowsItemActionsAndOwnView() throws Exception {
		int owner = Portal.member("owner");
		int viewer = Portal.member("viewer");
		// The owner's company name and phone are what the detail's company row and call button
		// show.
		Portal.post("/service/usr/ucom.xml", "user", "id", "" + owner, "comName", "图片公司", "comPhone", "020-1234");
		// Two comma-separated picture paths, expected as two pages of the picture pager.
		String id = Portal.publish(owner, 0, "带图片的供应",
				"/uploads/imgs/407/advert/advert1.png,/uploads/imgs/407/advert/advert2.png");
		Intent in = new Intent().putExtra("id", id).putExtra("flag", 0).putExtra("memberId", "" + owner);
		Activity a = start(SupplyBuyDetialActivity.class, in);
		Wait.until(() -> a.findViewById(R.id.detial_container).getVisibility() == View.VISIBLE);
		assertEquals(List.of("带图片的供应", "￥12.5", "图片公司", "内容\n第二行"), List.of(text(a, R.id.detial_title),
				text(a, R.id.detial_price), text(a, R.id.detial_name), text(a, R.id.detial_content)));
		assertEquals(2, ((ViewPager) a.findViewById(R.id.main_viewPager)).getAdapter().getCount());

		// Before any login, collecting opens the user centre instead of collecting.
		a.findViewById(R.id.collection_layout).performClick();
		assertEquals(UserCenterFragmentActivity.class.getName(), started(a).getComponent().getClassName());
		Portal.logIn(viewer);
		a.findViewById(R.id.share_layout).performClick();
		assertEquals("带图片的供应", Portal.shared(a));
		a.findViewById(R.id.btn_call).performClick();
		// The call button dials the company phone set for the owner above.
		assertEquals("tel:020-1234", started(a).getDataString());
		a.findViewById(R.id.layout9).performClick();
		Intent company = started(a);
		assertEquals(UserDetailActivity.class.getName(), company.getComponent().getClassName());
		assertEquals(owner, company.getIntExtra("userID", -1));
		a.findViewById(R.id.btn_advice).performClick();
		Intent ask = started(a);
		assertEquals(PublishAdviceActivity.class.getName(), ask.getComponent().getClassName());
		// All four extras go as strings; memberId is the logged-in viewer, not the post's owner.
		assertEquals(List.of(id, "0", "1", "" + viewer), List.of(ask.getStringExtra("infoId"),
				ask.getStringExtra("dateType"), ask.getStringExtra("isAsk"), ask.getStringExtra("memberId")));
		collect(a, "收藏成功！");
		// A second collect of the same post gets the already-collected message, not a second
		// success.
		collect(a, "您已经收藏过这条信息了！");

		Portal.logIn(owner);
		// The same intent as before, now shown to its owner.
		Activity own = start(SupplyBuyDetialActivity.class, in);
		Wait.until(() -> text(own, R.id.detial_title).length() > 0);
		assertEquals(View.GONE, own.findViewById(R.id.layout9).getVisibility());
		assertEquals(View.GONE, own.findViewById(R.id.layout10).getVisibility());
		// Collect is INVISIBLE rather than GONE, unlike the two rows above.
		assertEquals(View.INVISIBLE, own.findViewById(R.id.collection_layout).getVisibility());
	}

	/** The supply list asks for each page once, and a scroll or tap with no rows behind it does nothing. */
	@Test
	public void listPagesOnce() throws Exception {
		// Portal.pagesOnce gets the screen factory, the list id, the page-1 answer for dateType 0
		// and the row element name.
		Portal.pagesOnce(() -> start(SupplybuyLstActivity.class, new Intent().putExtra("datetype", 0)), R.id.supply_list,
				UserCentre.post("/service/buysup/qbuysuplstp.xml?page=1", "<buysupply><dateType>0</dateType></buysupply>"),
				"buysupply");
	}
}
