/*
 * Holds the app's SQLite schema and one process-wide SQLiteOpenHelper, so every DAO shares the
 * same database handle. open creates the helper on first use against the application context, and
 * onCreate runs the schema statements when the database file is first created. get reads a named
 * column of the current cursor row as text.
 */
package com.miradex.mpos.dao.impl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.miradex.mpos.comm.util.LogUtil;

/**
 * 应用的本地数据库(各DAO共用)
 */
public class DBHelper extends SQLiteOpenHelper {

	/** 数据库名称 **/
	private static final String DB_NAME = "mpos.db";

	/** 数据库版本 **/
	private static final int DB_VERSION = 1;

	/** 建表语句 **/
	private static final String[] SCHEMA = {
			"CREATE TABLE t_user (loginName TEXT, password TEXT, remPwd TEXT, merchId TEXT, trueName TEXT)",
			"CREATE TABLE t_merch (id TEXT, branchno TEXT, merchno TEXT, trueName TEXT, merchName TEXT, identityCard TEXT, address TEXT,"
					+ " mobile TEXT, cert1 TEXT, cert2 TEXT, cert3 TEXT, accountno TEXT, accountName TEXT, bankno TEXT, bankName TEXT,"
					+ " bankType TEXT, province TEXT, city TEXT, bank1 TEXT, bank2 TEXT, bizType TEXT, transCtrl TEXT, t0rate TEXT,"
					+ " t1rate TEXT, status TEXT, protocol TEXT)",
			"CREATE TABLE t_app (branchno TEXT, openMulti TEXT, openT0 TEXT, t0MinAmount TEXT, t0Rate TEXT, t1Rate TEXT, version TEXT,"
					+ " appHelpContent TEXT, appMyselfContent TEXT)",
			"CREATE TABLE t_term (serialno TEXT PRIMARY KEY, termType TEXT, tpk TEXT, status TEXT)",
			"CREATE TABLE t_multi_type (id TEXT, multiCode TEXT, multiName TEXT, multiRate TEXT, multiFixed TEXT)",
			"CREATE TABLE t_multi_merch (typeId TEXT, merchno TEXT, merchName TEXT)",
			"CREATE TABLE t_blue_tooth (serialno TEXT PRIMARY KEY, macAddress TEXT, termName TEXT, remark TEXT)" };

	/**
	 * Cached helper shared by every caller of open and guarded by that method's synchronization.
	 */
	private static DBHelper helper;

	private Context context;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	/**
	 * 获取数据库(同一应用共用一个连接)
	 */
	public static synchronized SQLiteDatabase open(Context context) {
		// The application context keeps the helper from holding on to an activity and lets one
		// helper serve every screen.
		Context app = context.getApplicationContext();
		// The helper is rebuilt only when none exists or the application context differs from the
		// cached one.
		if (helper == null || helper.context != app) {
			helper = new DBHelper(app);
		}
		// getWritableDatabase returns the helper's already open database on later calls, so every
		// DAO gets the same handle.
		return helper.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogUtil.info("创建本地数据库");
		// The statements run in array order inside the transaction that SQLiteOpenHelper provides
		// for onCreate, so a failure leaves no partial schema.
		for (String sql : SCHEMA) {
			db.execSQL(sql);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * 读取当前行的字段值
	 */
	static String get(Cursor c, String column) {
		// getColumnIndexOrThrow throws IllegalArgumentException for an unknown column name, and
		// getString returns null for an SQL NULL value.
		return c.getString(c.getColumnIndexOrThrow(column));
	}
}
