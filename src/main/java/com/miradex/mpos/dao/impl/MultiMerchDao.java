/*
 * Keeps the merchants listed under each industry type in t_multi_merch. batchAdd inserts a list
 * inside one transaction, listMerch returns the rows of one typeId in insertion order, and del
 * empties the table. batchAdd appends rather than replaces, so running it twice with the same list
 * without del stores each entry twice.
 */
package com.miradex.mpos.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miradex.mpos.bean.MultiMerchBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 一机多费率的商户
 */
public class MultiMerchDao {

	private SQLiteDatabase db;

	public MultiMerchDao(Context context) {
		db = DBHelper.open(context);
	}

	public void del() {
		db.delete("t_multi_merch", null, null);
	}

	public void batchAdd(List<MultiMerchBean> data) {
		// One transaction covers the whole loop. setTransactionSuccessful is reached only if no
		// insert throws, and otherwise endTransaction in finally rolls back every insert of this
		// call.
		db.beginTransaction();
		try {
			for (MultiMerchBean bean : data) {
				ContentValues v = new ContentValues();
				v.put("typeId", bean.getTypeId());
				v.put("merchno", bean.getMerchno());
				v.put("merchName", bean.getMerchName());
				db.insert("t_multi_merch", null, v);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 查询某个行业类型下的商户
	 */
	public List<MultiMerchBean> listMerch(String typeId) {
		List<MultiMerchBean> data = new ArrayList<MultiMerchBean>();
		// Ordering by rowid returns merchants in the order batchAdd inserted them; an unknown
		// typeId yields an empty list, never null.
		Cursor c = db.query("t_multi_merch", null, "typeId = ?", new String[] { typeId }, null, null, "rowid");
		try {
			while (c.moveToNext()) {
				MultiMerchBean bean = new MultiMerchBean();
				bean.setTypeId(DBHelper.get(c, "typeId"));
				bean.setMerchno(DBHelper.get(c, "merchno"));
				bean.setMerchName(DBHelper.get(c, "merchName"));
				data.add(bean);
			}
		} finally {
			c.close();
		}
		return data;
	}
}
