/*
 * Stand-in for the Newland ME30/ME15 SDK's DeviceManager: loads the reader driver for the given
 * connection parameters, connects to the reader and hands out its Device.
 * Which reader answers at a Bluetooth address is a setting: the system property
 * newland.serial.<address> holds its serial number; with none set, no reader answers there.
 * The radio must be on (BluetoothAdapter enabled) to reach it.
 */
package com.newland.me;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;

public class DeviceManager {

	public enum DeviceConnState {
		NOT_INIT, DISCONNECTED, CONNECTED
	}

	/** The drivers this SDK brings: ME30, and ME3x for the ME15. */
	private static final String ME30_DRIVER = "com.newland.me.ME30Driver";
	private static final String ME3X_DRIVER = "com.newland.me.ME3xDriver";

	private DeviceConnState state = DeviceConnState.NOT_INIT;
	private String driverName;
	private DeviceConnParams params;
	private DeviceEventListener<ConnectionCloseEvent> listener;
	private Device device;

	public synchronized void init(Context context, String driverName, DeviceConnParams params, DeviceEventListener<ConnectionCloseEvent> listener) {
		disconnect();
		if (!ME30_DRIVER.equals(driverName) && !ME3X_DRIVER.equals(driverName)) {
			state = DeviceConnState.NOT_INIT;
			throw new DeviceRTException(1000, "无此驱动[" + driverName + "]");
		}
		this.driverName = driverName;
		this.params = params;
		this.listener = listener;
		state = DeviceConnState.DISCONNECTED;
	}

	public synchronized DeviceConnState getDeviceConnState() {
		return state;
	}

	public synchronized void connect() {
		if (state == DeviceConnState.NOT_INIT) {
			throw new DeviceRTException(1001, "驱动未装载");
		}
		if (state == DeviceConnState.CONNECTED) {
			return;
		}
		String address = ((BlueToothV100ConnParams) params).getMacAddress();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled()) {
			throw new DeviceRTException(1002, "蓝牙未开启");
		}
		String serialno = System.getProperty("newland.serial." + address);
		if (serialno == null) {
			throw new DeviceRTException(1003, "连接读卡器[" + address + "]超时");
		}
		device = new NewlandDevice(driverName, address, serialno);
		state = DeviceConnState.CONNECTED;
	}

	/** Closes the connection; the listener given at init hears of it (a close the app asked for). */
	public void disconnect() {
		DeviceEventListener<ConnectionCloseEvent> closed;
		synchronized (this) {
			if (state != DeviceConnState.CONNECTED) {
				return;
			}
			state = DeviceConnState.DISCONNECTED;
			device = null;
			closed = listener;
		}
		closed.onEvent(new ConnectionCloseEvent() {
			@Override
			public boolean isFailed() {
				return false;
			}

			@Override
			public Exception getException() {
				return null;
			}
		}, closed.getUIHandler());
	}

	public synchronized Device getDevice() {
		return device;
	}
}
