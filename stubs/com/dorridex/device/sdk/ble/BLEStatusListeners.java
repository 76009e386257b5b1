package com.dorridex.device.sdk.ble;

import com.dorridex.device.sdk.tool.errCode;

/**
 * Stand-in for the Dorridex RY8100 SDK's reader status interface (the methods the app implements).
 */
public interface BLEStatusListeners {
	void onWaitingcard();

	void onWaitingPin();

	void onWaitingOper();

	void onTimeout();

	void onShowMessage(String message);

	void onICWaitingOper();

	void onError(errCode.ErrorCode error);

	void onConnected();

	void disConnected();
}
