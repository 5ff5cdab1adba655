/*
 * Holds, in one static class, the server base addresses and the relative service paths that are
 * joined to them. It also holds SharedPreferences keys, request and result codes, and a lazily
 * cached background bitmap. Nested classes group the paths and keys by module: user, company,
 * advice, columns and details. Several constants share a value across groups, so a value is only
 * meaningful together with the call or key it belongs to.
 */
package cn.jalmetia.client7.ui.main;

import android.content.Context;
import android.graphics.Bitmap;

import cn.jalmetia.client7.utils.ImageUtil;
import cn.jalmetia.client7_407.R;

public class Constants {

	// 基本参数
	public static final String BASIC_URL = "http://service.app.example";
	/**
	 * Image paths stored under COMPANY.USER_LOGO start with "/" and are appended straight to this
	 * host.
	 */
	public static final String IMG_URL = "http://img.app.example";
	/**
	 * The leading "?" lets this string follow one of the service paths below without another
	 * separator.
	 */
	public static final String BASIC_PARAMETERS = "?appId=YOUR_APP_ID&userId=YOUR_USER_ID&uuidNo=YOUR_UUID_NO";
	// 广告
	public static final String ADVERT = "/service/advert/qadvertlst.xml";
	// 产品分类
	public static final String CATEGORY = "/service/category/qctglst.xml";
	// 获取配置文件
	public static final String CONFIG_PATH = "config.properties";

	// 读取配置文件成功
	public static final int CONFIG_SUCCESS = 1;

	/**
	 * Like the other relative paths, this one is joined to BASIC_URL.
	 */
	public static final String APP_BLOCK = "/service/app/v1001/conf4sl.xml";

	/**
	 * Each address ends in "k=", so the search keyword is appended directly after it.
	 */
	public static final class KeySearchUrl {// 关键字搜索地址
		public static final String BAIDU = "http://union.search.example/ais.action?from=baidu&k=";
		public static final String YICHA = "http://union.search.example/ais.action?from=yicha&k=";
		public static final String YOUDAO = "http://union.search.example/ais.action?from=youdao&k=";
		public static final String GOOGLE = "http://union.search.example/ais.action?from=google&k=";
		public static final String BING = "http://union.search.example/ais.action?from=bing&k=";
		public static final String SOSO = "http://union.search.example/ais.action?from=soso&k=";
		public static final String SOGOU = "http://union.search.example/ais.action?from=sogou&k=";
	}

	/**
	 * Results are compared within one operation only: 1 means success for register, password
	 * update and login alike, and -1 means three different failures.
	 */
	public class CODE {
		public static final int USER_NAME_EXIST = -1;
		public static final int USER_REGISTER_SUCCESS = 1;
		public static final int USER_PWD_UPDATE_SUCCESS = 1;
		public static final int USER_LOGIN_SUCCESS = 1;
		public static final int USER_LOGIN_NAME_INEXISTENCE = -1;
		public static final int USER_LOGIN_PWD_ERROR = -2;
		public static final int USER_PUBLISH_LIMIT = -1;

	}

	public class ADVICE {
		public static final String POST_ADVICE_URL = "/service/advc/iadvc.xml";
		public static final String GET_ADVICE_LIST_URL = "/service/advc/qadvclstp.xml";
		public static final String GET_SUPPLY_BUY_ADVICE_USER_URL = "/service/advc/qadvcuserlst.xml";
		public static final String GET_MY_ADVICE_USER_URL = "/service/advc/qadvcbuysuplst.xml";	}

	/* 供求模块使用 */
	public class COLUMN {
		public static final String SUPPLY = "/service/buysup/qbuysuplstp.xml";
		public static final String INFORMATION = "/service/infrm/qinfrmlstp.xml";
		public static final String FAIR = "/service/fair/qfairlstp.xml";
		public static final String USER = "/service/usr/qcomlstp.xml";
	}

	/* 供求模块详情使用 */
	public class DETAIL {
		public static final String USER = "/service/usr/qusr.xml";
		public static final String ADVERT = "/service/advert/qadvert.xml";
		public static final String BUSINESS = "/service/usr/qusrpositionlst.xml";
		public static final String INFO = "/service/infrm/qinfrm.xml";
		public static final String FAIR = "/service/fair/qfair.xml";
	}

