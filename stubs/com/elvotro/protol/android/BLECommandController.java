package com.elvotro.protol.android;

import android.content.Context;

/**
 * Stand-in for the Elvotro I21B Bluetooth reader SDK's BLECommandController. For now no reader
 * answers: openDevice fails and reports onError, and every command returns a failed CommandReturn.
 */
public class BLECommandController {
	/** Return_Result of a command no reader answered. */
	public static final byte RESULT_NO_DEVICE = (byte) 0xFF;
	private static BLECommandController instance;
	Context context;
	CommunicationListener listener;
	boolean connected;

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
		connected = false;
		listener.onError(-1, "设备连接失败[" + mac + "]");
		return -1;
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
		return noDevice();
	}

	public CommandReturn getTerminalTypeReNew() {
		return noDevice();
	}

	public CommandReturn secondIssuanceRe(String script, byte[] extra) {
		return noDevice();
	}

	public CommandReturn statEmvSwiperI21(byte mode, byte[] flags, byte[] random, String amount, byte[] extra,
			int timeout, TransactionInfo info) {
		return noDevice();
	}

	private CommandReturn noDevice() {
		CommandReturn ret = new CommandReturn();
		ret.Return_Result = RESULT_NO_DEVICE;
		return ret;
	}
}
