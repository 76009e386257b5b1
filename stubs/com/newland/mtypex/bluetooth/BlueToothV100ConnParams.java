/* Stand-in for the Newland ME30/ME15 SDK's BlueToothV100ConnParams: reach a reader by its Bluetooth address. */
package com.newland.mtypex.bluetooth;

import com.newland.mtype.conn.DeviceConnParams;

public class BlueToothV100ConnParams implements DeviceConnParams {
	private final String macAddress;

	public BlueToothV100ConnParams(String macAddress) {
		this.macAddress = macAddress;
	}

	/** The reader's Bluetooth address, where DeviceManager.connect() reaches it. */
	public String getMacAddress() {
		return macAddress;
	}
}
