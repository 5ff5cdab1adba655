/*
 * Builds the tabbed main screen. It has five fixed tabs and, for toFlag values 10 to 14, a sixth
 * tab tagged "Ohter" whose activity depends on that value. The home tab's activity class comes
 * from HomeFactory and is chosen by the modelId and show_advert string resources. onCreate reads
 * the launch extras first, because initTabHost uses them. It then selects the start tab and shows
 * the matching radio button as pressed. The radio group's listener switches tabs and clears the
 * pressed look of the other buttons. After the tabs are built, initLoaded walks the config XML
 * resource.
 */
package cn.jalmetia.client7.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

import org.xmlpull.v1.XmlPullParser;

import cn.jalmetia.client7.utils.HomeFactory;
import cn.jalmetia.client7.utils.LogZt;
import cn.jalmetia.client7_407.R;

public class MainTabActivity extends TabActivity {

	private TabHost mTabHost;
	private RadioGroup mRadioGroup;
	private int toFlag;// 0:首页；2:搜索；3:留言；4:更多；10-14:额外页面；其他:用户中心
	/**
	 * Forwarded to SearchActivity together with search_content.
	 */
	private int flag;
	private String search_content;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab);
		Intent intent = getIntent();
		// 接收传入的数据
		toFlag = intent.getIntExtra("toFlag", 0);
		flag = intent.getIntExtra("flag", 0);
		intent.getStringExtra("flag");
		search_content = intent.getStringExtra("search_content");
		// 初始化tab
		initTabHost();
		LogZt.log("toFlag=" + toFlag);
		// For 10 to 14 the "Ohter" tab exists only because initTabHost added it for the same
		// value, and More (child 4) is shown pressed; any unlisted value, for example 1, opens
		// UserCenter with child 1 pressed.
		switch (toFlag) {
		case 0:
			mTabHost.setCurrentTabByTag("homePage");
			// setPressed changes only the visual state, not the checked state, so the radio group
			// listener is not fired here.
			mRadioGroup.getChildAt(0).setPressed(true);
			break;
		case 2:
			mTabHost.setCurrentTabByTag("Search");
			mRadioGroup.getChildAt(2).setPressed(true);
			break;
		case 3:
			mTabHost.setCurrentTabByTag("Msg");
			mRadioGroup.getChildAt(3).setPressed(true);
			break;
		case 4:
			mTabHost.setCurrentTabByTag("More");
			mRadioGroup.getChildAt(4).setPressed(true);
			break;
		case 10:
			mTabHost.setCurrentTabByTag("Ohter");
			mRadioGroup.getChildAt(4).setPressed(true);
			break;
		case 11:
			mTabHost.setCurrentTabByTag("Ohter");
			mRadioGroup.getChildAt(4).setPressed(true);
			break;
		case 12:
			mTabHost.setCurrentTabByTag("Ohter");
			mRadioGroup.getChildAt(4).setPressed(true);
			break;
		case 13:
			mTabHost.setCurrentTabByTag("Ohter");
			mRadioGroup.getChildAt(4).setPressed(true);
			break;
		case 14:
			mTabHost.setCurrentTabByTag("Ohter");
			mRadioGroup.getChildAt(4).setPressed(true);
			break;
		default:
			mTabHost.setCurrentTabByTag("UserCenter");
			mRadioGroup.getChildAt(1).setPressed(true);
			break;
		}
	}

	// 初始化tabhost
	private void initTabHost() {
		mTabHost = (TabHost) this.findViewById(android.R.id.tabhost);
		Class homeClass = null;
		// 根据配置的modelId，产生不同的首页
		String modelId = this.getString(R.string.modelId);
		// The resource must hold an integer or parseInt throws; 2, 3 and 4 choose a home class,
		// and any other value leaves homeClass null.
		switch (Integer.parseInt(modelId)) {
		case 2:
			homeClass = HomeFactory.getInstance(this).newHomeActivity(
					"home1");
			break;

		case 3:
			String show_advert = this.getString(R.string.show_advert);
			// A show_advert value of 1 selects home2; any other integer selects home3.
			if (Integer.parseInt(show_advert) == 1) {
				homeClass = HomeFactory.getInstance(this).newHomeActivity(
						"home2");
			} else {
				homeClass = HomeFactory.getInstance(this).newHomeActivity(
						"home3");
			}
			break;

		case 4:
			homeClass = HomeFactory.getInstance(this).newHomeActivity("home4");
			break;


		default:
			break;
		}

		// 首页
		Intent intent_Home = new Intent(this, homeClass);
		// Tab order 0 to 4 matches the radio group's child indexes used in onCreate and in the
		// listener, and the tags here are the ones setCurrentTabByTag looks up.
		mTabHost.addTab(mTabHost.newTabSpec("homePage").setIndicator("Tab0")
				.setContent(intent_Home));
		// 用户中心
		Intent intent_UserCenter = new Intent(this,
				UserCenterFragmentActivity.class);
		mTabHost.addTab(mTabHost.newTabSpec("UserCenter").setIndicator("Tab1")
				.setContent(intent_UserCenter));
		// 搜索
		Intent intent_Search = new Intent(this, SearchActivity.class).putExtra(
				"search_content", search_content).putExtra("flag", flag);
		mTabHost.addTab(mTabHost.newTabSpec("Search").setIndicator("Tab2")
				.setContent(intent_Search));
		// 留言
		Intent intent_Msg = new Intent(this, LeaveMessageActivity.class);
		mTabHost.addTab(mTabHost.newTabSpec("Msg").setIndicator("Tab3")
				.setContent(intent_Msg));
		// 更多
		Intent intent_More = new Intent(this, MoreLstActivity.class);

		mTabHost.addTab(mTabHost.newTabSpec("More").setIndicator("Tab4")
				.setContent(intent_More));

		// 根据toFlag添加额外的标签页
		if (toFlag == 10) {
			Intent intent = new Intent(this, JalmetiaServiceActivity.class);
			mTabHost.addTab(mTabHost.newTabSpec("Ohter").setIndicator("Tab5")
					.setContent(intent));
		}else if (toFlag == 11) {
			Intent intent = new Intent(this, CreateQRActivity.class);
			mTabHost.addTab(mTabHost.newTabSpec("Ohter").setIndicator("Tab5")
					.setContent(intent));
		}else if (toFlag == 12) {
			Intent intent = new Intent(this, AboutUsActivity.class);
			mTabHost.addTab(mTabHost.newTabSpec("Ohter").setIndicator("Tab5")
					.setContent(intent));
		}else if (toFlag == 13) {
			String position = getIntent().getStringExtra("vip_position");
			Intent intent = new Intent(this, BusinessCircleActivity.class);
			intent.putExtra("vip_position", position);
			mTabHost.addTab(mTabHost.newTabSpec("Ohter").setIndicator("Tab5")
					.setContent(intent));
		}else if(toFlag == 14){
			Intent intent = new Intent(this, ApnListActivity.class);
			mTabHost.addTab(mTabHost.newTabSpec("Ohter").setIndicator("Tab5")
					.setContent(intent));
		}

		mRadioGroup = (RadioGroup) this.findViewById(R.id.main_radio);
		// 设置点击radiobutton事件
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each case clears the pressed look on the other four children, undoing what
				// onCreate set; no radio button maps to the "Ohter" tab.
				switch (checkedId) {
				case R.id.radio_btn0:
					mRadioGroup.getChildAt(1).setPressed(false);
					mRadioGroup.getChildAt(2).setPressed(false);
					mRadioGroup.getChildAt(3).setPressed(false);
					mRadioGroup.getChildAt(4).setPressed(false);
					mTabHost.setCurrentTabByTag("homePage");
					break;
				case R.id.radio_btn1:
					mRadioGroup.getChildAt(0).setPressed(false);
					mRadioGroup.getChildAt(2).setPressed(false);
					mRadioGroup.getChildAt(3).setPressed(false);
					mRadioGroup.getChildAt(4).setPressed(false);
					mTabHost.setCurrentTabByTag("UserCenter");
					break;
				case R.id.radio_btn2:
					mRadioGroup.getChildAt(1).setPressed(false);
					mRadioGroup.getChildAt(0).setPressed(false);
					mRadioGroup.getChildAt(3).setPressed(false);
					mRadioGroup.getChildAt(4).setPressed(false);
					mTabHost.setCurrentTabByTag("Search");
					break;
				case R.id.radio_btn3:
					mRadioGroup.getChildAt(1).setPressed(false);
					mRadioGroup.getChildAt(2).setPressed(false);
					mRadioGroup.getChildAt(0).setPressed(false);
					mRadioGroup.getChildAt(4).setPressed(false);
					mTabHost.setCurrentTabByTag("Msg");
					break;
				case R.id.radio_btn4:
					mRadioGroup.getChildAt(1).setPressed(false);
					mRadioGroup.getChildAt(2).setPressed(false);
					mRadioGroup.getChildAt(3).setPressed(false);
					mRadioGroup.getChildAt(0).setPressed(false);
					mTabHost.setCurrentTabByTag("More");
					break;
				}
			}
		});

		initLoaded();
	}

	/**
	 * Pulls through the config XML resource and, for each start tag named column, prints its
	 * attribute count; any parse exception is printed and swallowed.
	 */
	private void initLoaded() {
		// 读取xml集合
		XmlResourceParser xpp = MainTabActivity.this.getResources().getXml(
				R.xml.config);
		try {
			// The first next() moves past the start-document event, and the loop then advances one
			// event at a time until END_DOCUMENT.
			xpp.next();
			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {

				switch (eventType) {
				case XmlPullParser.START_TAG:

					if ("column".equals(xpp.getName())) {
						System.out
								.println("xpp=" + xpp.getAttributeCount());

					}

					break;
				}

				eventType = xpp.next();
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}
}
