/*
 * Collects each parsed TLV entry as three strings in order: the tag in hex, the length in decimal,
 * and the first len value bytes in hex.
 */
package com.valsavik.tlvtest;

import com.valsavik.tlvutils.HexStringUtil;
import com.valsavik.tlvutils.SaveTLVOBJCallback;

import java.util.ArrayList;

public class SaveTlvObj implements SaveTLVOBJCallback {
	
	private ArrayList tlvRecords = new ArrayList();

	@Override
	public void saveTLVOBJ(short tag, int len, byte[] val) {
		// %X formats a short as unsigned, so tag 0x9F1E gives "9F1E".
		tlvRecords.add(String.format("%X", tag)); 
		tlvRecords.add(len + "");
		tlvRecords.add(HexStringUtil.byteArrayToHexstring(val, 0, len));
		
	}
}
