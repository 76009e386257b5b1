/*
 * Signs, verifies, encrypts and decrypts GBK text with RSA keys given as Base64 strings, using
 * Base64Util to decode keys and to encode or decode binary results. Private keys are read as
 * PKCS#8 and public keys as X.509, so sign and decrypt take the private key while verify and
 * encrypt take the public one. Input text is trimmed first, and encrypt and decrypt work in fixed
 * blocks sized for 128-byte RSA blocks, as from a 1024-bit key.
 */
package com.miradex.mpos.comm.posp.util;

import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil{

	private static final String CHARSET = "GBK";
	private static final String KEY_ALGORITHM = "RSA";
	private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";
	

	public static String sign(String data, String privateKey) throws Exception{
		if(data == null || data.trim().equals("")) throw new Exception("签名的数据为空");
		if(privateKey == null || privateKey.trim().equals("")) throw new Exception("签名的私钥为空");
		
		// verify also trims before hashing, so leading or trailing spaces never change whether a
		// signature matches.
		byte[] src = data.trim().getBytes(CHARSET);
		
		byte[] keyBytes = Base64Util.decrypt(privateKey);
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
		PrivateKey priKey = keyFactory.generatePrivate(pkcs8KeySpec);
		
		Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
		signature.initSign(priKey);
		signature.update(src);
		
		byte[] dist = signature.sign();
		// The signature bytes come back as Base64 text, the form verify expects in its sign
		// argument.
		return Base64Util.encrypt(dist);
	}
	
	public static boolean verify(String data, String publicKey, String sign) throws Exception{
		if(data == null || data.trim().equals("")) throw new Exception("验签的数据为空");
		if(publicKey == null || publicKey.trim().equals("")) throw new Exception("验签的公钥为空");
		if(sign == null || sign.trim().equals("")) throw new Exception("验签的比较对象为空");
		
		sign = sign.trim();
		byte[] src = data.trim().getBytes(CHARSET);
		
		byte[] keyBytes = Base64Util.decrypt(publicKey);
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
		
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
		PublicKey pubKey = keyFactory.generatePublic(keySpec);
		Signature signature = Signature.getInstance(SIGNATURE_ALGORITHM);
		signature.initVerify(pubKey);
		signature.update(src);
		
		byte[] signByte = Base64Util.decrypt(sign); 
		return signature.verify(signByte);
	}

	public static String decrypt(String data, String key) throws Exception{
		if(data == null || data.trim().equals("")) throw new Exception("需要解密的数据为空");
		if(key == null || key.trim().equals("")) throw new Exception("需要解密的私钥为空");
		
		data = data.trim();
		byte[] keyBytes = Base64Util.decrypt(key.trim());
		PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(keyBytes);
		Key privateKey = KeyFactory.getInstance(KEY_ALGORITHM).generatePrivate(pkcs8KeySpec);
		Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		
		byte[] src = Base64Util.decrypt(data);
		// Each ciphertext block is 128 bytes, and any trailing partial block goes into the last
		// doFinal. Example: 256 decoded bytes give chunkCount 2, so the first call reads bytes 0
		// to 127 and the second reads 128 to 255.
		int chunkLen = 128;
		int chunkCount = src.length / chunkLen;
		// The buffer is sized to the ciphertext, which is longer than the recovered plaintext, so
		// its unused tail stays zero.
		byte[] dist = new byte[chunkCount * chunkLen];
		int dIndex = 0;
		int eIndex = 0;
		for (int i = 0; i < chunkCount; i++) {
			if (i < chunkCount - 1) {
				dIndex += cipher.doFinal(src, eIndex, chunkLen, dist, dIndex);
				eIndex += chunkLen;
			} else {
				dIndex += cipher.doFinal(src, eIndex, src.length - eIndex, dist, dIndex);
			}
		}
		// trim removes the trailing zero chars from the unused part of dist, along with any edge
		// whitespace. Fewer than 128 decoded bytes give chunkCount 0 and an empty result.
		return new String(dist,CHARSET).trim();
	}

	public static String encrypt(String data, String key) throws Exception{
		if(data == null || data.trim().equals("")) throw new Exception("需要加密的数据为空");
		if(key == null || key.trim().equals("")) throw new Exception("需要加密的公钥为空");
		
		key = key.trim();
		data = data.trim();
		byte[] keyBytes = Base64Util.decrypt(key);
		X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(keyBytes);
		KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM);
		Key publicKey = keyFactory.generatePublic(x509KeySpec);
		Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);

		byte[] dist = data.getBytes(CHARSET);
		// 100 plaintext bytes per block stays under the 117-byte limit that PKCS#1 v1.5 padding
		// allows with a 128-byte key block.
		int chunkLen = 100;
		// Ceiling division: 250 bytes give 249/100 + 1 = 3 blocks of 100, 100 and 50 bytes, and 3
		// * 128 = 384 output bytes.
		int chunkCount = (dist.length - 1) / chunkLen + 1;
		byte[] src = new byte[chunkCount * 128];
		int dIndex = 0;
		int eIndex = 0;
		for (int i = 0; i < chunkCount; i++) {
			if (i < chunkCount - 1) {
				eIndex += cipher.doFinal(dist, dIndex, chunkLen, src, eIndex);
				dIndex += chunkLen;
			} else {
				// The output length of the last block is not added because no later block writes
				// after it.
				cipher.doFinal(dist, dIndex, dist.length - dIndex, src, eIndex);
			}
		}
		return Base64Util.encrypt(src);
	}

}
