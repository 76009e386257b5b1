/*
 * Stand-in for the BBPOS WisePad SDK's WisePadController (M188/M368 Bluetooth readers): the app
 * drives the reader through it and gets every answer through its WisePadControllerListener.
 * No reader is simulated yet: startBTv2 finds none, so the listener gets a connection timeout
 * and the disconnection, on a new thread as the SDK's callbacks come.
 */
package com.bbpos.wisepad;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class WisePadController {

	public enum Error { BTV2_ALREADY_STARTED, TIMEOUT, DEVICE_BUSY }

	public enum CheckCardMode { SWIPE_OR_INSERT }

	public enum CheckCardResult { ICC, MCR, BAD_SWIPE }

	public enum EmvOption { START }

	public enum TransactionType { GOODS, INQUIRY }

	public enum CurrencyCharacter { YUAN }

	public enum PinEntryResult { CANCEL, BYPASS }

	public enum DisplayText {}

	public enum PinEntrySource {}

	public enum BatteryStatus {}

	public enum PhoneEntryResult {}

	public enum PrintResult {}

	public enum StartEmvResult {}

	public enum TerminalSettingStatus {}

	public enum TransactionResult {}

	public interface WisePadControllerListener {
		void onAudioDeviceNotFound();
		void onBTv2Connected(BluetoothDevice device);
		void onBTv2Detected();
		void onBTv2DeviceListRefresh(List<BluetoothDevice> devices);
		void onBTv2DeviceNotFound();
		void onBTv2Disconnected();
		void onBTv2ScanStopped();
		void onBTv2ScanTimeout();
		void onBTv4Connected();
		void onBTv4DeviceListRefresh(List<BluetoothDevice> devices);
		void onBTv4Disconnected();
		void onBTv4ScanStopped();
		void onBTv4ScanTimeout();
		void onBatteryLow(BatteryStatus status);
		void onDevicePlugged();
		void onDeviceUnplugged();
		void onError(Error error, String message);
		void onPrintDataCancelled();
		void onPrintDataEnd();
		void onRequestAdviceProcess(String tlv);
		void onRequestCheckServerConnectivity();
		void onRequestClearDisplay();
		void onRequestDisplayText(DisplayText text);
		void onRequestFinalConfirm();
		void onRequestInsertCard();
		void onRequestOnlineProcess(String tlv);
		void onRequestPinEntry(PinEntrySource source);
		void onRequestPrintData(int index, boolean isReprint);
		void onRequestReferProcess(String pan);
		void onRequestSelectApplication(ArrayList<String> apps);
		void onRequestSetAmount();
		void onRequestTerminalTime();
		void onRequestVerifyID(String tlv);
		void onReturnAmount(Hashtable<String, String> data);
		void onReturnAmountConfirmResult(boolean confirmed);
		void onReturnApduResult(boolean isSuccess, String apdu, int apduLength);
		void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String apdu);
		void onReturnBatchData(String tlv);
		void onReturnCancelCheckCardResult(boolean isSuccess);
		void onReturnCheckCardResult(CheckCardResult result, Hashtable<String, String> data);
		void onReturnDeviceInfo(Hashtable<String, String> data);
		void onReturnDisableInputAmountResult(boolean isSuccess);
		void onReturnEmvCardBalance(boolean isSuccess, String tlv);
		void onReturnEmvCardDataResult(boolean isSuccess, String tlv);
		void onReturnEmvCardNumber(String cardNumber);
		void onReturnEmvLoadLog(String[] logs);
		void onReturnEmvTransactionLog(String[] logs);
		void onReturnEnableInputAmountResult(boolean isSuccess);
		void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> data);
		void onReturnEncryptPinResult(Hashtable<String, String> data);
		void onReturnInjectSessionKeyResult(boolean isSuccess);
		void onReturnMagStripeCardNumber(CheckCardResult result, String cardNumber);
		void onReturnPhoneNumber(PhoneEntryResult result, String phoneNumber);
		void onReturnPinEntryResult(PinEntryResult result, Hashtable<String, String> data);
		void onReturnPowerOffIccResult(boolean isSuccess);
		void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength);
		void onReturnPrintResult(PrintResult result);
		void onReturnReadTerminalSettingResult(TerminalSettingStatus status, String value);
		void onReturnReversalData(String tlv);
		void onReturnStartEmvResult(StartEmvResult result, String ksn);
		void onReturnTransactionLog(String tlv);
		void onReturnTransactionResult(TransactionResult result);
		void onReturnTransactionResult(TransactionResult result, Hashtable<String, String> data);
		void onReturnUpdateTerminalSettingResult(TerminalSettingStatus status);
		void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> data);
		void onReturnViposExchangeApduResult(String apdu);
		void onWaitingForCard(CheckCardMode mode);
		void onWaitingReprintOrPrintNext();
	}

	private final WisePadControllerListener listener;

	private WisePadController(WisePadControllerListener listener) {
		this.listener = listener;
	}

	public static WisePadController getInstance(Context context, WisePadControllerListener listener) {
		return new WisePadController(listener);
	}

	public void startBTv2(final BluetoothDevice device) {
		new Thread(() -> {
			listener.onError(Error.TIMEOUT, "连接读卡器[" + device.getAddress() + "]超时");
			listener.onBTv2Disconnected();
		}).start();
	}

	public boolean isDevicePresent() {
		return false;
	}

	// Without a connected reader the calls below have nothing to reach.
	public void stopBTv2() {
	}

	public void resetWisePadController() {
	}

	public void getDeviceInfo() {
	}

	public void checkCard(Hashtable<String, Object> data) {
	}

	public void cancelCheckCard() {
	}

	public void startEmv(Hashtable<String, Object> data) {
	}

	public void startPinEntry(Hashtable<String, Object> data) {
	}

	public void sendPinEntryResult(String pin) {
	}

	public void sendTerminalTime(String terminalTime) {
	}

	public boolean setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType type,
			CurrencyCharacter[] currencyCharacters) {
		return false;
	}

	public void sendFinalConfirmResult(boolean confirmed) {
	}

	public void sendOnlineProcessResult(String tlv) {
	}

	/**
	 * Splits BER-TLV hex into tag (upper-case hex) -> value (hex).
	 */
	public static Hashtable<String, String> decodeTlv(String tlv) {
		Hashtable<String, String> data = new Hashtable<String, String>();
		int i = 0;
		while (i + 4 <= tlv.length()) {
			int t = i + 2;
			if ((Integer.parseInt(tlv.substring(i, t), 16) & 0x1F) == 0x1F) {
				while ((Integer.parseInt(tlv.substring(t, t + 2), 16) & 0x80) != 0) {
					t += 2;
				}
				t += 2;
			}
			String tag = tlv.substring(i, t).toUpperCase();
			int len = Integer.parseInt(tlv.substring(t, t + 2), 16);
			t += 2;
			if (len > 0x7F) {
				int n = (len & 0x7F) * 2;
				len = Integer.parseInt(tlv.substring(t, t + n), 16);
				t += n;
			}
			data.put(tag, tlv.substring(t, t + len * 2));
			i = t + len * 2;
		}
		return data;
	}
}
