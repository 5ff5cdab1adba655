/*
 * Supplies the DDL for the jalmetia_notice and jalmetia_apn tables that the two DAOs read and
 * write. SQLiteOpenHelper decides when onCreate and onUpgrade run, based on the file name and
 * version passed to its constructor.
 */
package cn.jalmetia.client7.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Owns the schema of jalmetia_client.db. Both tables are created on first open.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	/**
	 * 创建推送消息列表（APN）
	 */
	public static final String CREATE_APN_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ "jalmetia_apn"
			+ "(_id INTEGER PRIMARY KEY, "
			+ "apn_id"+"  VARCHAR(100), "
			+ "apn_key"+" VARCHAR(100),"
			+ "apn_title"+" VARCHAR(50) ,"
			+ "apn_content"+" TEXT, "
			+ "apn_link"+" VARCHAR(500), "
			+ "publish_time"+"  VARCHAR(20))";

	/**
	 * 创建公告列表
	 */
	private static final String CREATE_NOTICE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ "jalmetia_notice"
			+ "( _id INTEGER PRIMARY KEY, "
			+ "notice_id"
			+ "  VARCHAR(500),"
			+ "notice_title"
			+ " VARCHAR(50) ,"
			+ "notice_content"
			+ " TEXT, "
			+ "is_read"
			+ " SMALLINT, "
			+ "publish_time"
			+ "  VARCHAR(20))";

	/**
	 * Raising this value makes SQLiteOpenHelper call onUpgrade on an existing file instead of
	 * onCreate, so any table change would have to be applied there.
	 */
	private static final int DATABASE_VERSION = 1;

	public DataBaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	public DataBaseHelper(Context context, String name, int version) {
		this(context, "jalmetia_client.db", null, DATABASE_VERSION);
	}

	/**
	 * Both DAOs construct the helper this way, so they share one file name and one version.
	 */
	public DataBaseHelper(Context context) {
		this(context, "jalmetia_client.db", null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS in both statements lets them run without failing if either table is
		// already present.
		db.execSQL(CREATE_NOTICE_TABLE);
		db.execSQL(CREATE_APN_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
