/*
 * Routes log output to android.util.Log under one fixed tag, and info joins its arguments with no
 * separator.
 */
package com.miradex.mpos.comm.util;

import android.util.Log;

/**
 * 日志工具类
 */
public class LogUtil {

	/** 日志标签 **/
	private static final String TAG = "mpos";

	/**
	 * 记录信息日志，多个参数依次拼接
	 */
	public static void info(String... msg) {
		StringBuilder sb = new StringBuilder();
		// A null argument is appended as the text null, and a call with no arguments logs an empty
		// message.
		for (String m : msg) {
			sb.append(m);
		}
		Log.i(TAG, sb.toString());
	}

	/**
	 * 记录错误日志
	 */
	public static void error(String msg) {
		Log.e(TAG, msg);
	}

	/**
	 * 记录错误日志及异常
	 */
	public static void error(String msg, Throwable e) {
		Log.e(TAG, msg, e);
	}
}
