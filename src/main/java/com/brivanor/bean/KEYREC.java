/*
 * Record of key data: an 8-byte kyMechID, a 4-byte kyTermID, a 16-byte kyEncryptMKey, plus an
 * index, an LRC byte and a count. Getters hand out the live arrays, and setters replace them
 * without copying or checking length.
 */
package com.brivanor.bean;

import com.brivanor.utils.DESUtils;

public class KEYREC {
	private byte kyMechID[] = new byte[8];
	private byte kyTermID[] = new byte[4];
	private byte kyEncryptMKey[] = new byte[16];
	private int kyIndex;
	private byte kyLRCValue;
	private int kyNum;

	public byte[] getKyEncryptMKey() {
		return kyEncryptMKey;
	}

	public int getKyIndex() {
		return kyIndex;
	}

	public byte getKyLRCValue() {
		return kyLRCValue;
	}

	public byte[] getKyMechID() {
		return kyMechID;
	}

	public int getKyNum() {
		return kyNum;
	}

	public byte[] getKyTermID() {
		return kyTermID;
	}

	public void setKyEncryptMKey(byte[] kyEncryptMKey) {
		this.kyEncryptMKey = kyEncryptMKey;
	}

	public void setKyIndex(int kyIndex) {
		this.kyIndex = kyIndex;
	}

	public void setKyLRCValue(byte kyLRCValue) {
		this.kyLRCValue = kyLRCValue;
	}

	public void setKyMechID(byte[] kyMechID) {
		this.kyMechID = kyMechID;
	}

	public void setKyNum(int kyNum) {
		this.kyNum = kyNum;
	}

	public void setKyTermID(byte[] kyTermID) {
		this.kyTermID = kyTermID;
	}

	@Override
	public String toString() {
		// The three arrays are rendered with DESUtils.bytesToStr; the int and byte fields appear
		// as plain numbers.
		return "KEYREC [kyMechID=" + DESUtils.bytesToStr(kyMechID) + ", kyTermID="
				+ DESUtils.bytesToStr(kyTermID) + ", kyEncryptMKey=" + DESUtils.bytesToStr(kyEncryptMKey)
				+ ", kyIndex=" + kyIndex + ", kyLRCValue=" + kyLRCValue + ", kyNum=" + kyNum + "]";
	}

}
