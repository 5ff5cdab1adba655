/*
 * Loads a province and city hierarchy from a read-only SQLite file into static collections. These
 * are a map from each province name to its city names, the ordered list of province names, and one
 * name-to-ID map shared by provinces and cities. getData fills all three, while getProNames and
 * getProCity only return what the last getData call built, so they must be called after it.
 */
package cn.jalmetia.client7.utils;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class ProvinceCityDao {

	private static HashMap<String, ArrayList<String>> data;

	private static ArrayList<String> proNames = new ArrayList<String>();

	/**
	 * Provinces and cities share this map, so a repeated name keeps the ID that was put last. It
	 * is never cleared, and "全部" maps to -1.
	 */
	private static HashMap<String, Integer> ProCityBean = new HashMap<String, Integer>();

	private static ArrayList<String> all = new ArrayList<String>();

	/**
	 * Each call starts proNames and all afresh, so repeated calls return no duplicate entries.
	 */
	public static HashMap<String, ArrayList<String>> getData() {
		data = new HashMap<String, ArrayList<String>>();
		proNames = new ArrayList<String>();
		all = new ArrayList<String>();
		all.add("全部");
		data.put("全部", all);
		ProCityBean.put("全部", -1);
		proNames.add("全部");

		SQLiteDatabase db = SQLiteDatabase.openDatabase("/sdcard/aike.db", null,
				SQLiteDatabase.OPEN_READONLY);
		// pid=0 selects the top-level rows, whose names become the provinces.
		Cursor cursor = db.rawQuery("select areaname,id from areadb where pid=0", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			String proName = cursor.getString(0);
			int proId = cursor.getInt(1);
			ProCityBean.put(proName, proId);
			proNames.add(proName);

			// Cities are the rows whose PID equals the ID of the row named proName. Each city list
			// starts with "全部", just as proNames does.
			Cursor cursor2 = db.rawQuery(
					"select AreaName,id  from AreaDB where PID = (select ID from AreaDB where AreaName=?)",
					new String[] { proName });
			cursor2.moveToFirst();
			ArrayList<String> cityLst = new ArrayList<String>();
			cityLst.add("全部");

			while (!cursor2.isAfterLast()) {
				String cityName = cursor2.getString(0);
				int cityId = cursor2.getInt(1);
				ProCityBean.put(cityName, cityId);
				cityLst.add(cityName);
				cursor2.moveToNext();
			}

			cursor2.close();

			data.put(proName, cityLst);
			cursor.moveToNext();
		}

		cursor.close();
		db.close();
		
		return data;
	}

	public static ArrayList<String> getProNames() {
		return proNames;
	}

	public static HashMap<String, Integer> getProCity() {
		return ProCityBean;
	}
}
