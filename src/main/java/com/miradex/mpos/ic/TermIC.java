package com.miradex.mpos.ic;

import com.miradex.mpos.activity.R;

/**
 * 支持的终端型号(以下四个数组按下标一一对应)
 */
public class TermIC {

	/** 终端图片 **/
	public static int[] termImg = { R.drawable.term_me30, R.drawable.term_me15, R.drawable.term_i21a, R.drawable.term_i21b, R.drawable.term_s100,
			R.drawable.term_ry8100, R.drawable.term_m368, R.drawable.term_m188, R.drawable.term_mi1210 };

	/** 终端厂商 **/
	public static String[] termSrc = { "Newland", "Newland", "Elvotro", "Elvotro", "Brivanor", "Dorridex", "BBPOS", "BBPOS", "BBPOS" };

	/** 终端型号(与终端类型termType一致) **/
	public static String[] termModel = { "ME30", "ME15", "I21A", "I21B", "S100", "RY8100", "M368", "M188", "MI1210" };

	/** 通讯方式 **/
	public static String[] termComm = { "蓝牙", "蓝牙", "音频", "蓝牙", "内置", "蓝牙", "蓝牙", "蓝牙", "音频" };
}
