/*
 * Holds one mutable tag, length and value item for TLVUtils.buildTLVString. The length is stored
 * apart from the value, and the builder copies that many bytes of it.
 */
package com.valsavik.tlvutils;

public class TLV {
	private short tag;
	private int length;
	private byte[] value;

	public TLV() {
	}

	public TLV(short tag, int len, byte[] value) {
		this.tag = tag;
		this.length = len;
		this.value = value;
	}

	public int getLength() {
		return length;
	}

	public short getTag() {
		return tag;
	}

	public byte[] getValue() {
		return value;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setTag(short tag) {
		this.tag = tag;
	}

	public void setValue(byte[] value) {
		this.value = value;
	}

}
