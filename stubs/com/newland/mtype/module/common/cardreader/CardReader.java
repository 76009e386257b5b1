/* Stand-in for the Newland ME30/ME15 SDK's CardReader: waits for a swiped or inserted card and reports it through the listener. */
package com.newland.mtype.module.common.cardreader;

import com.newland.mtype.event.DeviceEventListener;

import java.util.concurrent.TimeUnit;

public interface CardReader {
	Object getStandardModuleType();

	void openCardReader(OpenCardType[] types, long timeout, TimeUnit unit, String message, CardRule rule,
			DeviceEventListener<OpenCardReaderEvent> listener);

	void cancelCardRead();
}