	/**
	 * Passed to MySupplyBuyFragment.setFlag to choose the supply list (0) or the buy list (1).
	 */
	public class FRAGMENT {
		public static final int FRAGMENT_SUPPLY_FLAG = 0;
		public static final int FRAGMENT_BUY_FLAG = 1;
	}

	public static final String INTENT_EXTRA = "flag";
	/**
	 * Same key as INTENT_EXTRA, so both constants address the same Intent extra.
	 */
	public static final String USER_SEE_DEAL = "flag";

	public class DATATYPE {
		public static final String DATATYPE = "data_type";
		public static final int DATATYPE_OTHER_ADVICE = 0;
		/**
		 * DATATYPE_MY_ADVICE and DATATYPE_SUPPLY are both 1, so they cannot both be case labels in
		 * one switch.
		 */
		public static final int DATATYPE_MY_ADVICE = 1;
		public static final int DATATYPE_SUPPLY = 1;
		public static final int DATATYPE_BUY = 2;
		public static final int DATATYPE_FAIR = 3;
		public static final int DATATYPE_INFORMATION = 4;
		public static final int DATATYPE_COMPANY = 5;

	}

	// 用户模块
	public class USER {
		public static final String USER_SEARCH_URL = "/service/search/qsearchlstp.xml";
		public static final String USER_LOGIN_URL = "/service/usr/login.xml";
		public static final String USER_REGISTER_URL = "/service/usr/reg.xml";
		public static final String USER_COMPANY_UPDATE_URL = "/service/usr/ucom.xml";
		public static final String USER_PWD_UPDATE_URL = "/service/usr/upwd.xml";
		public static final String USER_PWD_FIND_URL = "/service/usr/fndpwd.xml";
		public static final String USER_LOGO_UPDATE_URL = "/service/usr/uulogo.xml";
		/**
		 * Unlike the .xml service paths, this upload path has no extension; the user-centre screen
		 * passes it to buildUploadUrl before uploading.
		 */
		public static final String USER_LOGO_UPLOAD_URL = "/uploaduserlogo";
		public static final String USER_APPLY_UPGRADE_URL = "/service/usr/applyupgrade.xml";
		public static final String USER_HISTORY_MESSAGE_URL = "/service/msg/msglist.xml";
		public static final String USER_LEAVE_MESSAGE_URL = "/service/msg/publish.xml";
		public static final String MY_SUPPLYBUY_UPDATE_URL = "/service/buysup/ubuysup.xml";
		public static final String GET_MY_SUPPLYBUY_URL = "/service/buysup/qbuysup.xml";
		public static final String GET_MY_SUPPLYBUY_ADVICE_URL = "/service/advc/qadvcbyinfoidlst.xml";
		public static final String ANSWER_ADVICE_URL = "/service/advc/uanswer.xml";
		public static final String GET_MY_COLLECTION = "/service/cllct/qcllctlst.xml";
		public static final String DELETE_MY_COLLECTION = "/service/cllct/dcllct.xml";
		public static final String USER_POST_COLLECTION = "/service/cllct/icllct.xml";
		public static final String USER_REGISTER_FLAG = "register";
		public static final String USER_UPDATE_PWD_FLAG = "update_pwd";
		public static final String USER_APPLY_UPDATE_FLAG_SUCSESS = "apply_update";
		public static final String USER_APPLY_UPDATE_FLAG_FAIL = "apply_updated";
		/**
		 * The trailing "?" leaves room for query parameters to be appended.
		 */
		public static final String USER_UPLOAD_FILE_URL = "/upload?";
		public static final String SHARE_URL = "http://service.app.example/jsp/share/share.jsp?";
	}

	/* 供求企业资源使用 */
	public class RESOURCES {
		public final static String GET_DEFAULT_IMG = "/uploads/imgs/0/userlogo/logo_1024_0_21.jpg";
		public static final String TRADE_CLASS_URL = "/service/indst/qindstlst.xml";
		public static final String GET_NOTICE_URL = "/service/notice/noticelist.xml";
	}

