/* Stand-in for the Newland ME30/ME15 SDK's OpenCardReaderEvent: which card reader module took the card. */
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.ModuleType;

public interface OpenCardReaderEvent {
	CardResultType getCardResultType();

	ModuleType[] getOpenedCardReaders();
}
