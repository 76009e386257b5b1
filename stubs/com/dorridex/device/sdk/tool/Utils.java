package com.dorridex.device.sdk.tool;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

/**
 * Stand-in for the Dorridex RY8100 SDK's Utils: hex/text conversion and names of GATT flags for logging.
 */
public class Utils {
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	public static byte[] hexStringToBytes(String hex) {
		byte[] b = new byte[hex.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return b;
	}

	/** Upper-case hex. */
	public static String bytesToHexString(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b) {
			sb.append(HEX[(x >> 4) & 0x0F]).append(HEX[x & 0x0F]);
		}
		return sb.toString();
	}

	/** The bytes as text, without the padding (NUL, blanks) around it. */
	public static String bytesToString(byte[] b) {
		return new String(b).trim();
	}

	public static String getServiceType(int type) {
		return type == BluetoothGattService.SERVICE_TYPE_PRIMARY ? "PRIMARY" : "SECONDARY";
	}

	public static String getCharPermission(int permission) {
		return flags(permission, new int[] { BluetoothGattCharacteristic.PERMISSION_READ,
				BluetoothGattCharacteristic.PERMISSION_WRITE }, "READ", "WRITE");
	}

	public static String getCharPropertie(int property) {
		return flags(property, new int[] { BluetoothGattCharacteristic.PROPERTY_READ,
				BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PROPERTY_INDICATE },
				"READ", "WRITE", "WRITE_NO_RESPONSE", "NOTIFY", "INDICATE");
	}

	public static String getDescPermission(int permission) {
		return flags(permission, new int[] { BluetoothGattDescriptor.PERMISSION_READ,
				BluetoothGattDescriptor.PERMISSION_WRITE }, "READ", "WRITE");
	}

	private static String flags(int value, int[] bits, String... names) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < bits.length; i++) {
			if ((value & bits[i]) != 0) {
				sb.append(sb.length() > 0 ? "|" : "").append(names[i]);
			}
		}
		return sb.length() > 0 ? sb.toString() : String.valueOf(value);
	}
}
