/*
 * Keeps login user records in t_user. add inserts a row, getLastUser reads the row with the
 * highest rowid, del removes all rows, and modPwd rewrites the password column. add stores the
 * password exactly as the bean holds it, while modPwd stores the Base64Util.encrypt result of the
 * new password's bytes.
 */
package com.miradex.mpos.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.miradex.mpos.bean.UserBean;
import com.miradex.mpos.comm.posp.util.Base64Util;

/**
 * 登录用户
 */
public class UserDao {

	private SQLiteDatabase db;

	public UserDao(Context context) {
		db = DBHelper.open(context);
	}

	/**
	 * 获取最后登录的用户，没有则返回null
	 */
	public UserBean getLastUser() {
		// Sorting by rowid descending with a limit of 1 takes the newest row; an empty table
		// returns null, and the cursor is still closed in finally.
		Cursor c = db.query("t_user", null, null, null, null, null, "rowid DESC", "1");
		try {
			if (!c.moveToFirst()) {
				return null;
			}
			UserBean bean = new UserBean();
			bean.setLoginName(DBHelper.get(c, "loginName"));
			bean.setPassword(DBHelper.get(c, "password"));
			bean.setRemPwd(DBHelper.get(c, "remPwd"));
			bean.setMerchId(DBHelper.get(c, "merchId"));
			bean.setTrueName(DBHelper.get(c, "trueName"));
			return bean;
		} finally {
			c.close();
		}
	}

	public void add(UserBean bean) {
		ContentValues v = new ContentValues();
		v.put("loginName", bean.getLoginName());
		v.put("password", bean.getPassword());
		v.put("remPwd", bean.getRemPwd());
		v.put("merchId", bean.getMerchId());
		v.put("trueName", bean.getTrueName());
		db.insert("t_user", null, v);
	}

	public void del() {
		db.delete("t_user", null, null);
	}

	/**
	 * 修改本地保存的密码(与登录时一样以Base64保存)
	 */
	public void modPwd(String password) throws Exception {
		ContentValues v = new ContentValues();
		// getBytes uses the platform default charset. With no where clause, every user row gets
		// the new value, and a null password throws NullPointerException before any update.
		v.put("password", Base64Util.encrypt(password.getBytes()));
		db.update("t_user", v, null, null);
	}
}
