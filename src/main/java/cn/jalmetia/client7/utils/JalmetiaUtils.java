/*
 * Keeps one lazily created instance that remembers the application context, and uses that context
 * to read the app, user and device ids from string resources for the URLs built by buildUrl and
 * buildUploadFileUrl; buildUploadUrl takes those ids as arguments instead. The static helpers need
 * no instance: buildXML wraps escaped values in elements, getAllImgUrl and getfirstImgUrl split
 * comma-separated image paths, and toRoundBitmap and writeToCard draw and store rounded images.
 * getRootPath creates the external-storage folder on first use, and checkIsUserLogin reads two
 * login flags through SharedPrefHelper.
 */
package cn.jalmetia.client7.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

import cn.jalmetia.client7.localbean.Paramater;
import cn.jalmetia.client7.ui.main.Constants;
import cn.jalmetia.client7_407.R;

/**
 * Process-wide helper holding the application context: builds the service URLs and XML bodies,
 * and offers the string, image and file helpers the screens share.
 */
public class JalmetiaUtils {

	/**
	 * Shared instance, created on the first getInstance call and never replaced afterwards.
	 */
	private static JalmetiaUtils jalmetiaUtils;

	/**
	 * Set once from the first non-null context passed in, and later contexts are ignored; storing
	 * the application context keeps a short-lived activity from being held by this process-wide
	 * object.
	 */
	private Context mContext;

	/**
	 * Private so that instances come only from getInstance.
	 */
	private JalmetiaUtils() {
	}

	/**
	 * 获取实例，并记住应用的 Context
	 */
	public static synchronized JalmetiaUtils getInstance(Context ctx) {
		// The method is synchronized on the class, so two threads calling at once still share one
		// instance and one stored context.
		if (jalmetiaUtils == null) {
			jalmetiaUtils = new JalmetiaUtils();
		}
		if (jalmetiaUtils.mContext == null && ctx != null) {
			jalmetiaUtils.mContext = ctx.getApplicationContext();
		}
		return jalmetiaUtils;
	}

	/**
	 * The instance without a new context; it may have none if no getInstance(Context) came first.
	 */
	public static JalmetiaUtils getInstance() {
		return getInstance(null);
	}

	/**
	 * "?appId=..&userId=..&uuidNo=.." from the string resources, or the placeholders of
	 * BASIC_PARAMETERS when there is no context.
	 */
	private String basicParameters() {
		if (mContext == null) {
			return Constants.BASIC_PARAMETERS;
		}
		return "?appId=" + mContext.getString(R.string.appid) + "&userId="
				+ mContext.getString(R.string.userid) + "&uuidNo="
				+ mContext.getString(R.string.uuidNo);
	}

	/**
	 * 拼接服务地址，key 为已拼好的查询参数（如 "page=1&memberId=2"），原样附加
	 */
	public String buildUrl(String uri, String key) {
		// Example: uri "/service/x.xml" and key "page=1" give BASIC_URL +
		// "/service/x.xml?appId=..&userId=..&uuidNo=..&page=1"; a null or empty key adds no
		// trailing "&".
		String url = Constants.BASIC_URL + uri + basicParameters();
		if (key != null && key.length() > 0) {
			url = url + "&" + key;
		}
		return url;
	}

	/**
	 * 生成提交的 XML：根元素为 parent，每个参数按顺序生成一个子元素
	 */
	public static String buildXML(String parent, ArrayList<Paramater> list) {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<").append(parent).append(">");
		// A null list yields only the declaration and an empty root, e.g. parent "user" gives the
		// declaration followed by <user></user>.
		if (list != null) {
			for (Paramater p : list) {
				sb.append("<").append(p.key).append(">");
				// Only values are escaped; parent and key go in as given, so they must already be
				// valid element names. A null value gives an empty element <key></key>.
				if (p.value != null) {
					sb.append(StringEscapeUtils.escapeXml(p.value));
				}
				sb.append("</").append(p.key).append(">");
			}
		}
		sb.append("</").append(parent).append(">");
		return sb.toString();
	}

	/**
	 * 头像上传地址
	 */
	public String buildUploadUrl(String uri, String key, String appId,
			String userId, String uuidNo) {
		// Unlike buildUrl, the ids come from the caller rather than the string resources, and a
		// null id becomes the text "null" through concatenation.
		String url = Constants.BASIC_URL + uri + "?appId=" + appId + "&userId="
				+ userId + "&uuidNo=" + uuidNo;
		if (key != null && key.length() > 0) {
			url = url + "&" + key;
		}
		return url;
	}

