package com.elvotro.protol.android;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.elvotro.android.ftf.PresentedCard;

/**
 * Stand-in for the Elvotro I21B Bluetooth reader SDK's BLECommandController: simulates the reader
 * at the other end of the Bluetooth link. Settings (system properties): elvotro.ksn.<address>,
 * the KSN (hex) of the reader at that Bluetooth address (none set: no reader there);
 * elvotro.card / elvotro.entry, the card presented (see PresentedCard). openDevice connects when
 * the adapter is on and a reader is at the address; getKsnI21 answers its KSN; statEmvSwiperI21
 * waits for the card (onWaitingOper, and onICWaitingOper for a chip) and answers the card number,
 * the tracks packed in nibbles (track 2 to 48 digits, then track 3), and for a chip the card
 * sequence number, expiry date and IC data. A failed command answers Return_Result other than 0.
 */
public class BLECommandController {
	/** Return_Result of a command no reader answered. */
	public static final byte RESULT_NO_DEVICE = (byte) 0xFF;
	/** Return_Result of a read with no card presented in time. */
	public static final byte RESULT_TIMEOUT = (byte) 0x01;
	/** Return_Result of a stripe the reader could not decode. */
	public static final byte RESULT_MAG_FAILED = (byte) 0x02;
	/** Return_Result of a card with no chip inserted. */
	public static final byte RESULT_IC_FAILED = (byte) 0x04;
	private static BLECommandController instance;
	/** Transaction sequence counter of the reader's chip transactions. */
	private static int atc;
	Context context;
	CommunicationListener listener;
	boolean connected;
	private String ksn;

	/** One shared controller; each call binds the given context and listener to it. */
	public static synchronized BLECommandController GetInstance(Context context, CommunicationListener listener) {
		if (instance == null) {
			instance = new BLECommandController();
		}
		instance.context = context;
		instance.listener = listener;
		return instance;
	}

	/** 0 when the reader at mac is connected. */
	public int openDevice(String mac) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		ksn = System.getProperty("elvotro.ksn." + mac);
		connected = adapter != null && adapter.isEnabled() && ksn != null;
		if (!connected) {
			listener.onError(-1, "设备连接失败[" + mac + "]");
			return -1;
		}
		return 0;
	}

	public void closeDevice() {
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public void Get_CommExit() {
	}

	public CommandReturn getKsnI21() {
		if (!connected) {
			return failed(RESULT_NO_DEVICE);
		}
		CommandReturn ret = failed((byte) 0);
		ret.ksn = PresentedCard.bytes(ksn);
		return ret;
	}

	public CommandReturn getTerminalTypeReNew() {
		return failed(RESULT_NO_DEVICE);
	}

	public CommandReturn secondIssuanceRe(String script, byte[] extra) {
		return failed(RESULT_NO_DEVICE);
	}

	/** amount: the amount in fen the chip signs (9F02). */
	public CommandReturn statEmvSwiperI21(byte mode, byte[] flags, byte[] random, String amount, byte[] extra,
			int timeout, TransactionInfo info) {
		if (!connected) {
			return failed(RESULT_NO_DEVICE);
		}
		listener.onWaitingOper();
		PresentedCard card = PresentedCard.of("elvotro");
		if (card == null) {
			listener.onTimeout();
			return failed(RESULT_TIMEOUT);
		}
		CommandReturn ret = failed((byte) 0);
		ret.Return_CardNo = card.cardno.getBytes();
		if (PresentedCard.INSERT.equals(card.entry)) {
			listener.onICWaitingOper();
			if (!card.chip()) {
				return failed(RESULT_IC_FAILED);
			}
			ret.Return_PSAMTrack = PresentedCard.bytes(PresentedCard.nibbles(card.track2(), 0));
			ret.CardSerial = card.sequenceNo();
			ret.cardexpiryDate = PresentedCard.bytes(card.expDate);
			try {
				synchronized (BLECommandController.class) {
					ret.emvDataInfo = card.iccData(Long.parseLong(amount), ++atc);
				}
			} catch (Exception e) {
				return failed(RESULT_IC_FAILED);
			}
		} else if (PresentedCard.BAD_SWIPE.equals(card.entry)) {
			return failed(RESULT_MAG_FAILED);
		} else {
			ret.Return_PSAMTrack = PresentedCard.bytes(PresentedCard.nibbles(card.track2(), 48)
					+ PresentedCard.nibbles(card.track3(), 0));
		}
		return ret;
	}

	private static CommandReturn failed(byte result) {
		CommandReturn ret = new CommandReturn();
		ret.Return_Result = result;
		return ret;
	}
}
