package com.dorridex.device.sdk.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import com.dorridex.device.sdk.tool.Logger;
import com.elvotro.android.ftf.PresentedCard;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Dorridex RY8100 SDK's BluetoothLeClass, the GATT link under the in-tree
 * BLEController, with the RY8100 reader at its other end. Settings (system properties):
 * dorridex.serial.<address>, the serial number of the reader at that Bluetooth address (none set:
 * no reader there, the link never comes up); dorridex.card / dorridex.entry, the card presented
 * (see PresentedCard). connect reports the connection and the reader's service (fff0, with the
 * command characteristic fff6) on the link's own thread. The reader takes the frames written to
 * fff6 (AA, length, command and data, CRC-8), in chunks, and answers each whole frame with a notification
 * frame (AA, length, command, status, data, CRC-8) in chunks of 20 bytes through the listener the
 * controller set: versions (0x10-0x13, 4 characters), serial number and KSN (0x14, 0x15, 20
 * characters) and the card read (0x60): for a swipe 01, transaction number, PAN (20 bytes of
 * nibbles), track 2 (24 bytes), track 3 (56 bytes); for a chip 02, transaction number, PAN, card
 * sequence number, expiry date YYMMDD, track 2 equivalent data and the IC data of field 55. A
 * stripe it cannot decode gets status 02, a card without chip inserted 04, no card presented 01.
 * Other commands get status FF.
 */
public class BluetoothLeClass {
	private static final String TAG = "BluetoothLeClass";
	static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	static final UUID CHAR6 = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
	/** Transaction counter of the reader: transaction number and the chip's ATC. */
	private static int transNo;

	final Context context;
	OnConnectListener onConnect;
	OnDisconnectListener onDisconnect;
	OnServiceDiscoverListener onServiceDiscover;
	OnDataAvailableListener onDataAvailable;
	private String serialno;
	private BluetoothGattService service;
	private final ByteArrayOutputStream frame = new ByteArrayOutputStream();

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

