/*
 * Loads a terminal master key and a PIN working key into the device's PIN-input module and
 * verifies each load by check value. Each method encrypts the plain key for transport and computes
 * its own check value by encrypting KeyIC.ZERO under the plain key. It returns true only when that
 * value's hex matches the hex the device reports. The PIN key is encrypted under the plain master
 * key passed in, so that key must match the one stored at INDEX_MASTER_KEY for the device's check
 * value to agree.
 */
package com.miradex.mpos.pos.me30;

import android.app.Activity;

import com.newland.me.ConnUtils;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.miradex.mpos.comm.key.abs.AbsKeyManager;
import com.miradex.mpos.comm.util.ByteUtil;
import com.miradex.mpos.comm.util.DesUtil;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.ic.KeyIC;

/**
 * 类描述： NEWLAND ME30 密钥管理实现类
 */
public class Me30KeyManager extends AbsKeyManager {
	//主密钥序号
	private static final int INDEX_MASTER_KEY = 1;
	//PIN密钥序号
	private static final int INDEX_PIN_KEY = 1;
	/**
	 * Fetched again from the connected device on every write; it holds the module used by the
	 * latest call.
	 */
	private PinInput pinInput;

	/**
	 * 构造函数
	 */
	protected Me30KeyManager(Activity activity, String serialno) {
		super(activity, serialno);
	}
	
	/**
	 * 主密钥写入
	 */
	@Override
	public boolean writeMasterKey(byte[] plainMasterKey) throws Exception {
		try {
			if (plainMasterKey == null) {
				throw new Exception("主密钥为空");
			}
			
			if (plainMasterKey.length != 16) {
				throw new Exception("主密钥的长度[" + plainMasterKey.length + "]有误");
			}
			// DesUtil.encrypt takes the key first, so the master key travels encrypted under the
			// fixed transfer key KeyIC.TRANSFER_ME30.
			byte[] cipherTmk = DesUtil.encrypt(KeyIC.TRANSFER_ME30,plainMasterKey);
			byte[] tmkcv = DesUtil.encrypt(plainMasterKey,KeyIC.ZERO);
			
			String checkValue = ByteUtil.byte2hex(tmkcv);
			LogUtil.info("APP计算的主密钥校验值 --> "+checkValue);
			
			pinInput = (PinInput) ConnUtils.getDeviceManager().getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
			// Writes slot INDEX_MASTER_KEY; the device answers with the check value it computed
			// itself, which is compared with the app's value below.
			byte[] result = pinInput.loadMainKeyAndVerify(KekUsingType.ENCRYPT_TMK,INDEX_MASTER_KEY,cipherTmk,tmkcv,-1);
			String returnResult = ByteUtil.byte2hex(result);
			LogUtil.info("POS返回的主密钥校验值 --> "+returnResult);
			return checkValue.equals(returnResult);
		} catch (Exception e) {
			LogUtil.error("主密钥写入失败",e);
			// Failures are logged and rethrown unchanged. A check-value mismatch is not an
			// exception; it comes back as false.
			throw e;
		}
	}
	
	/**
	 * PIN密钥写入
	 */
	@Override
	public boolean writePinKey(byte[] plainPinKey,byte[] plainMasterKey) throws Exception {
		try {
			if (plainMasterKey == null) {
				throw new Exception("主密钥为空");
			}
			
			if (plainMasterKey.length != 16) {
				throw new Exception("主密钥的长度[" + plainMasterKey.length + "]有误");
			}
			
			if (plainPinKey == null) {
				throw new Exception("PIN密钥为空");
			}
			
			if (plainPinKey.length != 16) {
				throw new Exception("PIN密钥的长度[" + plainPinKey.length + "]有误");
			}
			byte[] cipherTpk = DesUtil.encrypt(plainMasterKey,plainPinKey);
			byte[] tpkcv = DesUtil.encrypt(plainPinKey,KeyIC.ZERO);
			
			String checkValue = ByteUtil.byte2hex(tpkcv);
			LogUtil.info("APP计算的PIN密钥校验值 --> "+checkValue);
			pinInput = (PinInput) ConnUtils.getDeviceManager().getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
			// Stored as a PIN-input working key in slot INDEX_PIN_KEY under the master key in slot
			// INDEX_MASTER_KEY; both slot numbers are 1.
			byte[] result = pinInput.loadWorkingKeyAndVerify(WorkingKeyType.PININPUT,INDEX_MASTER_KEY,INDEX_PIN_KEY,cipherTpk,tpkcv);
			String returnResult = ByteUtil.byte2hex(result);
			LogUtil.info("POS返回的PIN密钥校验值 --> "+returnResult);
			return checkValue.equals(returnResult);
		} catch (Exception e) {
			LogUtil.error("PIN密钥写入失败",e);
			throw e;
		}
	}
}
