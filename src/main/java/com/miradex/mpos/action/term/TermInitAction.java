/*
 * Click handler that opens terminal binding when TermDao.listAll returns an empty list and the
 * terminal start screen otherwise. A failed lookup is logged and shown to the user instead of
 * navigating.
 */
package com.miradex.mpos.action.term;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.miradex.mpos.activity.term.TermBindActivity;
import com.miradex.mpos.activity.term.TermStartActivity;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.TermDao;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.util.UIUtil;

/**
 * 设备管理的Action类:没有绑定终端时先绑定终端
 */
public class TermInitAction implements View.OnClickListener {

	private Activity activity;

	public TermInitAction(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		try {
			Intent intent;
			// A fresh TermDao is built on each click, so the check reflects the current stored
			// terminals.
			if (new TermDao(activity).listAll().size() == 0) {
				intent = new Intent(activity, TermBindActivity.class);
			} else {
				intent = new Intent(activity, TermStartActivity.class);
			}
			activity.startActivity(intent);
		} catch (Exception e) {
			// Any exception, from the DAO or the intent, stops navigation and surfaces its message
			// through a MessageHandler.
			LogUtil.error("获取终端信息失败", e);
			UIUtil.showMessage(new MessageHandler(activity), "获取终端信息失败!" + e.getMessage());
		}
	}
}
