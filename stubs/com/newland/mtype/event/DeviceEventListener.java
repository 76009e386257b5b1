/* Stand-in for the Newland ME30/ME15 SDK's DeviceEventListener: receives reader events. */
package com.newland.mtype.event;

import android.os.Handler;

public interface DeviceEventListener<T> {
	void onEvent(T event, Handler handler);

	Handler getUIHandler();
}
