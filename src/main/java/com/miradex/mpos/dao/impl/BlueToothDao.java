/*
 * Stores one Bluetooth binding per serial number in t_blue_tooth, where serialno is the primary
 * key. add inserts with the key, and mod rewrites the other three columns of the matching row;
 * both build those columns through values.
 */
package com.miradex.mpos.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miradex.mpos.bean.BlueToothBean;

/**
 * 终端的蓝牙绑定
 */
public class BlueToothDao {

	private SQLiteDatabase db;

	public BlueToothDao(Context context) {
		db = DBHelper.open(context);
	}

	/**
	 * 按机身号查询蓝牙绑定，没有则返回null
	 */
	public BlueToothBean getBySerialno(String serialno) {
		// serialno is the primary key, so at most one row can match.
		Cursor c = db.query("t_blue_tooth", null, "serialno = ?", new String[] { serialno }, null, null, null);
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			BlueToothBean bean = new BlueToothBean();
			bean.setSerialno(DBHelper.get(c, "serialno"));
			bean.setMacAddress(DBHelper.get(c, "macAddress"));
			bean.setTermName(DBHelper.get(c, "termName"));
			bean.setRemark(DBHelper.get(c, "remark"));
			return bean;
		} finally {
			c.close();
		}
	}

	public void add(BlueToothBean bean) {
		// values leaves out serialno, so add sets it separately, while mod uses it only in the
		// WHERE clause.
		ContentValues v = values(bean);
		v.put("serialno", bean.getSerialno());
		// Because serialno is the primary key, a second add for the same number fails instead of
		// replacing the row; use mod for an existing binding.
		db.insert("t_blue_tooth", null, v);
	}

	public void mod(BlueToothBean bean) {
		// Changes nothing if no row has this serialno.
		db.update("t_blue_tooth", values(bean), "serialno = ?", new String[] { bean.getSerialno() });
	}

	private ContentValues values(BlueToothBean bean) {
		ContentValues v = new ContentValues();
		v.put("macAddress", bean.getMacAddress());
		v.put("termName", bean.getTermName());
		v.put("remark", bean.getRemark());
		return v;
	}
}
