package com.valsavik.tlvutils;

/**
 * Stand-in for the TLV library's HexStringUtil: hex text to bytes and back (upper case).
 */
public class HexStringUtil {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static byte[] hexStringToBytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	public static String byteArrayToHexstring(byte[] b) {
		return byteArrayToHexstring(b, 0, b.length);
	}

	public static String byteArrayToHexstring(byte[] b, int off, int len) {
		StringBuilder sb = new StringBuilder(len * 2);
		for (int i = off; i < off + len; i++) {
			sb.append(HEX[(b[i] >> 4) & 0x0F]).append(HEX[b[i] & 0x0F]);
		}
		return sb.toString();
	}
}
