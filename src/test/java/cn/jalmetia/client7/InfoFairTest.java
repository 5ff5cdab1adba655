/*
 * Tests the information and fair screens under Robolectric, working against replies from a local
 * service. For information, the list is filtered by a category picked on the dialog's wheel, then
 * one row's intent is started by hand as the article. For fairs, one fair's list row and detail
 * are checked, along with a fair that has no mobile number. Sharing and collecting are checked on
 * both kinds of detail. Other tests cover an unreadable article reply, reopening the category
 * dialog after Back, and paging the two lists once per page.
 */
package cn.jalmetia.client7;

import static cn.jalmetia.client7.Portal.collect;
import static cn.jalmetia.client7.Portal.rows;
import static cn.jalmetia.client7.Portal.start;
import static cn.jalmetia.client7.Portal.started;
import static cn.jalmetia.client7.Portal.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalmetia.client7.application.JalmetiaApplication;
import cn.jalmetia.client7.simplebean.Category;
import cn.jalmetia.client7.simplebean.Fair;
import cn.jalmetia.client7.simplebean.Information;
import cn.jalmetia.client7.ui.FairDetailActivity;
import cn.jalmetia.client7.ui.FairLstActivity;
import cn.jalmetia.client7.ui.InfoDetailActivity;
import cn.jalmetia.client7.ui.InformationLstActivity;
import cn.jalmetia.client7.ui.UserCenterFragmentActivity;
import cn.jalmetia.client7_407.R;

@RunWith(RobolectricTestRunner.class)
public class InfoFairTest {

	/**
	 * The information list reloads for a category picked on the wheel and opens a row: the article shows with its
	 * pictures; share and collect work, collect only once logged in.
	 */
	@Test
	public void informationByCategory() throws Exception {
		JalmetiaApplication app = (JalmetiaApplication) RuntimeEnvironment.getApplication();
		Activity list = start(InformationLstActivity.class, new Intent().putExtra("categoryName", "资讯"));
		ListView rows = list.findViewById(R.id.supply_list);
		// Both the first rows and the category list must be loaded; the wheel is built from that
		// category list.
		Wait.until(() -> rows(rows).size() >= 3 && !app.getCategories().isEmpty());
		// names follows the order of app.getCategories, so an index in names is an index on the
		// wheel.
		List<String> names = new ArrayList<String>();
		for (Category c : app.getCategories()) {
			names.add(c.getCatName());
		}
		list.findViewById(R.id.title_bar_right).performClick();
		// The category wheel sits one place after the category names, the same way as the industry
		// wheel: if 行业动态 is at index 2, the wheel is spun to 3.
		Portal.spin(Portal.dialog().findViewById(R.id.city1), 1 + names.indexOf("行业动态"));
		Portal.confirm();
		Wait.until(() -> Portal.<Information>rows(rows).stream().allMatch(i -> "行业动态".equals(i.getCategoryName())));
		// Picking a category also sets the list's title to that category's name.
		assertEquals("行业动态", text(list, R.id.title_bar_text));
		rows.performItemClick(null, 0, 0);
		Intent in = started(list);
		// The first row of 行业动态 is information id 1, sent as an int extra.
		assertEquals(1, in.getIntExtra("infoId", 0));

		Activity a = start(InfoDetailActivity.class, in);
		Wait.until(() -> text(a, R.id.info_title).length() > 0);
		assertEquals(List.of("行业动态", "2013-04-20"), List.of(text(a, R.id.title_bar_text), text(a, R.id.info_time)));
		// The line break inside the content must survive from the reply into the text view.
		assertTrue(text(a, R.id.info_content).contains("八。\n其中"));
		// The article's two pictures become two pages of the pager.
		assertEquals(2, ((ViewPager) a.findViewById(R.id.main_viewPager)).getAdapter().getCount());
		a.findViewById(R.id.share_layout).performClick();
		assertEquals(text(a, R.id.info_title), Portal.shared(a));
		a.findViewById(R.id.collection_layout).performClick();
		// Collecting while logged out opens the user centre instead of posting anything.
		assertEquals(UserCenterFragmentActivity.class.getName(), started(a).getComponent().getClassName());
		Portal.logIn(Portal.member("reader"));
		collect(a, "收藏成功！");
	}

	/** An article whose reply can't be read stops loading and says so; collect then posts nothing. */
	@Test
	public void unreadableArticleStopsLoading() throws Exception {
		Portal.logIn(Portal.member("early"));
		// While the block is open, replies are the unreadable body "oops"; closing the resource
		// ends that.
		try (AutoCloseable reply = Portal.replies("oops")) {
			Activity a = start(InfoDetailActivity.class, new Intent().putExtra("infoId", 1));
			// A gone progress bar is the sign that loading stopped even though the reply failed.
			Wait.until(() -> a.findViewById(R.id.progbar).getVisibility() == View.GONE);
			assertEquals("网络状态不佳，请重试", ShadowToast.getTextOfLatestToast());
			// The collect tap is made with no article loaded, while the same unreadable reply
			// still stands.
			a.findViewById(R.id.collection_layout).performClick();
		}
	}

