/* Stand-in for the Newland ME30/ME15 SDK's SwipResult: the tracks read from a stripe and the account they belong to. */
package com.newland.mtype.module.common.swiper;

public interface SwipResult {
	SwipResultType getRsltType();

	byte[] getSecondTrackData();

	byte[] getThirdTrackData();

	Account getAccount();

	interface Account {
		String getAcctHashId();
	}
}
