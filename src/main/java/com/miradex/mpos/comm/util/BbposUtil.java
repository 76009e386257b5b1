package com.miradex.mpos.comm.util;

/**
 * BBPOS读卡器(M188/M368/MI1210)工作密钥
 */
public class BbposUtil {
	/**
	 * 派生工作密钥的基础密钥
	 */
	private static final byte[] BASE_KEY = ByteUtil.hex2byte("0123456789ABCDEFFEDCBA9876543210");

	/**
	 * 由KSN和随机数派生16字节工作密钥,用于解密读卡器上送的加密磁道、芯片数据和密码
	 * @param ksn KSN(16位)
	 * @param randomNumber 随机数
	 * @return 工作密钥
	 */
	public static byte[] getWK(String ksn, String randomNumber) throws Exception {
		// 3DES of the first 16 bytes of ksn||randomNumber (zero padded).
		String data = (ksn + randomNumber + "00000000000000000000000000000000").substring(0, 32);
		// Example: a KSN of 16 hex digits plus a random number of 8 gives 24 digits, so 8 zeros
		// fill the block to 32.
		return DesUtil.encrypt(BASE_KEY, ByteUtil.hex2byte(data));
	}
}
