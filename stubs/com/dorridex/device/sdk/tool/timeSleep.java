package com.dorridex.device.sdk.tool;

/**
 * Stand-in for the Dorridex RY8100 SDK's timeSleep: pauses the calling thread.
 */
public class timeSleep {
	public static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
