/*
 * Adds nothing to MessageHandler: it only passes the progress dialog and activity on, so the base
 * class handles codes 0, 1, 4 and 10.
 */
package com.miradex.mpos.handler.main;

import android.app.Activity;
import android.app.ProgressDialog;

import com.miradex.mpos.handler.common.MessageHandler;

/**
 * 商户注册提交时的消息处理,只使用基类的消息码
 */
public class TermBindHandler extends MessageHandler {

	public TermBindHandler(ProgressDialog progress, Activity activity) {
		super(progress, activity);
	}
}
