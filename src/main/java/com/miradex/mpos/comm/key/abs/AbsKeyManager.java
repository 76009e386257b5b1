/*
 * Base KeyManager that turns hex key ciphertexts into plain bytes with DES under
 * KeyIC.ENCRYPT_KEY, and keeps an encrypted PIN key through TermDao under the terminal serial
 * number; writing keys to the device is left to subclasses.
 */
package com.miradex.mpos.comm.key.abs;

import android.app.Activity;

import com.newland.mtype.util.ISOUtils;
import com.miradex.mpos.comm.key.inter.KeyManager;
import com.miradex.mpos.comm.util.ByteUtil;
import com.miradex.mpos.comm.util.DesUtil;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.TermDao;
import com.miradex.mpos.ic.KeyIC;

@SuppressWarnings("unused")
public abstract class AbsKeyManager implements KeyManager {

	/**
	 * Serial number used as the TermDao key when the PIN key is stored.
	 */
	private String serialno;

	private Activity activity;
	private TermDao dao;

	protected AbsKeyManager(Activity activity, String serialno) {
		super();
		this.activity = activity;
		this.serialno = serialno;
		dao = new TermDao(
				activity);
	}

	@Override
	public byte[] getPlainMasterKey(String cipherMasterKey) throws Exception {
		if (cipherMasterKey == null) {
			throw new Exception("主密钥为空");
		}

		// Only 16 or 32 hex characters pass, which is 8 or 16 bytes after hex2byte; a 20-character
		// string is rejected with 20 in the message.
		int len = cipherMasterKey.length();
		if (len != 16 && len != 32) {
			throw new Exception("主密钥长度[" + len + "]有误");
		}

		return DesUtil.decrypt(KeyIC.ENCRYPT_KEY,
				ISOUtils.hex2byte(cipherMasterKey));
	}

	@Override
	public byte[] getPlainPinKey(String cipherPinKey) throws Exception {
		if (cipherPinKey == null) {
			throw new Exception("PIN密钥为空");
		}

		int len = cipherPinKey.length();
		if (len != 16 && len != 32) {
			throw new Exception("PIN密钥长度[" + len + "]有误");
		}

		return DesUtil.decrypt(KeyIC.ENCRYPT_KEY,
				ISOUtils.hex2byte(cipherPinKey));
	}

	@Override
	public void storePinKey(byte[] plainPinKey) throws Exception {
		// 加密
		byte[] encPin = DesUtil.encrypt(KeyIC.ENCRYPT_KEY, plainPinKey);

		// Stored as hex text, so each ciphertext byte becomes two characters.
		String tpkValue = ByteUtil.byte2hex(encPin);
		LogUtil.info("将PIN密钥保存到手机上");
		dao.setTpk(tpkValue, serialno);
	}
}
