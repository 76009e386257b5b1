package com.elvotro.cswiper4;

import android.content.Context;

import com.elvotro.protol.android.TransactionInfo;

/**
 * Stand-in for the Elvotro I21A audio-jack reader SDK's CSwiper. For now no reader is plugged in:
 * getKSN and statEmvSwiper report onNoDeviceDetected to the listener and getKSN returns null.
 */
public class CSwiper {
	private static CSwiper instance;
	Context context;
	CSwiperStateChangedListener listener;

	/** One shared reader; each call binds the given context and listener to it. */
	public static synchronized CSwiper GetInstance(Context context, CSwiperStateChangedListener listener) {
		if (instance == null) {
			instance = new CSwiper();
		}
		instance.context = context;
		instance.listener = listener;
		return instance;
	}

	public void registerServiceReceiver() {
	}

	public void unregisterServiceReceiver() {
	}

	public void stopCSwiper() {
	}

	public void deleteCSwiper() {
		instance = null;
	}

	public String getKSN() {
		listener.onNoDeviceDetected();
		return null;
	}

	public void statEmvSwiper(byte mode, byte[] flags, byte[] random, String amount, byte[] extra, int timeout,
			TransactionInfo info) {
		listener.onNoDeviceDetected();
	}
}
