/*
 * Converts between bytes and upper-case hex text and XORs byte arrays, for other comm helpers such
 * as Md5Util.
 */
package com.miradex.mpos.comm.util;

/**
 * 字节工具类
 */
public class ByteUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * 字节数组转十六进制字符串(大写)
	 */
	public static String byte2hex(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b) {
			// Shifting and then masking takes the high nibble without sign extension; byte -1
			// (0xFF) gives "FF".
			sb.append(HEX[(x >> 4) & 0x0F]).append(HEX[x & 0x0F]);
		}
		return sb.toString();
	}

	/**
	 * 十六进制字符串转字节数组
	 */
	public static byte[] hex2byte(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			// Each pair is parsed as base 16 and narrowed, so "FF" becomes 255 and then byte -1;
			// the length/2 sizing drops an odd trailing character.
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	/**
	 * 逐字节异或
	 */
	public static byte[] xor(byte[] a, byte[] b) {
		// The result length follows a, so b must be at least as long as a.
		byte[] r = new byte[a.length];
		for (int i = 0; i < a.length; i++) {
			r[i] = (byte) (a[i] ^ b[i]);
		}
		return r;
	}
}
