/* Stand-in for the Newland ME30/ME15 SDK's EmvTransInfo: the data a chip card transaction read from the card. */
package com.newland.mtype.module.common.emv;

import com.newland.mtype.tlv.TLVPackage;

import java.util.List;

public interface EmvTransInfo {
	String getCardNo();

	byte[] getTrack_2_eqv_data();

	String getCardExpirationDate();

	String getCardSequenceNumber();

	TLVPackage setExternalInfoPackage(List<Integer> tags);
}
