/*
 * Keeps a local copy of notices with a read flag. insertNotice adds notices with unseen ids as
 * unread, updateNotice marks one notice read, queryLatestNoticesCount counts the unread ones and
 * queryNotice loads them all. Most methods get a database from DataBaseHelper for each call and
 * close it before returning.
 */
package cn.jalmetia.client7.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.jalmetia.client7.simplebean.Notice;

import java.util.ArrayList;

/**
 * Data access for jalmetia_notice. Notices are matched by notice_id, not by the _id row key.
 */
public class NoticeDaoUtil {
	DataBaseHelper dbHelper;

	public NoticeDaoUtil(Context context) {
		dbHelper = new DataBaseHelper(context);
	}

	/** 查询所有公告 */
	public ArrayList<Notice> queryNotice() {

		ArrayList<Notice> notices = new ArrayList<Notice>();
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query("jalmetia_notice", null, null,
				null, null, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {

			int id_index = cursor.getColumnIndex("notice_id");
			int title_index = cursor.getColumnIndex("notice_title");
			int content_index = cursor
					.getColumnIndex("notice_content");
			int isRead_index = cursor.getColumnIndex("is_read");
			int publishTime_index = cursor
					.getColumnIndex("publish_time");

			Notice notice = new Notice();
			// notice_id was put as an int into a VARCHAR column, so it is read back as text. trim
			// and parseInt turn it back into a number: "12" gives 12, and a value that is not
			// numeric throws NumberFormatException.
			notice.setId(Integer.parseInt(cursor.getString(id_index).trim()));
			notice.setTitle(cursor.getString(title_index));
			notice.setContent(cursor.getString(content_index));
			notice.setIsRead(cursor.getInt(isRead_index));
			notice.setPublishTime(cursor.getString(publishTime_index));
			notices.add(notice);
			cursor.moveToNext(); // 获取下一条数据
		}
		cursor.close();
		db.close();
		return notices;
	}

	/**
	 * 将已读取的公告mark
	 * 
	 * @param id
	 */
	public void updateNotice(int id) {
		String where = " notice_id  = ? ";
		String[] whereValue = { Integer.toString(id) };

		ContentValues cv = new ContentValues();
		// The string "1" goes into a SMALLINT column, whose integer affinity stores it as 1. The
		// row is then read back by getInt and no longer counts as unread.
		cv.put("is_read", "1");

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.update("jalmetia_notice", cv, where, whereValue);
		db.close();
	}

	public int queryLatestNoticesCount() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		// insertNotice stores new rows with is_read 0, so the number of rows in this cursor is the
		// number of unread notices.
		Cursor cursor = db.query("jalmetia_notice",
				new String[] { "notice_title" }, " is_read = ?",
				new String[] { "0" }, null, null, null);
		int size = cursor.getCount();
		cursor.close();
		db.close();
		return size;
	}

	/**
	 * 添加公告 过滤已在数据库中存在的公告
	 * 
	 * @param notices
	 */
	public void insertNotice(ArrayList<Notice> notices) {

		ArrayList<Notice> newNotices = new ArrayList<Notice>();
		SQLiteDatabase db;
		db = dbHelper.getWritableDatabase();
		// Every id is checked against the table before any insert runs, so two notices with the
		// same id in one list both pass the check and both are inserted.
		for (Notice notice : notices) {
			// 判断公告是否存在
			if (!checkIsNoticeExist(String.valueOf(notice.getId()))) {
				// This changes the caller's own Notice objects, so each new notice is stored as
				// unread whatever flag it carried.
				notice.setIsRead(0);
				newNotices.add(notice);
			}
		}
		for (Notice notice : newNotices) {
			ContentValues cv = new ContentValues();
			cv.put("notice_id", notice.getId());
			cv.put("notice_title", notice.getTitle());
			cv.put("notice_content", notice.getContent());
			cv.put("is_read", notice.getIsRead());
			cv.put("publish_time", notice.getPublishTime());
			db.insert("jalmetia_notice", null, cv);
		}
		db.close();
	}

	/** 判断指定id的公告是否存在 */
	public boolean checkIsNoticeExist(String noticeId) {
		Cursor cursor = dbHelper.getReadableDatabase().query(
				"jalmetia_notice",
				new String[] { "notice_id" }, " notice_id = ?",
				new String[] { noticeId }, null, null, null);
		boolean result = cursor.getCount() > 0 ? true : false;
		cursor.close();
		return result;
	}

	/**
	 * 根据ID删除数据库公告
	 * 
	 * @param id
	 */
	public void deleteNotice(int id) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String where = "notice_id = ? ";
		String[] whereValue = { Integer.toString(id) };
		db.delete("jalmetia_notice", where, whereValue);
		db.close();
	}

	public void deleteAllNotice() {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.delete("jalmetia_notice", null, null);
		db.close();
	}

}