	/** Starts connecting to the reader at mac; false when the adapter is off or the address is not one. */
	public boolean connect(String mac) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null || !adapter.isEnabled() || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
			return false;
		}
		serialno = System.getProperty("dorridex.serial." + mac);
		if (serialno == null) {
			Logger.i(TAG, "no reader at " + mac);
			return true;
		}
		service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new BluetoothGattCharacteristic(CHAR6, BluetoothGattCharacteristic.PROPERTY_WRITE
				| BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_WRITE));
		new Thread(TAG) {
			@Override
			public void run() {
				if (onConnect != null) {
					onConnect.onConnect(null);
				}
				if (onServiceDiscover != null) {
					onServiceDiscover.onServiceDiscover(null);
				}
			}
		}.start();
		return true;
	}

	public void disconnect() {
		if (service != null) {
			service = null;
			new Thread(TAG) {
				@Override
				public void run() {
					if (onDisconnect != null) {
						onDisconnect.onDisconnect(null);
					}
				}
			}.start();
		}
	}

	public void close() {
		service = null;
	}

	public List<BluetoothGattService> getSupportedGattServices() {
		return service == null ? null : new ArrayList<BluetoothGattService>(Arrays.asList(service));
	}

	/** The reader receives a chunk written to fff6; a whole frame is answered on the link's thread. */
	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (service == null || !CHAR6.equals(characteristic.getUuid())) {
			return false;
		}
		final byte[] request;
		synchronized (frame) {
			frame.write(characteristic.getValue(), 0, characteristic.getValue().length);
			byte[] got = frame.toByteArray();
			if ((got[0] & 0xFF) != 0xAA) {
				frame.reset();
				return true;
			}
			if (got.length < 2 || got.length < (got[1] & 0xFF) + 3) {
				return true;
			}
			frame.reset();
			request = got;
		}
		final BluetoothGattCharacteristic notify = characteristic;
		new Thread(TAG) {
			@Override
			public void run() {
				byte[] reply = answer(request);
				for (int i = 0; i < reply.length; i += 20) {
					synchronized (notify) {
						notify.setValue(Arrays.copyOfRange(reply, i, Math.min(reply.length, i + 20)));
						if (onDataAvailable != null) {
							onDataAvailable.onCharacteristicWrite(null, notify);
						}
					}
				}
			}
		}.start();
		return true;
	}

	public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
		return service != null;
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

	/** The reader's answer frame to a request frame. */
	private byte[] answer(byte[] request) {
		int len = request[1] & 0xFF;
		byte cmd = request[2];
		if (crc(Arrays.copyOfRange(request, 0, len + 2)) != request[len + 2]) {
			return frame(cmd, 0xFF, new byte[0]);
		}
		byte[] data = Arrays.copyOfRange(request, 3, len + 2);
		switch (cmd) {
		case 0x10:
			return frame(cmd, 0, text("F1.0", 4));
		case 0x11:
			return frame(cmd, 0, text("H1.0", 4));
		case 0x12:
			return frame(cmd, 0, text("B4.0", 4));
		case 0x13:
			return frame(cmd, 0, text("D1.0", 4));
		case 0x14:
			return frame(cmd, 0, text(serialno, 20));
		case 0x15:
			return frame(cmd, 0, text(String.format("%-14s", serialno).replace(' ', '0').substring(0, 14) + "000001", 20));
		case 0x60:
			return readCard(data);
		default:
			return frame(cmd, 0xFF, new byte[0]);
		}
	}

	/** Card read; data: transaction type, amount (4 bytes, fen), time, timeout, mode. */
	private byte[] readCard(byte[] data) {
		byte cmd = 0x60;
		PresentedCard card = PresentedCard.of("dorridex");
		if (card == null) {
			return frame(cmd, 0x01, new byte[0]);
		}
		if (PresentedCard.BAD_SWIPE.equals(card.entry)) {
			return frame(cmd, 0x02, new byte[0]);
		}
		boolean chip = PresentedCard.INSERT.equals(card.entry);
		if (chip && !card.chip()) {
			return frame(cmd, 0x04, new byte[0]);
		}
		long amount = ((data[1] & 0xFFL) << 24) | ((data[2] & 0xFF) << 16) | ((data[3] & 0xFF) << 8) | (data[4] & 0xFF);
		int no;
		synchronized (BluetoothLeClass.class) {
			no = ++transNo;
		}
		StringBuilder hex = new StringBuilder(chip ? "02" : "01");
		hex.append(String.format("%08X", no)).append(PresentedCard.nibbles(card.cardno, 40));
		try {
			if (chip) {
				hex.append("01").append(card.expDate).append(lastDay(card.expDate))
						.append(PresentedCard.nibbles(card.track2(), 48));
				byte[] icc = card.iccData(amount, no);
				for (byte b : icc) {
					hex.append(String.format("%02X", b));
				}
			} else {
				hex.append(PresentedCard.nibbles(card.track2(), 48)).append(PresentedCard.nibbles(card.track3(), 112));
			}
		} catch (Exception e) {
			return frame(cmd, 0x05, new byte[0]);
		}
		return frame(cmd, 0, PresentedCard.bytes(hex.toString()));
	}

	/** The day of the card's expiry: the last of its month (YYMM). */
	private static String lastDay(String yymm) {
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.set(2000 + Integer.parseInt(yymm.substring(0, 2)), Integer.parseInt(yymm.substring(2, 4)) - 1, 1);
		return String.format("%02d", c.getActualMaximum(java.util.Calendar.DAY_OF_MONTH));
	}

	private static byte[] text(String s, int len) {
		return Arrays.copyOf(s.getBytes(), len);
	}

	private static byte[] frame(byte cmd, int status, byte[] data) {
		byte[] f = new byte[data.length + 5];
		f[0] = (byte) 0xAA;
		f[1] = (byte) (data.length + 2);
		f[2] = cmd;
		f[3] = (byte) status;
		System.arraycopy(data, 0, f, 4, data.length);
		f[f.length - 1] = crc(Arrays.copyOf(f, f.length - 1));
		return f;
	}

	/** CRC-8 (reflected polynomial 0x8C, initial value 0) of the frame's bytes. */
	private static byte crc(byte[] b) {
		int crc = 0;
		for (byte x : b) {
			int d = x & 0xFF;
			for (int i = 0; i < 8; i++) {
				crc = ((crc ^ d) & 1) == 1 ? (crc >> 1) ^ 0x8C : crc >> 1;
				d >>= 1;
			}
		}
		return (byte) crc;
	}
}
