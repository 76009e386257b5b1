package com.dorridex.device.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import java.util.List;

/**
 * Stand-in for the Dorridex RY8100 SDK's BluetoothLeClass, the GATT link under the in-tree
 * BLEController. For now no reader answers: connect fails, so BLEController.openDevice returns false.
 */
public class BluetoothLeClass {
	final Context context;
	OnConnectListener onConnect;
	OnDisconnectListener onDisconnect;
	OnServiceDiscoverListener onServiceDiscover;
	OnDataAvailableListener onDataAvailable;

	public interface OnConnectListener {
		void onConnect(BluetoothGatt gatt);
	}

	public interface OnDisconnectListener {
		void onDisconnect(BluetoothGatt gatt);
	}

	public interface OnServiceDiscoverListener {
		void onServiceDiscover(BluetoothGatt gatt);
	}

	public interface OnDataAvailableListener {
		void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

		void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic);
	}

	public BluetoothLeClass(Context context) {
		this.context = context;
	}

	/** True when the phone has a Bluetooth adapter. */
	public boolean initialize() {
		return BluetoothAdapter.getDefaultAdapter() != null;
	}

	public boolean connect(String mac) {
		return false;
	}

	public void disconnect() {
	}

	public void close() {
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		return null;
	}

	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		return false;
	}

	public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		return false;
	}

	public void setOnConnectListener(OnConnectListener l) {
		onConnect = l;
	}

	public void setOnDisconnectListener(OnDisconnectListener l) {
		onDisconnect = l;
	}

	public void setOnServiceDiscoverListener(OnServiceDiscoverListener l) {
		onServiceDiscover = l;
	}

	public void setOnDataAvailableListener(OnDataAvailableListener l) {
		onDataAvailable = l;
	}
}
