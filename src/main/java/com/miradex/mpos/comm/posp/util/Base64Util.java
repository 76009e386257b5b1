/*
 * Wraps Android's Base64 codec with DEFAULT flags: decrypt decodes a string to bytes, and encrypt
 * encodes bytes to text.
 */
package com.miradex.mpos.comm.posp.util;

import android.util.Base64;

public class Base64Util{
	
	public static byte[] decrypt(String src) throws Exception{
		return Base64.decode(src.getBytes(), Base64.DEFAULT);
	}

	public static String encrypt(byte[] src) throws Exception{
		return Base64.encodeToString(src, Base64.DEFAULT);
	}
}
