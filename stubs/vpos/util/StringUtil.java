package vpos.util;

/**
 * Stand-in for the S100 terminal SDK's StringUtil: hex text to bytes.
 */
public class StringUtil {
	public static byte[] hexStringToBytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}
}
