/*
 * Typed getters and setters for the account, site and display settings. Each one fetches the
 * preferences through getPreference and reads or writes a single fixed key, and each key has a
 * matching getter and setter. Setters call commit, so the value is written before they return.
 * When a key is absent, getters fall back to "" for text, 0 for user_id, 18 for textsize, true for
 * is_user_first_init and false for first_install.
 */
package cn.jalmetia.client7.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import cn.jalmetia.client7_407.R;

/**
 * Every key lives in the private "jalmetia_pref" file, the same file SharedPrefHelper reads.
 */
public class PrefHelper {
	/**
	 * Called afresh by every accessor. Within a process, the framework hands back the same cached
	 * instance for a given name.
	 */
	public static SharedPreferences getPreference(Context context) {
		return context.getSharedPreferences("jalmetia_pref", Context.MODE_PRIVATE);
	}

	/**
	 * Passing null removes the key, because putString with a null value acts as remove, so
	 * getClientKeyword then returns "".
	 */
	public static void setClientKeyword(Context context, String keyword) {
		SharedPreferences preferences = getPreference(context);
		Editor editor = preferences.edit();
		editor.putString("client_key_word", keyword);
		editor.commit();
	}
	/**
	 * Stores its argument under siteId, which getSiteId reads back.
	 */
	public static void setSiteId(Context context, String keyword) {
		SharedPreferences preferences = getPreference(context);
		Editor editor = preferences.edit();
		editor.putString("siteId", keyword);
		editor.commit();
	}
	public static void setClientType(Context context, String keyword) {
		SharedPreferences preferences = getPreference(context);
		Editor editor = preferences.edit();
		editor.putString("client_type", keyword);
		editor.commit();
	}
	public static String getClientKeyword(Context context) {
		SharedPreferences preferences = getPreference(context);
		return preferences.getString("client_key_word", "");
	}
	public static String getClientType(Context context) {
		SharedPreferences preferences = getPreference(context);
		return preferences.getString("client_type", "");
	}
	/**
	 * Trims surrounding whitespace on read only. setUserName saves the name as given, so the
	 * stored value keeps any spaces.
	 */
	public static String getUserName(Context context) {
		SharedPreferences preferences = getPreference(context);
		return preferences.getString("user_name", "").trim();
	}
	/**
	 * Returns the saved phone, or the R.string.wu text that setUserPhone stores for blank input.
	 * It returns "" only if no phone was ever set.
	 */
	public static String getUserPhone(Context context) {
		SharedPreferences preferences = getPreference(context);
		return preferences.getString("user_phone", "");
	}
	/**
	 * Returns "" only if setUserEmail was never called, because blank input is stored as the
	 * R.string.wu text.
	 */
	public static String getUserEmail(Context context) {
		SharedPreferences preferences = getPreference(context);
		return preferences.getString("user_email", "");
	}

