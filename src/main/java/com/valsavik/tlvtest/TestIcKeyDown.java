/*
 * Converts a hex string to bytes and passes them, with a length of half the hex digit count, to
 * TLVUtils.parseTLVString, which reports each entry to a SaveTlvObj. It also builds a TLV for tag
 * 0x9F1E.
 */
package com.valsavik.tlvtest;

import com.valsavik.tlvutils.HexStringUtil;
import com.valsavik.tlvutils.TLV;
import com.valsavik.tlvutils.TLVUtils;

public class TestIcKeyDown {

    public static void getTlv(String tlvString){
        byte[] bytes = HexStringUtil.hexStringToBytes(tlvString);
        int len = tlvString.length()/2;
        SaveTlvObj savetlvobj = new SaveTlvObj();
        TLVUtils.parseTLVString(bytes, len, true, savetlvobj);
        TLV tlv = new TLV((short)0x9F1E,8,HexStringUtil.hexStringToBytes("3132333435363738"));
    }

    public static void main(String[] args){
    }
}
