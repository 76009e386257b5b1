package com.dorridex.device.sdk.ble;

/**
 * Stand-in for the Dorridex RY8100 SDK's BLEDeviceInfo: the reader to open.
 */
public class BLEDeviceInfo {
	public String sAddrMac;
	public String sName;
}
