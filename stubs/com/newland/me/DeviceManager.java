/*
 * Stand-in for the Newland ME30/ME15 SDK's DeviceManager: loads the reader driver for the given
 * connection parameters, connects to the reader and hands out its Device. No reader is simulated
 * yet: init() loads the driver, connect() fails because no reader answers, so there is no Device.
 */
package com.newland.me;

import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;

public class DeviceManager {

	public enum DeviceConnState {
		NOT_INIT, DISCONNECTED, CONNECTED
	}

	private DeviceConnState state = DeviceConnState.NOT_INIT;
	private DeviceConnParams params;
	private DeviceEventListener<ConnectionCloseEvent> listener;
	private Device device;

	public void init(Context context, String driverName, DeviceConnParams params, DeviceEventListener<ConnectionCloseEvent> listener) {
		this.params = params;
		this.listener = listener;
		state = DeviceConnState.DISCONNECTED;
	}

	public DeviceConnState getDeviceConnState() {
		return state;
	}

	public void connect() {
		throw new DeviceRTException(1001, "未找到读卡器");
	}

	public void disconnect() {
		if (state == DeviceConnState.CONNECTED) {
			state = DeviceConnState.DISCONNECTED;
		}
	}

	public Device getDevice() {
		return device;
	}
}
