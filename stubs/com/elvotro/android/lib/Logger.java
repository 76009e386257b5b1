package com.elvotro.android.lib;

import android.util.Log;

/**
 * Stand-in for the Elvotro SDK's Logger: debug lines go to android.util.Log under the class name.
 */
public class Logger {
	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getInstance(Class<?> cls) {
		return new Logger(cls.getSimpleName());
	}

	public void debug(String msg) {
		Log.d(tag, msg);
	}
}
