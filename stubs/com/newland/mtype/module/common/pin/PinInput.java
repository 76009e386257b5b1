/* Stand-in for the Newland ME30/ME15 SDK's PinInput: the reader's PIN pad and its key slots. */
package com.newland.mtype.module.common.pin;

import java.util.concurrent.TimeUnit;

public interface PinInput {
	byte[] loadMainKeyAndVerify(KekUsingType kekUsing, int mkIndex, byte[] cipherKey, byte[] checkValue, int kekIndex);

	byte[] loadWorkingKeyAndVerify(WorkingKeyType type, int mkIndex, int wkIndex, byte[] cipherKey, byte[] checkValue);

	PinInputEvent startStandardPinInput(WorkingKey key, PinManageType manageType, AccountInputType accountType, String account,
			int maxLength, byte[] padding, boolean enterEnabled, String message, long timeout, TimeUnit unit);
}
