/*
 * Stores the merchant profile in the t_merch table through a SQLiteDatabase that DBHelper.open
 * supplies when the object is built. getLastMerch reads back the row with the highest rowid, add
 * inserts a full row, and del removes every row. The set methods rewrite only some columns and
 * pass no where clause, so they change every row in the table; they edit exactly one profile only
 * while the table holds a single row.
 */
package com.miradex.mpos.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miradex.mpos.bean.MerchBean;
import com.miradex.mpos.comm.util.LogUtil;

/**
 * 商户信息
 */
public class MerchDao {

	private SQLiteDatabase db;

	public MerchDao(Context context) {
		db = DBHelper.open(context);
	}

	/**
	 * 获取最新的商户信息，没有则返回null
	 */
	public MerchBean getLastMerch() {
		// Sorting by rowid descending with a limit of "1" picks the most recently inserted row, so
		// if add runs twice without del in between, the later row is the one returned.
		Cursor c = db.query("t_merch", null, null, null, null, null, "rowid DESC", "1");
		try {
			// An empty table leaves the cursor with no first row, which is reported as null rather
			// than an empty bean; the finally block still closes the cursor.
			if (!c.moveToFirst()) {
				return null;
			}
			MerchBean bean = new MerchBean();
			// Each value is looked up by column name through DBHelper.get, so column order in the
			// table does not matter; these are the same 26 names that add writes.
			bean.setId(DBHelper.get(c, "id"));
			bean.setBranchno(DBHelper.get(c, "branchno"));
			bean.setMerchno(DBHelper.get(c, "merchno"));
			bean.setTrueName(DBHelper.get(c, "trueName"));
			bean.setMerchName(DBHelper.get(c, "merchName"));
			bean.setIdentityCard(DBHelper.get(c, "identityCard"));
			bean.setAddress(DBHelper.get(c, "address"));
			bean.setMobile(DBHelper.get(c, "mobile"));
			bean.setCert1(DBHelper.get(c, "cert1"));
			bean.setCert2(DBHelper.get(c, "cert2"));
			bean.setCert3(DBHelper.get(c, "cert3"));
			bean.setAccountno(DBHelper.get(c, "accountno"));
			bean.setAccountName(DBHelper.get(c, "accountName"));
			bean.setBankno(DBHelper.get(c, "bankno"));
			bean.setBankName(DBHelper.get(c, "bankName"));
			bean.setBankType(DBHelper.get(c, "bankType"));
			bean.setProvince(DBHelper.get(c, "province"));
			bean.setCity(DBHelper.get(c, "city"));
			bean.setBank1(DBHelper.get(c, "bank1"));
			bean.setBank2(DBHelper.get(c, "bank2"));
			bean.setBizType(DBHelper.get(c, "bizType"));
			bean.setTransCtrl(DBHelper.get(c, "transCtrl"));
			bean.setT0rate(DBHelper.get(c, "t0rate"));
			bean.setT1rate(DBHelper.get(c, "t1rate"));
			bean.setStatus(DBHelper.get(c, "status"));
			bean.setProtocol(DBHelper.get(c, "protocol"));
			return bean;
		} finally {
			c.close();
		}
	}

	public void add(MerchBean bean) {
		ContentValues v = new ContentValues();
		v.put("id", bean.getId());
		v.put("branchno", bean.getBranchno());
		v.put("merchno", bean.getMerchno());
		v.put("trueName", bean.getTrueName());
		v.put("merchName", bean.getMerchName());
		v.put("identityCard", bean.getIdentityCard());
		v.put("address", bean.getAddress());
		v.put("mobile", bean.getMobile());
		v.put("cert1", bean.getCert1());
		v.put("cert2", bean.getCert2());
		v.put("cert3", bean.getCert3());
		v.put("accountno", bean.getAccountno());
		v.put("accountName", bean.getAccountName());
		v.put("bankno", bean.getBankno());
		v.put("bankName", bean.getBankName());
		v.put("bankType", bean.getBankType());
		v.put("province", bean.getProvince());
		v.put("city", bean.getCity());
		v.put("bank1", bean.getBank1());
		v.put("bank2", bean.getBank2());
		v.put("bizType", bean.getBizType());
		v.put("transCtrl", bean.getTransCtrl());
		v.put("t0rate", bean.getT0rate());
		v.put("t1rate", bean.getT1rate());
		v.put("status", bean.getStatus());
		v.put("protocol", bean.getProtocol());
		// The row id that insert returns is not used; getLastMerch later finds this row through
		// rowid order.
		db.insert("t_merch", null, v);
	}

	/**
	 * With a null where clause, every merchant row is removed.
	 */
	public void del() {
		db.delete("t_merch", null, null);
	}

	/**
	 * 设置业务类型
	 */
	public void setBizType(int bizType) {
		ContentValues v = new ContentValues();
		// The integer is stored as its decimal text, e.g. 2 becomes "2"; with no where clause,
		// every row's bizType changes.
		v.put("bizType", String.valueOf(bizType));
		db.update("t_merch", v, null, null);
	}

	/**
	 * 修改结算信息
	 */
	public void setSettle(MerchBean bean) {
		ContentValues v = new ContentValues();
		v.put("accountno", bean.getAccountno());
		v.put("accountName", bean.getAccountName());
		v.put("bankName", bean.getBankName());
		v.put("bankType", bean.getBankType());
		v.put("province", bean.getProvince());
		v.put("city", bean.getCity());
		// Only these six settlement columns are written, so bankno, bank1 and bank2 keep their old
		// values, and every row is updated.
		db.update("t_merch", v, null, null);
	}

	/**
	 * 修改基本信息
	 */
	public void setBasicInfo(MerchBean bean) {
		ContentValues v = new ContentValues();
		v.put("trueName", bean.getTrueName());
		v.put("merchName", bean.getMerchName());
		v.put("identityCard", bean.getIdentityCard());
		v.put("address", bean.getAddress());
		// Only these four identity columns change; mobile and the photo columns stay as they were.
		db.update("t_merch", v, null, null);
	}

	/**
	 * 保存上传的照片路径: 11/12/13身份证照片, 21/22银行卡照片
	 */
	public void setPhoto(String path, int requestCode) {
		String column;
		// Request codes map to photo columns as 11 to cert1, 12 to cert2, 13 to cert3, 21 to bank1
		// and 22 to bank2; e.g. setPhoto(p, 21) writes p into bank1 of every row.
		switch (requestCode) {
		case 11:
			column = "cert1";
			break;
		case 12:
			column = "cert2";
			break;
		case 13:
			column = "cert3";
			break;
		case 21:
			column = "bank1";
			break;
		case 22:
			column = "bank2";
			break;
		// Any other code, e.g. 31, is only logged, and the method returns before any database
		// write.
		default:
			LogUtil.info("照片类型[" + requestCode + "]无需保存");
			return;
		}
		ContentValues v = new ContentValues();
		v.put(column, path);
		db.update("t_merch", v, null, null);
	}
}
