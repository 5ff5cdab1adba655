package cn.jalmetia.client7.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static getters and setters read the static sp, so getSp must be called once before any of them,
 * or they throw a NullPointerException.
 */
public class SharedPrefHelper {
	/**
	 * Only the first caller's context is used; later contexts passed to getSp are ignored.
	 */
	private SharedPrefHelper(Context context) {
		sp = context.getSharedPreferences("jalmetia_pref", Context.MODE_PRIVATE);
	}
	private static SharedPreferences sp;
	private static SharedPrefHelper spHelper;
	
	public static SharedPrefHelper getSp(Context context) {
	if(spHelper == null)
	{
       spHelper = new SharedPrefHelper(context);
	}
	return spHelper;
	}
	/**
	 * 获取布尔变量的值
	 */
	public static boolean getBoolean(String mString,boolean mBoolean)
	{
		return sp.getBoolean(mString, mBoolean);
	}
	/**
	 * 获取整形变量的值
	 */
	public static int getInt(String mString,int mInt)
	{
		return sp.getInt(mString, mInt);
	}
	/**
	 * 获取长整形变量的值
	 */
	public static long getLong(String mString,long mInt)
	{
		return sp.getLong(mString, mInt);
	}
	/**
	 * 获取字符串变量的值
	 */
	public static String getString(String mString1,String mString2)
	{
		return sp.getString(mString1, mString2);
	}
	/**
	 * 存储布尔类型
	 */
	public static void setBoolean(String mString,boolean mBoolean)
	{
		sp.edit().putBoolean(mString, mBoolean).commit();
	}
	/**
	 * 存储整形变量的值
	 */
	public static void setInt(String mString,int mInt)
	{
		sp.edit().putInt(mString, mInt).commit();
	}
	/**
	 * 存储长整形变量的值
	 */
	public static void setLong(String mString,long mInt)
	{
		sp.edit().putLong(mString, mInt).commit();
	}
	/**
	 * 存储字符串变量的值
	 */
	public static void setString(String mString1,String mString2)
	{
		sp.edit().putString(mString1, mString2).commit();
	}
}
