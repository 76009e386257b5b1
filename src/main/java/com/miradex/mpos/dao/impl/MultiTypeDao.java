/*
 * Keeps industry types in t_multi_type, each with a code, a name, a rate and a fixed amount.
 * batchAdd writes a list in one transaction, and listAll reads the rows back in insertion order.
 * mapAll builds on listAll to turn the rows into a code-to-name map. del clears the table, which
 * leaves both listAll and mapAll empty.
 */
package com.miradex.mpos.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miradex.mpos.bean.MultiTypeBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一机多费率的行业类型
 */
public class MultiTypeDao {

	private SQLiteDatabase db;

	public MultiTypeDao(Context context) {
		db = DBHelper.open(context);
	}

	public void del() {
		db.delete("t_multi_type", null, null);
	}

	public void batchAdd(List<MultiTypeBean> data) {
		// All inserts of the call share one transaction, which is committed only when the loop
		// finishes without an exception; otherwise endTransaction in finally rolls it back.
		db.beginTransaction();
		try {
			for (MultiTypeBean bean : data) {
				ContentValues v = new ContentValues();
				v.put("id", bean.getId());
				v.put("multiCode", bean.getMultiCode());
				v.put("multiName", bean.getMultiName());
				v.put("multiRate", bean.getMultiRate());
				v.put("multiFixed", bean.getMultiFixed());
				db.insert("t_multi_type", null, v);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public List<MultiTypeBean> listAll() {
		List<MultiTypeBean> data = new ArrayList<MultiTypeBean>();
		Cursor c = db.query("t_multi_type", null, null, null, null, null, "rowid");
		try {
			while (c.moveToNext()) {
				MultiTypeBean bean = new MultiTypeBean();
				bean.setId(DBHelper.get(c, "id"));
				bean.setMultiCode(DBHelper.get(c, "multiCode"));
				bean.setMultiName(DBHelper.get(c, "multiName"));
				bean.setMultiRate(DBHelper.get(c, "multiRate"));
				bean.setMultiFixed(DBHelper.get(c, "multiFixed"));
				data.add(bean);
			}
		} finally {
			c.close();
		}
		return data;
	}

	/**
	 * 行业编号 -> 行业名称
	 */
	public Map<String, String> mapAll() {
		Map<String, String> map = new HashMap<String, String>();
		for (MultiTypeBean bean : listAll()) {
			// If two rows share a multiCode, put overwrites the earlier entry, so the later row in
			// rowid order wins; e.g. rows (A, Food) then (A, Retail) give A mapped to Retail.
			map.put(bean.getMultiCode(), bean.getMultiName());
		}
		return map;
	}
}
