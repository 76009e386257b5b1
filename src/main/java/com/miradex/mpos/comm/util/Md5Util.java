/*
 * Hashes the UTF-8 bytes of a string with MD5, hex-encodes the digest through ByteUtil and then
 * lower-cases it.
 */
package com.miradex.mpos.comm.util;

import java.security.MessageDigest;

/**
 * MD5工具类
 */
public class Md5Util {

	/**
	 * 计算字符串(UTF-8)的MD5值，返回小写的十六进制字符串
	 */
	public static String encrypt(String src) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(src.getBytes("UTF-8"));
		return ByteUtil.byte2hex(digest).toLowerCase();
	}
}