	/**
	 * Reads user_id as an int, the type setUserId and SharedPrefHelper store it as.
	 */
	public static int getUserId(Context context) {
		SharedPreferences preferences = getPreference(context);
		return preferences.getInt("user_id", 0);
	}
	public static String getUserRegTime(Context context) {
		SharedPreferences preferences = getPreference(context);
		return preferences.getString("user_reg_time", "");
	}
	/**
	 * Like getUserName, this trims on read, so a stored " pw " comes back as "pw".
	 */
	public static String getUserPassword(Context context) {
		SharedPreferences preferences = getPreference(context);
		return preferences.getString("user_password", "").trim();
	}
	public static void setUserName(Context context,String username){
		SharedPreferences preferences = getPreference(context);
		Editor editor = preferences.edit();
		editor.putString("user_name", username);
		editor.commit();
	}
	public static void setUserRegTime(Context context,String time){
		SharedPreferences preferences = getPreference(context);
		Editor editor = preferences.edit();
		editor.putString("user_reg_time", time);
		editor.commit();
	}
	public static void setUserPassword(Context context,String password){
		SharedPreferences preferences = getPreference(context);
		Editor editor = preferences.edit();
		editor.putString("user_password",password);
		editor.commit();
	}
	/**
	 * Stored as an int, as getUserId reads this key with getInt.
	 */
	public static void setUserId(Context context,String id){
		SharedPreferences preferences = getPreference(context);
		Editor editor = preferences.edit();
		// Integer.parseInt throws NumberFormatException for null, empty or non-numeric ids, and
		// nothing is committed then. "007" is stored as 7, while " 7" throws because of the space.
		editor.putInt("user_id",Integer.parseInt(id));
		editor.commit();
	}
	public static void setUserEmail(Context context,String email){
		SharedPreferences preferences = getPreference(context);
		Editor editor = preferences.edit();
		// Null or whitespace-only input is replaced by the text of R.string.wu. A non-blank email
		// is stored untrimmed, so " a@b " keeps its spaces.
		if(email!=null&&!"".equals(email.trim())){
			editor.putString("user_email", email);
		}else{
			editor.putString("user_email", context.getString(R.string.wu));
		}
		editor.commit();
	}
	public static void setUserPhone(Context context,String phone){
		SharedPreferences preferences = getPreference(context);
		Editor editor = preferences.edit();
		// Uses the same blank check and R.string.wu substitution as setUserEmail.
		if(phone!=null&&!"".equals(phone.trim())){
			editor.putString("user_phone", phone);
		}else{
			editor.putString("user_phone", context.getString(R.string.wu));
		}
		editor.commit();
	}
	public static String getSiteId(Context context) {
		SharedPreferences preferences = getPreference(context);
		return  preferences.getString("siteId", "");
	}
	public static void setIsFirstInit(Context context,boolean isFirst) {
		SharedPreferences preferences = getPreference(context);
		Editor editor = preferences.edit();
		editor.putBoolean("is_user_first_init", isFirst);
		editor.commit();
	}
	/**
	 * Defaults to true, so a fresh install counts as a first init until setIsFirstInit(false) is
	 * saved.
	 */
	public static Boolean getIsFirstInit(Context context) {
		SharedPreferences preferences = getPreference(context);
		return  preferences.getBoolean("is_user_first_init", true);
	}
	public static void setTextSize(Context context, int size) {
		SharedPreferences preferences = getPreference(context);
		Editor editor = preferences.edit();
		editor.putInt("textsize", size);
		editor.commit();
	}
	/**
	 * Falls back to 18 when no size has been saved.
	 */
	public static int getTextSize(Context context) {
		SharedPreferences preferences = getPreference(context);
		return  preferences.getInt("textsize", 18);
	}
	public static void setFirstInstall(Context context, Boolean b) {
		SharedPreferences preferences = getPreference(context);
		Editor editor = preferences.edit();
		editor.putBoolean("first_install", b);
		editor.commit();
	}
	/**
	 * Defaults to false, which is the opposite of is_user_first_init's default.
	 */
	public static boolean getFirstInstall(Context context) {
		SharedPreferences preferences = getPreference(context);
		return  preferences.getBoolean("first_install", false);

	}
	
	public static void setContactNum(Context context, String contactNum) {
		SharedPreferences preferences = getPreference(context);
		Editor editor = preferences.edit();
		editor.putString("contactNum", contactNum);
		editor.commit();
	}
	public static String getContactNum(Context context) {
		SharedPreferences preferences = getPreference(context);
		return  preferences.getString("contactNum", "");
	}
	
	public static void setAboutUsText(Context context, String aboutUsText) {
		SharedPreferences preferences = getPreference(context);
		Editor editor = preferences.edit();
		editor.putString("AboutUsText", aboutUsText);
		editor.commit();
	}
	public static String getAboutUsText(Context context) {
		SharedPreferences preferences = getPreference(context);
		return  preferences.getString("AboutUsText", "");
	}
}
