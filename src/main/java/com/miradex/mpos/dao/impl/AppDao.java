/*
 * Reads and writes application settings rows in table t_app through the shared database from
 * DBHelper.open. add appends rows and nothing updates them; getLastApp treats the highest rowid as
 * current, and del clears every row.
 */
package com.miradex.mpos.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miradex.mpos.bean.AppBean;

/**
 * 应用的信息
 */
public class AppDao {

	private SQLiteDatabase db;

	public AppDao(Context context) {
		db = DBHelper.open(context);
	}

	/**
	 * 获取最新的应用信息，没有则返回null
	 */
	public AppBean getLastApp() {
		// Orders by rowid descending with a limit of 1, so the newest row wins; with rows whose
		// rowids are 1, 2 and 3, row 3 is returned.
		Cursor c = db.query("t_app", null, null, null, null, null, "rowid DESC", "1");
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			AppBean bean = new AppBean();
			// DBHelper.get throws for an unknown column, so these names must match the t_app
			// schema exactly.
			bean.setBranchno(DBHelper.get(c, "branchno"));
			bean.setOpenMulti(DBHelper.get(c, "openMulti"));
			bean.setOpenT0(DBHelper.get(c, "openT0"));
			bean.setT0MinAmount(DBHelper.get(c, "t0MinAmount"));
			bean.setT0Rate(DBHelper.get(c, "t0Rate"));
			bean.setT1Rate(DBHelper.get(c, "t1Rate"));
			bean.setVersion(DBHelper.get(c, "version"));
			bean.setAppHelpContent(DBHelper.get(c, "appHelpContent"));
			bean.setAppMyselfContent(DBHelper.get(c, "appMyselfContent"));
			return bean;
		} finally {
			c.close();
		}
	}

	/**
	 * Appends a new row; older rows stay until del, and getLastApp reads only the newest.
	 */
	public void add(AppBean bean) {
		ContentValues v = new ContentValues();
		v.put("branchno", bean.getBranchno());
		v.put("openMulti", bean.getOpenMulti());
		v.put("openT0", bean.getOpenT0());
		v.put("t0MinAmount", bean.getT0MinAmount());
		v.put("t0Rate", bean.getT0Rate());
		v.put("t1Rate", bean.getT1Rate());
		v.put("version", bean.getVersion());
		v.put("appHelpContent", bean.getAppHelpContent());
		v.put("appMyselfContent", bean.getAppMyselfContent());
		db.insert("t_app", null, v);
	}

	public void del() {
		db.delete("t_app", null, null);
	}
}
