/* Stand-in for the Newland ME30/ME15 SDK's TLVPackage: a set of EMV tags packed as TLV bytes. */
package com.newland.mtype.tlv;

public interface TLVPackage {
	byte[] pack();
}
