/* Stand-in for the Newland ME30/ME15 SDK's ISOUtils: hex text to bytes. */
package com.newland.mtype.util;

public class ISOUtils {

	public static byte[] hex2byte(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}
}