	/**
	 * 供求图片上传地址；uri 为 "/upload?"，已带问号
	 */
	public String buildUploadFileUrl(String uri, String bigClass, int width,
			int height, int contentType, String picId) {
		// substring(1) drops the leading "?" of basicParameters because uri already ends with one;
		// example: uri "/upload?", bigClass "a", width 100, height 80, contentType 1, picId "p"
		// give BASIC_URL +
		// "/upload?appId=..&userId=..&uuidNo=..&bigClass=a&width=100&height=80&contentType=1&picId=p".
		return Constants.BASIC_URL + uri + basicParameters().substring(1)
				+ "&bigClass=" + bigClass + "&width=" + width + "&height=" + height + "&contentType=" + contentType
				+ "&picId=" + picId;
	}

	/**
	 * 应用在外部存储上的根目录（以分隔符结尾，不存在时创建）
	 */
	public String getRootPath() {
		// Ends with File.separator so callers append a file name directly; mkdirs creates the
		// folder and any parents only when it is not already a directory.
		String path = Environment.getExternalStorageDirectory().getPath()
				+ File.separator + "jalmetia" + File.separator;
		File dir = new File(path);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		return path;
	}

	/**
	 * 判断是否有可用网络
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when no network is active, which counts as not connected.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 用户是否已登录（自动登录或本次已登录）
	 */
	public boolean checkIsUserLogin() {
		// Either flag being true counts as logged in; both default to false when never stored.
		return SharedPrefHelper.getBoolean(Constants.AUTO_LOGIN, false)
				|| SharedPrefHelper.getBoolean(Constants.IS_LOGIN, false);
	}

	/**
	 * 截取标题，超过 maxLen 个字符时截断并加省略号
	 */
	public String formatString(String s, int maxLen) {
		// Null becomes an empty string. Example: "abcdefgh" with maxLen 5 gives "abcde...", while
		// a string of exactly maxLen characters comes back unchanged.
		if (s == null) {
			return "";
		}
		if (s.length() > maxLen) {
			return s.substring(0, maxLen) + "...";
		}
		return s;
	}

	/**
	 * 只含英文字母和数字时返回 true（空串也是 true，长度另行检查）
	 */
	public boolean checkIsLetterOrDigit(String s) {
		// The * quantifier lets the empty string match, and any underscore, symbol or non-ASCII
		// letter makes the result false; a null s throws.
		return s.matches("[A-Za-z0-9]*");
	}

	/**
	 * 逗号分隔的图片路径转为完整地址，最多 imgCount 个
	 */
	public static ArrayList<String> getAllImgUrl(String imgUrl, int imgCount) {
		ArrayList<String> list = new ArrayList<String>();
		if (imgUrl == null) {
			return list;
		}
		String[] parts = imgUrl.split(",");
		for (String part : parts) {
			// An imgCount of 0 or less means no limit. Example: "/a.jpg, ,/b.jpg,/c.jpg" with
			// imgCount 2 gives two entries, for /a.jpg and /b.jpg; the blank part is skipped and
			// does not count toward the limit.
			if (imgCount > 0 && list.size() >= imgCount) {
				break;
			}
			String path = part.trim();
			if (path.length() == 0) {
				continue;
			}
			// The same image host as the list adapters put before these paths.
			if (path.startsWith("http")) {
				// Any path beginning with "http", which includes "https", is kept whole.
				list.add(path);
			} else {
				list.add("http://img.example" + path);
			}
		}
		return list;
	}

	/**
	 * 第一张图片的相对路径（逗号前的部分）
	 */
	public static String getfirstImgUrl(String imgUrl, int imgCount) {
		// imgCount is not used; the result is the same as the one-argument form.
		return getfirstImgUrl(imgUrl);
	}

	public static String getfirstImgUrl(String imgUrl) {
		// defaultString turns null into "", so null input gives ""; example: " /a.jpg ,/b.jpg"
		// gives "/a.jpg" after trimming. No host is added, unlike getAllImgUrl.
		return StringUtils.substringBefore(StringUtils.defaultString(imgUrl), ",").trim();
	}

	/**
	 * 生成圆角图片，radius 为圆角半径（像素）
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap, int radius) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// ARGB_8888 gives the output an alpha channel, which the transparent corners need even
		// when the source is RGB_565 as ImageUtil decodes it.
		Bitmap output = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, width, height);
		// Clears the canvas to fully transparent so that the rounded rectangle drawn next is the
		// only opaque area and acts as a mask.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps source pixels only where the mask was drawn, so the bitmap shows inside the
		// rounded rectangle and the corners stay transparent; set before the mask was drawn, the
		// mode would leave the empty canvas blank.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 将图片保存到 SD 卡（PNG，保留圆角的透明部分）
	 */
	public static void writeToCard(Bitmap bitmap, String dirPath,
			String fileName) {
		if (bitmap == null) {
			return;
		}
		File dir = new File(dirPath);
		if (!dir.isDirectory()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, fileName));
			// PNG is lossless, so the quality value 100 has no effect, and the alpha channel is
			// written with the pixels.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// out is still null when the FileOutputStream constructor threw, and then there is
			// nothing to close.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
