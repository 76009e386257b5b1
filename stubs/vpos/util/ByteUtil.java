package vpos.util;

/**
 * Stand-in for the S100 terminal SDK's ByteUtil: bytes to upper-case hex text.
 */
public class ByteUtil {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static String byteToHexString(byte b) {
		return "" + HEX[(b >> 4) & 0x0F] + HEX[b & 0x0F];
	}

	/** Hex of the first len bytes of b. */
	public static String bytearrayToHexString(byte[] b, int len) {
		StringBuilder sb = new StringBuilder(len * 2);
		for (int i = 0; i < len; i++) {
			sb.append(byteToHexString(b[i]));
		}
		return sb.toString();
	}
}
