package com.brivanor.utils;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the S100 terminal SDK's DESUtils: hex conversion and DES/3DES decryption.
 */
public class DESUtils {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static byte[] strToBytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	/** Upper-case hex. */
	public static String bytesToStr(byte[] b) {
		return bytesToStr(b, 0, b.length);
	}

	public static String bytesToStr(byte[] b, int off, int len) {
		StringBuilder sb = new StringBuilder(len * 2);
		for (int i = off; i < off + len; i++) {
			sb.append(HEX[(b[i] >> 4) & 0x0F]).append(HEX[b[i] & 0x0F]);
		}
		return sb.toString();
	}

	/** The last n characters of s (all of s when shorter). */
	public static String takeLastN(String s, int n) {
		return s.length() <= n ? s : s.substring(s.length() - n);
	}

	/**
	 * ECB decryption without padding of the hex data under the hex key: DES for an 8-byte key,
	 * 3DES for a 16-byte (K1K2K1) or 24-byte key.
	 */
	public static byte[] desDecrype(String keyHex, String dataHex) {
		byte[] key = strToBytes(keyHex);
		try {
			Cipher cipher;
			if (key.length == 8) {
				cipher = Cipher.getInstance("DES/ECB/NoPadding");
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"));
			} else {
				byte[] k3 = new byte[24];
				System.arraycopy(key, 0, k3, 0, 16);
				System.arraycopy(key, key.length == 16 ? 0 : 16, k3, 16, 8);
				cipher = Cipher.getInstance("DESede/ECB/NoPadding");
				cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(k3, "DESede"));
			}
			return cipher.doFinal(strToBytes(dataHex));
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("DES解密失败", e);
		}
	}
}
