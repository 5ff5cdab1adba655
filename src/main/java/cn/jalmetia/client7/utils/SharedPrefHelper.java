/*
 * Gives static typed access to the same jalmetia_pref preferences file that PrefHelper uses. The
 * file handle sits in a static field that only the constructor sets. getSp must therefore run once
 * with a Context before any getter or setter, or sp is null and they throw NullPointerException.
 * Setters commit before they return.
 */
package cn.jalmetia.client7.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefHelper {
	private SharedPrefHelper(Context context) {
		sp = context.getSharedPreferences("jalmetia_pref", Context.MODE_PRIVATE);
	}
	/**
	 * Shared by all the static methods and set once, from the first Context passed to getSp.
	 */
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
	public static boolean getBoolean(String key,boolean defValue)
	{
		return sp.getBoolean(key, defValue);
	}
	/**
	 * 获取整形变量的值
	 */
	public static int getInt(String key,int defValue)
	{
		return sp.getInt(key, defValue);
	}
	/**
	 * 获取长整形变量的值
	 */
	public static long getLong(String key,long defValue)
	{
		return sp.getLong(key, defValue);
	}
	/**
	 * 获取字符串变量的值
	 */
	public static String getString(String key,String defValue)
	{
		return sp.getString(key, defValue);
	}
	/**
	 * 存储布尔类型
	 */
	public static void setBoolean(String key,boolean value)
	{
		sp.edit().putBoolean(key, value).commit();
	}
	/**
	 * 存储整形变量的值
	 */
	public static void setInt(String key,int value)
	{
		sp.edit().putInt(key, value).commit();
	}
	/**
	 * 存储长整形变量的值
	 */
	public static void setLong(String key,long value)
	{
		sp.edit().putLong(key, value).commit();
	}
	/**
	 * 存储字符串变量的值
	 */
	public static void setString(String key,String value)
	{
		sp.edit().putString(key, value).commit();
	}
}
