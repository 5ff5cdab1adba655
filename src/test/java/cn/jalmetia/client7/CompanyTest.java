/*
 * Drives the company screens end to end under Robolectric. The company list is filtered first by
 * province and then by industry through its wheel dialog. A tap on a row gives an intent, and that
 * intent starts the company detail by hand. The detail's supply button gives another intent, which
 * starts the member's post list, so each step depends on the intent captured in the step before. A
 * second test checks that the company list and the post list each ask for every page only once.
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
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.baidu.mapapi.MapView;

import cn.jalmetia.client7.application.JalmetiaApplication;
import cn.jalmetia.client7.simplebean.BuySupply;
import cn.jalmetia.client7.simplebean.User;
import cn.jalmetia.client7.ui.HisSupplybuyActivity;
import cn.jalmetia.client7.ui.SupplyBuyDetialActivity;
import cn.jalmetia.client7.ui.UserDetailActivity;
import cn.jalmetia.client7.ui.UserLstActivity;
import cn.jalmetia.client7_407.R;

@RunWith(RobolectricTestRunner.class)
public class CompanyTest {

	/**
	 * The company list reloads for a province and then an industry; a row opens the company, which shows its data and
	 * position, calls, shares and collects, and whose supply button lists its supply posts, whose rows open the post.
	 */
	@Test
	public void companiesAndTheirPosts() throws Exception {
		// The list's wheels are filled from this application's province and industry lists, so
		// those same lists give the index to pick.
		JalmetiaApplication app = (JalmetiaApplication) RuntimeEnvironment.getApplication();
		// the list takes the regions the application has at its start
		Wait.until(() -> app.getPros().contains("广东省") && !app.getIndustries().isEmpty());
		Activity list = start(UserLstActivity.class, new Intent());
		ListView users = list.findViewById(R.id.supply_list);
		Wait.until(() -> rows(users).size() >= 3);
		list.findViewById(R.id.title_bar_right).performClick();
		// The province wheel lines up with getPros one to one, so the index of 广东省 there is the
		// position to spin to.
		Portal.spin(Portal.dialog().findViewById(R.id.city1), app.getPros().indexOf("广东省"));
		Portal.confirm();
		// String.valueOf turns a null province name into the text "null", which fails startsWith,
		// so the wait keeps going while any row still lacks a province.
		Wait.until(() -> Portal.<User>rows(users).stream().allMatch(u -> String.valueOf(u.getProvinceName()).startsWith("广东")));
		list.findViewById(R.id.title_bar_right1).performClick();
		// The industry wheel sits one place after getIndustrieStrs: if 机械设备 is at index 3 there,
		// the wheel is spun to 4.
		Portal.spin(Portal.dialog().findViewById(R.id.city1), 1 + app.getIndustrieStrs().indexOf("机械设备"));
		Portal.confirm();
		// hyType 1 is the industry code the rows are expected to carry once 机械设备 is picked.
		Wait.until(() -> Portal.<User>rows(users).stream().allMatch(u -> u.getHyType() == 1));
		int row = 0;
		// Looks for the row of company id 1 wherever the filter placed it; if that row is missing,
		// get throws and the test fails.
		while (Portal.<User>rows(users).get(row).getId() != 1) {
			row++;
		}
		users.performItemClick(null, row, 0);
		// The tap only records the intent it asked to start, so the detail is started by hand from
		// that intent below.
		Intent in = started(list);
		assertEquals(UserDetailActivity.class.getName(), in.getComponent().getClassName());

		Activity a = start(UserDetailActivity.class, in);
		Wait.until(() -> text(a, R.id.com_name).length() > 0);
		// The area is compared with the proArea extra the list put in the intent, not with a fixed
		// string, so the text must pass through unchanged.
		assertEquals(List.of("广州恒达机械有限公司", "VIP会员", in.getStringExtra("proArea"), "所属行业：机械设备"), List.of(text(a, R.id.com_name),
				text(a, R.id.user_type), text(a, R.id.user_area), text(a, R.id.user_industry)));
		// A single overlay is expected on the map: the marker for the company's position.
		assertEquals(1, ((MapView) a.findViewById(R.id.user_mapsView)).getOverlays().size());
		a.findViewById(R.id.img_call_phone).performClick();
		assertEquals("tel:02081234567", started(a).getDataString());
		a.findViewById(R.id.share_layout).performClick();
		assertEquals("广州恒达机械有限公司", Portal.shared(a));
		// Collecting needs a logged-in member, so the login comes before the collect tap.
		Portal.logIn(Portal.member("fan"));
		collect(a, "收藏成功！");

		a.findViewById(R.id.btn_to_supply).performClick();
		Intent his = started(a);
		// datetype 0 asks for supply posts, which the title 他的供应 confirms below, and memberId is
		// the id of the company opened, 1.
		assertEquals(List.of(0, 1), List.of(his.getIntExtra("datetype", -1), his.getIntExtra("memberId", -1)));
		Activity posts = start(HisSupplybuyActivity.class, his);
		ListView list2 = posts.findViewById(R.id.supply_list);
		Wait.until(() -> rows(list2).size() >= 2);
		assertEquals("他的供应", text(posts, R.id.title_bar_text));
		assertTrue(Portal.<BuySupply>rows(list2).stream()
				.allMatch(b -> "1".equals(b.getMemberId()) && "0".equals(b.getDateType())));
		list2.performItemClick(null, 0, 0);
		Intent detail = started(posts);
		assertEquals(SupplyBuyDetialActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(Portal.<BuySupply>rows(list2).get(0).getId(), detail.getStringExtra("id"));
	}

	/** The company list and a company's posts ask for each page once, and a scroll or tap with no rows behind it does nothing. */
	@Test
	public void listsPageOnce() throws Exception {
		// Each call gets a way to start the screen, the list's view id, a reply from
		// UserCentre.post for page 1, and the name of the row element in that reply.
		Portal.pagesOnce(() -> start(UserLstActivity.class, new Intent()), R.id.supply_list,
				UserCentre.post("/service/usr/qcomlstp.xml?page=1", "<user/>"), "user");
		// The posts screen is started with the same two extras the supply button sends.
		Portal.pagesOnce(() -> start(HisSupplybuyActivity.class, new Intent().putExtra("datetype", 0).putExtra("memberId", 1)),
				R.id.supply_list, UserCentre.posts(1, 0, 1), "buysupply");
	}
}