	/** Leaving the category dialog with Back lets 分类 open it again. */
	@Test
	public void categoryDialogOpensAgainAfterBack() throws Exception {
		Activity list = start(InformationLstActivity.class, new Intent().putExtra("categoryName", "资讯"));
		// 分类 needs the categories loaded before it opens its dialog.
		Wait.until(() -> !((JalmetiaApplication) list.getApplication()).getCategories().isEmpty());
		list.findViewById(R.id.title_bar_right).performClick();
		Portal.dialog().onBackPressed();
		// The dialog closes only after Back has been handled, so the test waits for it before
		// tapping 分类 again.
		Wait.until(() -> !Portal.dialog().isShowing());
		list.findViewById(R.id.title_bar_right).performClick();
		assertTrue(Portal.dialog().isShowing());
	}

	/**
	 * The fair list shows each fair's dates and opens it; the detail shows the start and end times in their places,
	 * the organisers and contacts, and calls, shares and collects; a fair without a mobile number hides it.
	 */
	@Test
	public void fairListAndDetail() throws Exception {
		Activity list = start(FairLstActivity.class, new Intent().putExtra("categoryName", "展会"));
		ListView rows = list.findViewById(R.id.supply_list);
		Wait.until(() -> rows(rows).size() >= 2);
		int pos = 0;
		// Finds the row of fair id 1; if it is missing, get throws and the test fails.
		while (Portal.<Fair>rows(rows).get(pos).getId() != 1) {
			pos++;
		}
		// The row is drawn here only to read its date label, which joins the start and end dates
		// with 至.
		View row = rows.getAdapter().getView(pos, null, rows);
		assertEquals("2013-06-10 至 2013-06-13", ((TextView) row.findViewById(R.id.fair_date)).getText().toString());
		// The drawn row, its position and an id equal to the position are passed the way a real
		// tap would pass them.
		rows.performItemClick(row, pos, pos);
		Intent in = started(list);
		assertEquals(FairDetailActivity.class.getName(), in.getComponent().getClassName());

		Activity a = start(FairDetailActivity.class, in);
		Wait.until(() -> a.findViewById(R.id.detial_container).getVisibility() == View.VISIBLE);
		// The detail shows the date and time with two spaces between them, as in 2013-06-10
		// 09:00.
		assertEquals(List.of("国内展会", "2013-06-10  09:00", "2013-06-13  17:00", "华南机械行业协会", "广州展览服务有限公司", "陈先生"),
				List.of(text(a, R.id.title_bar_text), text(a, R.id.start_time), text(a, R.id.end_time),
						text(a, R.id.zb_unit), text(a, R.id.cb_unit), text(a, R.id.fair_contacter)));
		a.findViewById(R.id.fair_tel_phone).performClick();
		assertEquals("tel:02087654321", started(a).getDataString());
		a.findViewById(R.id.fair_cel_phone).performClick();
		assertEquals("tel:13800138000", started(a).getDataString());
		a.findViewById(R.id.share_layout).performClick();
		assertEquals("第十届华南国际机械展", Portal.shared(a));
		Portal.logIn(Portal.member("visitor"));
		collect(a, "收藏成功！");

		// Fair 2 is started straight from a fairId extra. It has no mobile number, so its mobile
		// row is hidden while the phone row stays visible.
		Activity b = start(FairDetailActivity.class, new Intent().putExtra("fairId", 2));
		Wait.until(() -> b.findViewById(R.id.detial_container).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, b.findViewById(R.id.fair_cel).getVisibility());
		assertEquals(View.VISIBLE, b.findViewById(R.id.fair_tel_phone).getVisibility());
	}

	/** The information and fair lists ask for each page once, and a scroll or tap with no rows behind it does nothing. */
	@Test
	public void listsPageOnce() throws Exception {
		// Each call gets a way to start the list, its view id, a reply from UserCentre.post for
		// page 1, and the row element name of that reply.
		Portal.pagesOnce(() -> start(InformationLstActivity.class, new Intent().putExtra("categoryName", "资讯")),
				R.id.supply_list, UserCentre.post("/service/infrm/qinfrmlstp.xml?page=1", "<information/>"), "information");
		Portal.pagesOnce(() -> start(FairLstActivity.class, new Intent().putExtra("categoryName", "展会")),
				R.id.supply_list, UserCentre.post("/service/fair/qfairlstp.xml?page=1", "<fair/>"), "fair");
	}
}
