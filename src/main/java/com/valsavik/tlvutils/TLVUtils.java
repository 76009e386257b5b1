/*
 * Encodes TLV objects into one byte array, and decodes a buffer back into tag, length and value
 * items. Each decoded item is passed to a SaveTLVOBJCallback instead of being collected. When
 * asked, the parser descends into constructed values, so the callback gets a parent before its
 * children.
 */
package com.valsavik.tlvutils;

import java.util.ArrayList;

public class TLVUtils {
	/**
	 * Items with a length of zero or less are dropped, and the output is trimmed to the bytes
	 * actually written.
	 */
	public static byte[] buildTLVString(ArrayList<TLV> tlvlist) {
		byte[] buffer = new byte[1024];
		int i = 0;
		for (TLV tlv : tlvlist) {
			if (tlv.getLength() > 0) {
				// The tag's high byte is written only when it is nonzero, so tag 0x9F02 takes two
				// bytes and tag 0x5A takes one.
				int tlv_tag = tlv.getTag() & 0xFF00;
				if (tlv_tag > 0)
					buffer[i++] = (byte) (tlv.getTag() >> 8);
				buffer[i++] = (byte) tlv.getTag();
				// long form: one or two extra length bytes follow, so a length of 300 is encoded
				// as 0x82 0x01 0x2C.
				if (tlv.getLength() > 255) {
					buffer[i++] = (byte) (0x80 | 0x02);
					buffer[i++] = (byte) (tlv.getLength() >> 8);
				} else if (tlv.getLength() > 127)
					buffer[i++] = (byte) (0x80 | 0x01);
				buffer[i++] = (byte) tlv.getLength();
				System.arraycopy(tlv.getValue(), 0, buffer, i, tlv.getLength());
				i += tlv.getLength();
			}
		}
		byte[] temp = new byte[i];
		System.arraycopy(buffer, 0, temp, 0, i);
		return temp;
	}

	/**
	 * Returns 0 on success or when the input is all padding, -1 if data is null or len is out of
	 * range, and -2 if a tag, length or value runs past len.
	 */
	public static int parseTLVString(byte[] data, int len, boolean subflag,
			SaveTLVOBJCallback savetlvcallback) {
		int ret = 0;
		System.out.println("---------------\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02bc------------------------");
		if ((data != null) && (len > 0) && (len <= data.length)) {
			int i = 0;
			// skip leading 0x00 / 0xFF padding bytes
			for (int n = 0; (n < len)
					&& (((data[n] == 0) || ((data[n] & 0xFF) == 255))); n++) {
				i++;
			}
			if (i >= len)
				return 0;
			else
				while (i < len) {
					short tag = 0;
					// When the low five bits of the first byte are all set, the tag is two bytes
					// long: bytes 0x9F 0x02 give tag 0x9F02.
					if ((data[i] & 31) == 31) {
						tag += (data[i++] & 0xFF) << 8;
						System.out.println("first byte of tag:"+String.format("%X", tag));
					}
					if (i >= len)
						return -2;
					tag += data[i++] & 0xFF;
					System.out.println("tag:"+String.format("%X", tag));
					if (i >= len)
						return -2;
					int valueLen;
					if ((data[i] & 0x80) == 128) {
						// The low seven bits count the length bytes that follow, which are read
						// big-endian; a lone 0x80 means length zero.
						int lenBytes = data[i++] & 0x7F;
						valueLen = 0;
						System.out.println("lenBytes:" + lenBytes);
						if (lenBytes > len - i)
							return -2;
						for (int n = 0; n < lenBytes; n++, i++) {
							System.out.println("==========src[i]:"+(data[i] & 0xFF));
							valueLen = (valueLen << 8) + (data[i] & 0xFF);
							System.out.println("len:" + valueLen);
						}
					} else {
						valueLen = data[i++];
					}
					System.out.println("======len:" + valueLen);
					// In the short form the length is 0 to 127, so only a long form that overflows
					// int can make it negative.
					if ((valueLen < 0) || (valueLen > len - i))
						return -2;
					else {
						byte[] value = new byte[valueLen];
						System.out.println("tlv src:"+HexStringUtil.byteArrayToHexstring(data));
						System.out.println("i=" + i);
						System.arraycopy(data, i, value, 0, valueLen);
						System.out.println("value:"+HexStringUtil.byteArrayToHexstring(value));
						i += valueLen;
						savetlvcallback.saveTLVOBJ(tag, valueLen, value);
						// constructed tag (bit 0x20 of its first byte): parse nested TLVs
						if (((((tag & 0xFF00) != 0) ? (tag & 0x2000) : (tag & 0x20)) != 0) && (subflag)) {
							// The nested call passes subflag as true, so every deeper level is
							// parsed as well.
							parseTLVString(value, value.length, true,
									savetlvcallback);
						}
					}
				}
		} else {
			ret = -1;
		}
		return ret;
	}
}
