package com.miradex.mpos.ic;

/**
 * 密钥常量
 */
public class KeyIC {

	/** 与后台之间传输TMK/TPK的加密密钥(16字节, 3DES) **/
	public static byte[] ENCRYPT_KEY = { (byte) 0x3A, (byte) 0x91, (byte) 0x5C, (byte) 0x07, (byte) 0xE2, (byte) 0x4D, (byte) 0xB8, (byte) 0x16,
			(byte) 0x6F, (byte) 0xC3, (byte) 0x29, (byte) 0x8E, (byte) 0x54, (byte) 0xA7, (byte) 0x1B, (byte) 0xD0 };

	/** ME30主密钥的传输密钥(16字节, 3DES) **/
	public static byte[] TRANSFER_ME30 = { (byte) 0x47, (byte) 0x0C, (byte) 0xF5, (byte) 0x92, (byte) 0x3E, (byte) 0x68, (byte) 0xA1, (byte) 0xDB,
			(byte) 0x85, (byte) 0x1F, (byte) 0x76, (byte) 0xC4, (byte) 0x2A, (byte) 0xE9, (byte) 0x53, (byte) 0xB0 };

	/** 计算校验值用的8字节全零数据 **/
	public static byte[] ZERO = new byte[8];
}
