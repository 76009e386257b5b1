/*
 * Derives a device serial number as the first 14 characters of a KSN and closes a Bluetooth
 * controller after logging a line.
 */
package com.miradex.mpos.comm.util;

import com.elvotro.protol.android.BLECommandController;

/**
 * 爱创(I21A/I21B)设备工具类: 由KSN得到机身号, 关闭蓝牙连接
 */
public class IposUtil {

	/** 机身号长度: KSN的前14位(其后为交易计数器) */
	private static final int SERIAL_LENGTH = 14;

	/**
	 * 音频设备(I21A)的机身号: KSN去空格转大写后取前14位。
	 * 对结果再调用一次得到同样的值。
	 */
	public static String getASerialno(String ksn) {
		if (ksn == null) {
			return null;
		}
		// Trims and upper-cases before cutting, so " abcdef0123456789ab " yields ABCDEF01234567.
		return getBSerialno(ksn.trim().toUpperCase());
	}

	/**
	 * 蓝牙设备(I21B)的机身号: 十六进制KSN的前14位
	 */
	public static String getBSerialno(String hexKsn) {
		if (hexKsn == null) {
			return null;
		}
		// Shorter inputs come back unchanged, without padding.
		return hexKsn.length() > SERIAL_LENGTH ? hexKsn.substring(0, SERIAL_LENGTH) : hexKsn;
	}

	/**
	 * 关闭蓝牙连接
	 */
	public static void closeDevice(BLECommandController itcommm) {
		LogUtil.info("关闭蓝牙设备连接");
		itcommm.closeDevice();
	}
}
