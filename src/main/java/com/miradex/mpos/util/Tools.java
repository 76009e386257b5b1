/*
 * Static helpers for trace numbers, format checks on names, ID card numbers and mobile numbers,
 * and down-sampled image loading. The checks test only the shape of the string with matches, and
 * they throw NullPointerException on null input.
 */
package com.miradex.mpos.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 校验及辅助工具类
 */
public class Tools {

	/** 流水序号 **/
	private static final AtomicInteger SEQ = new AtomicInteger();

	/**
	 * 生成交易流水号: yyyyMMddHHmmssSSS + 3位序号
	 */
	public static String generateTraceno() {
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		// The shared AtomicInteger advances once per call and is reduced by % 1000, e.g. the
		// 1001st call appends "001"; the result is 17 time digits plus 3 sequence digits, 20 in
		// total.
		return time + String.format("%03d", SEQ.incrementAndGet() % 1000);
	}

	/**
	 * 中文姓名(2至15个汉字，可含间隔号)
	 */
	public static boolean checkName(String name) {
		return name.matches("[\\u4e00-\\u9fa5·]{2,15}");
	}

	/**
	 * 18位身份证号(最后一位可为X)
	 */
	public static boolean checkIdCard(String id) {
		// Only length and characters are checked: 17 digits followed by a digit or X or x.
		return id.matches("\\d{17}[\\dXx]");
	}

	/**
	 * 11位手机号，以1开头
	 */
	public static boolean checkMobile(String mobile) {
		return mobile.matches("1\\d{10}");
	}

	/**
	 * 按比例缩小图片(每边约600像素)
	 */
	public static Bitmap createSmallImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The bounds-only decode fills outWidth and outHeight without loading pixels. E.g. a 3000
		// by 2000 image gives ratios 5 and 4, so inSampleSize is 5, which BitmapFactory rounds
		// down to the power of two 4, giving 750 by 500.
		int widthRatio = (int) Math.ceil(options.outWidth / (float) 600);
		int heightRatio = (int) Math.ceil(options.outHeight / (float) 600);
		// Sampling applies only when both sides exceed 600; a 2000 by 500 image has a heightRatio
		// of 1 and is decoded at full size.
		if (widthRatio > 1 && heightRatio > 1) {
			options.inSampleSize = Math.max(widthRatio, heightRatio);
		}
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
