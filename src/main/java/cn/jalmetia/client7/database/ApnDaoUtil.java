/*
 * Stores and reads push-message records in the jalmetia_apn table through a DataBaseHelper, which
 * creates the table when the file is first opened. Each call runs one insert, delete or query and
 * keeps no state between calls besides the helper. Rows are mapped to ApnData by column name, and
 * the _id key is carried as a string.
 */
package cn.jalmetia.client7.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jalmetia.client7.simplebean.ApnData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Data access for the jalmetia_apn table. Every method opens the database and closes it before
 * returning.
 */
public class ApnDaoUtil {
    DataBaseHelper dbHelper;

    public ApnDaoUtil(Context context) {
        dbHelper = new DataBaseHelper(context);
    }

    public void addApn(ApnData data) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("apn_title", data.getTitle());
        cv.put("apn_content", data.getContent());
        cv.put("publish_time", data.getTime());
        // _id is not put, so SQLite assigns the row key itself, and apn_id, apn_key and apn_link
        // stay null.
        db.insert("jalmetia_apn", null, cv);
        db.close();
    }

    public void deleteApnById(String id) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String where = "_id = ? ";
        String[] whereValue = {id};
        // An id that matches no row deletes nothing and raises no error.
        db.delete("jalmetia_apn", where, whereValue);
        db.close();
    }

    public List<ApnData> getAllData() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        List<ApnData> list = new ArrayList<ApnData>();
        // With no selection and no ORDER BY, every row is read in the order SQLite returns it, and
        // the reverse below flips exactly that order.
        Cursor cursor = db.query("jalmetia_apn", null, null, null, null, null, null);
        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id_index = cursor.getColumnIndex("_id");
            int title_index = cursor.getColumnIndex("apn_title");
            int content_index = cursor.getColumnIndex("apn_content");
            int time_index = cursor.getColumnIndex("publish_time");

            ApnData apn = new ApnData();
            apn.setId(cursor.getString(id_index));
            apn.setTitle(cursor.getString(title_index));
            apn.setContent(cursor.getString(content_index));
            apn.setTime(cursor.getString(time_index));
            list.add(apn);
            cursor.moveToNext();
        }
        cursor.close();
        db.close();

        Collections.reverse(list); // 倒序排列，最新数据在前面

        return list;
    }


    public ApnData getApnDataById(String apn_id) {
        ApnData apn = null;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query("jalmetia_apn", null, "_id=?", new String[]{apn_id}, null, null, null);
        // Only the first matching row is read. If none matches, apn stays null and null is
        // returned, so callers must check it before use.
        if (cursor.moveToNext()) {
            int id_index = cursor.getColumnIndex("_id");
            int title_index = cursor.getColumnIndex("apn_title");
            int content_index = cursor.getColumnIndex("apn_content");
            int time_index = cursor.getColumnIndex("publish_time");

            apn = new ApnData();
            apn.setId(cursor.getString(id_index));
            apn.setTitle(cursor.getString(title_index));
            apn.setContent(cursor.getString(content_index));
            apn.setTime(cursor.getString(time_index));
        }
        cursor.close();
        db.close();
        return apn;
    }


}
