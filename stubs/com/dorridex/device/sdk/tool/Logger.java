package com.dorridex.device.sdk.tool;

import android.util.Log;

/**
 * Stand-in for the Dorridex RY8100 SDK's Logger: forwards to android.util.Log.
 */
public class Logger {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
