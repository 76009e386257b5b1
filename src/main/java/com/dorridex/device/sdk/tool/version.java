/*
 * Holds the SDK version label and a modification stamp as public static strings.
 */
package com.dorridex.device.sdk.tool;

public class version {
	
	public static String sdkVer = "ble v1.0.0";
	public static String sdkModfiy = "2015-10-09";
	
	
}
