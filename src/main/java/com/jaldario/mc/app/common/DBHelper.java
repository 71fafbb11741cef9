package com.jaldario.mc.app.common;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 系统信息数据库：UdpHelper记下的心跳等记录，供系统信息界面查看和清空。
 * <p>
 * Each row has a name and, in the url column, the time text it was inserted at, which the SysInfo
 * screen shows in front of the name.
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "ndtmc_sysinfo.db";

	private static final String TABLE_NAME = "sysinfo";

	private static DBHelper instance;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, 1);
	}

	/**
	 * The application calls this with its own context when it starts, which makes the instance.
	 * Every other caller passes null and gets that instance.
	 */
	public static synchronized DBHelper getInstance(Context context) {
		if (context != null) {
			instance = new DBHelper(context);
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NAME
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, url TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * A row without url gets the current time as "yyyy-MM-dd HH:mm:ss".
	 */
	public void insert(ContentValues values) {
		if (!values.containsKey("url")) {
			values.put("url", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		}
		getWritableDatabase().insert(TABLE_NAME, null, values);
	}

	/**
	 * All rows, oldest first.
	 */
	public Cursor query() {
		return getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, "_id");
	}

	public void delAll() {
		getWritableDatabase().delete(TABLE_NAME, null, null);
	}
}
