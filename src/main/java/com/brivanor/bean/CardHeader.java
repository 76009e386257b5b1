/*
 * Holds key header fields: a 4-byte check value, a 4-byte expire date, an LRC byte, a key count
 * and 16 reserved bytes. Getters return the arrays themselves, and setters store what they are
 * given with no copy or length check.
 */
package com.brivanor.bean;

public class CardHeader {
	private byte chCheckvalue[] = new byte[4], chExpireDate[] = new byte[4];
	private byte chLRCValue;
	private int keyNum;
	private byte chReserved[] = new byte[16];

	public byte[] getChCheckvalue() {
		return chCheckvalue;
	}

	public byte[] getChExpireDate() {
		return chExpireDate;
	}

	public byte getChLRCValue() {
		return chLRCValue;
	}

	public byte[] getChReserved() {
		return chReserved;
	}

	public int getKeyNum() {
		return keyNum;
	}

	public void setChCheckvalue(byte[] chCheckvalue) {
		this.chCheckvalue = chCheckvalue;
	}

	public void setChExpireDate(byte[] chExpireDate) {
		this.chExpireDate = chExpireDate;
	}

	public void setChLRCValue(byte chLRCValue) {
		this.chLRCValue = chLRCValue;
	}

	public void setChReserved(byte[] chReserved) {
		this.chReserved = chReserved;
	}
	
	public void setKeyNum(int keyNum){
		this.keyNum = keyNum;
	}
}
