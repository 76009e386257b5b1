package com.elvotro.android.ftf;

/**
 * Stand-in for the Elvotro SDK's byte/hex helper Util.
 */
public class Util {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/** Reads a string of bit digits, most significant first (each character counts its digit value). */
	public static int binaryStr2Byte(String bits) {
		int v = 0;
		for (int i = 0; i < bits.length(); i++) {
			v = v * 2 + (bits.charAt(i) - '0');
		}
		return v;
	}

	/** Upper-case hex of len bytes of b starting at off. */
	public static String BinToHex(byte[] b, int off, int len) {
		StringBuilder sb = new StringBuilder(len * 2);
		for (int i = off; i < off + len; i++) {
			sb.append(HEX[(b[i] >> 4) & 0x0F]).append(HEX[b[i] & 0x0F]);
		}
		return sb.toString();
	}

	public static String toHex(byte b) {
		return BinToHex(new byte[] { b }, 0, 1);
	}
}
