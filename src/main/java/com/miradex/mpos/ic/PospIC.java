package com.miradex.mpos.ic;

import android.os.Build;

/**
 * 与后台通讯的常量
 */
public class PospIC {

	/** 手机系统版本 **/
	public static final String MOBILE_VERSION = "Android" + Build.VERSION.RELEASE;

	/** 手机型号 **/
	public static final String MOBILE_MODEL = Build.MODEL;
}
