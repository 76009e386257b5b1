/*
 * Stores card-reader terminals in t_term, each with a serial number, a termType, a tpk value and a
 * status. Every read goes through the private list method, which the public queries call with
 * their own where clause and arguments. startTerm runs a stop-all update and then a start-one
 * update in one transaction, so once it commits, only rows carrying the chosen serial number are
 * started.
 */
package com.miradex.mpos.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miradex.mpos.bean.TermBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 终端信息
 */
public class TermDao {

	private SQLiteDatabase db;

	public TermDao(Context context) {
		db = DBHelper.open(context);
	}

	public List<TermBean> listAll() {
		return list(null, null);
	}

	/**
	 * 查询已启用的终端
	 */
	public List<TermBean> listStartedTerm() {
		return list("status = ?", new String[] { TermBean.STATUS_START });
	}

	/**
	 * 按机身号查询终端，没有则返回null
	 */
	public TermBean getBySerialno(String serialno) {
		List<TermBean> list = list("serialno = ?", new String[] { serialno });
		// If several rows share the serial number, the one with the lowest rowid is returned,
		// because list orders by rowid.
		return list.isEmpty() ? null : list.get(0);
	}

	public void add(TermBean bean) {
		ContentValues v = new ContentValues();
		v.put("serialno", bean.getSerialno());
		v.put("termType", bean.getTermType());
		v.put("tpk", bean.getTpk());
		v.put("status", bean.getStatus());
		db.insert("t_term", null, v);
	}

	public void batchAdd(List<TermBean> data) {
		db.beginTransaction();
		try {
			for (TermBean bean : data) {
				// add writes through the same db, so its inserts join this transaction and are
				// committed or rolled back together.
				add(bean);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 按机身号批量删除终端
	 */
	public void batchDel(List<String> serials) {
		db.beginTransaction();
		try {
			for (String serialno : serials) {
				// A serial number with no matching row deletes nothing and does not stop the loop;
				// all deletes commit together.
				db.delete("t_term", "serialno = ?", new String[] { serialno });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 启用终端，同时停用其他终端(同一时间只启用一个终端)
	 */
	public void startTerm(String serialno) {
		db.beginTransaction();
		try {
			ContentValues stop = new ContentValues();
			stop.put("status", TermBean.STATUS_STOP);
			// Stopping every terminal first keeps a previously started one from staying started.
			// Because both updates share the transaction, a failure between them leaves the old
			// statuses untouched. An unknown serialno leaves all terminals stopped.
			db.update("t_term", stop, null, null);
			ContentValues start = new ContentValues();
			start.put("status", TermBean.STATUS_START);
			db.update("t_term", start, "serialno = ?", new String[] { serialno });
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 保存终端的PIN密钥(密文)
	 */
	public void setTpk(String tpk, String serialno) {
		ContentValues v = new ContentValues();
		v.put("tpk", tpk);
		db.update("t_term", v, "serialno = ?", new String[] { serialno });
	}

	private List<TermBean> list(String where, String[] args) {
		List<TermBean> data = new ArrayList<TermBean>();
		// A null where clause and null arguments read the whole table; results always come back in
		// rowid order.
		Cursor c = db.query("t_term", null, where, args, null, null, "rowid");
		try {
			while (c.moveToNext()) {
				TermBean bean = new TermBean();
				bean.setSerialno(DBHelper.get(c, "serialno"));
				bean.setTermType(DBHelper.get(c, "termType"));
				bean.setTpk(DBHelper.get(c, "tpk"));
				bean.setStatus(DBHelper.get(c, "status"));
				data.add(bean);
			}
		} finally {
			c.close();
		}
		return data;
	}
}
