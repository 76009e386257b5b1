package com.miradex.mpos.ic;

import android.os.Build;

/**
 * 与后台通讯的常量
 */
public class PospIC {

	/** 客户端版本 **/
	public static final String MOBILE_VERSION = "1.0";

	/** 手机型号 **/
	public static final String MOBILE_MODEL = Build.MODEL;
}
