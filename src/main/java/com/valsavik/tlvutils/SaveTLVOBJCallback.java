/*
 * Receives each item that TLVUtils.parseTLVString decodes, as its tag, length and value.
 */
package com.valsavik.tlvutils;

public interface SaveTLVOBJCallback {
	public void saveTLVOBJ(short tag,int len,byte[] value);
}
