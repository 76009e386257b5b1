/*
 * Runs single DES or Triple DES in ECB mode without padding, chosen by key length, so the data
 * length must be a multiple of 8 bytes.
 */
package com.miradex.mpos.comm.util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES/3DES(ECB, 不填充)工具类：8字节密钥为单DES，16字节(K1K2K1)或24字节密钥为3DES
 */
public class DesUtil {

	public static byte[] encrypt(byte[] key, byte[] data) throws Exception {
		return des(Cipher.ENCRYPT_MODE, key, data);
	}

	public static byte[] decrypt(byte[] key, byte[] data) throws Exception {
		return des(Cipher.DECRYPT_MODE, key, data);
	}

	private static byte[] des(int mode, byte[] key, byte[] data) throws Exception {
		Cipher cipher;
		if (key.length == 8) {
			cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(key, "DES"));
		} else {
			// The 24-byte key is K1K2 plus a third part: the first 8 bytes again for a 16-byte
			// key, or bytes 16 to 23 for a 24-byte key; a 16-byte key AB becomes ABA.
			byte[] k = new byte[24];
			System.arraycopy(key, 0, k, 0, 16);
			System.arraycopy(key, key.length == 16 ? 0 : 16, k, 16, 8);
			cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(k, "DESede"));
		}
		return cipher.doFinal(data);
	}
}