	/* 公司资源填写 */
	public class COMPANY {
		/**
		 * Holds the server-relative avatar path; logout resets it to an empty string.
		 */
		public final static String USER_LOGO = "user_logo";
		public final static String COMPANY_NAME = "company_name";
		public final static String COMPANY_PROVICE_ID = "provice_id";
		public final static String COMPANY_CITY_ID = "city_id";
		public final static String COMPANY_PROVICE = "provice";
		public final static String COMPANY_CITY = "city";
		public final static String COMPANY_SCOPE = "scope";
		public final static String COMPANY_CLASS = "class";
		public final static String COMPANY_INTRODUCE = "introduce";
		public final static String COMPANY_CONTACT_NAME = "contacter";
		public final static String COMPANY_PHONE = "phone";
		public final static String COMPANY_EMAIL = "email";
		public final static String COMPANY_ADDRESS = "address";
		public static final String COMPANY_CELLPHONE = "cellphone";
		public static final String FINISH = "finish_edit";
	}

	/**
	 * 数据库
	 */
	public static final String APN_TABLENAME = "jalmetia_apn";
	public static final String NOTICE_TABLENAME = "jalmetia_notice";
	public static final String DBNAME = "jalmetia_client.db";

	/* 获取图片方式请求码 */
	public static final int GET_PIC_FROM_PHOTO_REQUEST = 1;
	/**
	 * The three request codes differ so that onActivityResult can tell picker, camera and crop
	 * results apart.
	 */
	public static final int GET_PIC_FROM_CAMERA_REQUEST = 2;
	public static final int CROP_PIC_REQUEST = 3;
	public static final String USER_EDIT_TYPE = "user_edit_type";

	/**
	 * Keys for the signed-in user's SharedPreferences values; USER_TYPE is read as 1 for a normal
	 * member and 2 for a VIP member, and logout writes -1 to it and to USER_ID.
	 */
	public static final String USER_LOGO_LOCALTION = "localtion_logo";
	public static final String USER_NAME = "user_name";
	public static final String USER_ID = "user_id";
	public static final String USER_TYPE = "user_type";
	public static final String USER_PASSWORD = "user_password";
	public static final String USER_REG_TIME = "user_reg_time";
	public static final String USER_EMAIL = "user_email";
	public static final String USER_PHONE = "user_phone";


	public static final String MEM_USER_ID = "mem_user_id";

	/************************** SharedPreferences参数SP ******************************/
	public static final String PREF_NAME = "jalmetia_pref";
	public static final String CLIENT_KEY_WORD = "client_key_word";
	public static final String CLIENT_TYPE = "client_type";
	public static final String SITE_ID = "siteId";
	public static final String ACCESS_TYPE = "access_type";
	public static final String IS_USER_FIRST_INIT = "is_user_first_init";
	public static final String IS_LOGIN = "is_login";
	public static final String FIRST_INSTALL = "first_install";
	public static final String AUTO_LOGIN = "auto_login";
	public static final String screenWidth = "screenWidth";
	public static final String screenHeight = "screenHeight";
	public static final String DETIL_TEXTSIZE = "textsize";

	/**
	 * 24 * 60 * 60 gives 86400, a day in seconds, so it needs multiplying by 1000 before any
	 * millisecond time can be compared with it.
	 */
	public static final long ONE_DAY = 24 * 60 * 60;

	private static Bitmap bitmap_bg;

	/**
	 * 缓存背景图，首次调用时从资源读取
	 */
	public static Bitmap getBackGroundBitMap(Context context,int width,int height) {
		// The width and height are used only on the first successful load; later calls return that
		// first bitmap whatever size they ask for.
		if (bitmap_bg != null) {
			return bitmap_bg;
		} else {

			// The load is done while holding the class lock, but the null check above is done
			// outside it.
			synchronized (Constants.class) {
				bitmap_bg = ImageUtil.readBitmapById(context,
						R.drawable.background_image, width,height);
				return bitmap_bg;
			}
		}
	}

	// 全局宏定义
	public static final int REQUEST_CODE_FLAG = 1;
	public static final int URL_ACCESS = 0;
	public static final int KEYWORD_ACCESS = 1;

	public static final String HOME_NAME1 = "home1";
	public static final String HOME_NAME2 = "home2";
	public static final String HOME_NAME3 = "home3";
	public static final String HOME_NAME4 = "home4";
	public static final int COLLECTION_ALREADY_EXIST = -1;
//publish
	public static final String DELETE_MY_SUPPLYBUY = "/service/buysup/dbuysup.xml";
	public static final String PUBLISH_SUPPLYBUY = "/service/buysup/ibuysup.xml";
	public static final String GET_MY_SUPPLYBUY = "/service/buysup/qmybuysuplstp.xml";
}
