/*
 * Stand-in for the BBPOS WisePad SDK's WisePadController (M188/M368 Bluetooth readers): the app
 * drives the reader through it and gets every answer through its WisePadControllerListener, one
 * at a time on the controller's own event thread, as the SDK's callbacks come.
 * The reader at a Bluetooth address answers when the setting bbpos.serial.<address> gives its
 * serial (csn); without it the connection times out. The card, KSN and keypad PIN are the
 * settings of com.bbpos.device.BbposReader.
 */
package com.bbpos.wisepad;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.bbpos.device.BbposReader;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WisePadController {

	public enum Error { BTV2_ALREADY_STARTED, TIMEOUT, DEVICE_BUSY }

	public enum CheckCardMode { SWIPE_OR_INSERT }

	public enum CheckCardResult { ICC, MCR, BAD_SWIPE }

	public enum EmvOption { START }

	public enum TransactionType { GOODS, INQUIRY }

	public enum CurrencyCharacter { YUAN }

	public enum PinEntryResult { ENTERED, CANCEL, BYPASS }

	public enum DisplayText {}

	public enum PinEntrySource { KEYPAD }

	public enum BatteryStatus {}

	public enum PhoneEntryResult {}

	public enum PrintResult {}

	public enum StartEmvResult {}

	public enum TerminalSettingStatus {}

	public enum TransactionResult { APPROVED, DECLINED, CANCELED }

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

	/** 回调在SDK自己的线程上逐个送出 */
	private static final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "wisepad-events");
		t.setDaemon(true);
		return t;
	});

	private final WisePadControllerListener listener;

	/** 已连接的设备, 未连接为null */
	private volatile BluetoothDevice device;
	private String csn;
	private boolean waitingForCard;
	private BbposReader card;
	private String ksn;

	// EMV流程中App给出的应答
	private String amount;
	private TransactionType transactionType;
	private String phonePin;
	private String terminalTime;
	private boolean finalConfirmed;

	private WisePadController(WisePadControllerListener listener) {
		this.listener = listener;
	}

	public static WisePadController getInstance(Context context, WisePadControllerListener listener) {
		return new WisePadController(listener);
	}

	private interface Event {
		void fire(WisePadControllerListener l) throws Exception;
	}

	private void post(final Event event) {
		final WisePadControllerListener l = listener;
		events.execute(() -> {
			try {
				event.fire(l);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	public void startBTv2(final BluetoothDevice btDevice) {
		post(l -> {
			if (device != null) {
				l.onError(Error.BTV2_ALREADY_STARTED, "蓝牙已连接[" + device.getAddress() + "]");
				return;
			}
			String serial = System.getProperty("bbpos.serial." + btDevice.getAddress());
			if (serial == null) {
				l.onError(Error.TIMEOUT, "连接读卡器[" + btDevice.getAddress() + "]超时");
				l.onBTv2Disconnected();
				return;
			}
			csn = serial;
			device = btDevice;
			l.onBTv2Connected(btDevice);
		});
	}

	public boolean isDevicePresent() {
		return device != null;
	}

	public void stopBTv2() {
		post(l -> {
			if (device != null) {
				device = null;
				waitingForCard = false;
				l.onBTv2Disconnected();
			}
		});
	}

	public void resetWisePadController() {
		post(l -> {
			waitingForCard = false;
			card = null;
		});
	}

	public void getDeviceInfo() {
		post(l -> {
			if (device != null) {
				Hashtable<String, String> info = new Hashtable<String, String>();
				info.put("csn", csn);
				l.onReturnDeviceInfo(info);
			}
		});
	}

	public void checkCard(Hashtable<String, Object> data) {
		final CheckCardMode mode = (CheckCardMode) data.get("checkCardMode");
		post(l -> {
			if (device == null) {
				return;
			}
			waitingForCard = true;
			l.onWaitingForCard(mode);
			String entry = BbposReader.entry();
			if ("none".equals(entry)) {
				return;
			}
			waitingForCard = false;
			if ("cancel".equals(entry)) {
				// 持卡人在读卡器上按了取消
				l.onReturnCancelCheckCardResult(true);
				return;
			}
			card = BbposReader.presented();
			if (card == null) {
				l.onReturnCheckCardResult(CheckCardResult.BAD_SWIPE, null);
			} else if ("swipe".equals(entry)) {
				ksn = BbposReader.ksn();
				l.onReturnCheckCardResult(CheckCardResult.MCR, card.swipedTracks(ksn));
			} else {
				l.onReturnCheckCardResult(CheckCardResult.ICC, null);
			}
		});
	}

	public void cancelCheckCard() {
		post(l -> {
			if (waitingForCard) {
				waitingForCard = false;
				l.onReturnCancelCheckCardResult(true);
			}
		});
	}

	/** PIN of the card read by swiping, typed on the keypad, encrypted under a new working key. */
	public void startPinEntry(Hashtable<String, Object> data) {
		post(l -> {
			if (device == null || card == null) {
				return;
			}
			l.onRequestPinEntry(PinEntrySource.KEYPAD);
			String pin = BbposReader.keypadPin();
			Hashtable<String, String> result = new Hashtable<String, String>();
			if ("cancel".equals(pin)) {
				l.onReturnPinEntryResult(PinEntryResult.CANCEL, result);
			} else if (pin.length() == 0) {
				l.onReturnPinEntryResult(PinEntryResult.BYPASS, result);
			} else {
				String random = BbposReader.randomNumber();
				result.put("ksn", ksn);
				result.put("randomNumber", random);
				result.put("epb", BbposReader.encrypt(BbposReader.workingKey(ksn, random), card.pinBlock(pin)));
				l.onReturnPinEntryResult(PinEntryResult.ENTERED, result);
			}
		});
	}

	/**
	 * The chip card's transaction up to the online request: amount, PIN (from the phone when the
	 * app sends one while asked, else from the keypad), terminal time, final confirmation.
	 */
	public void startEmv(Hashtable<String, Object> data) {
		post(l -> {
			if (device == null || card == null) {
				return;
			}
			amount = null;
			l.onRequestSetAmount();
			if (amount == null) {
				l.onReturnTransactionResult(TransactionResult.CANCELED);
				return;
			}
			l.onReturnAmountConfirmResult(true);
			phonePin = null;
			l.onRequestPinEntry(PinEntrySource.KEYPAD);
			String pin = phonePin != null ? phonePin : BbposReader.keypadPin();
			if ("cancel".equals(pin)) {
				l.onReturnTransactionResult(TransactionResult.CANCELED);
				return;
			}
			terminalTime = null;
			l.onRequestTerminalTime();
			finalConfirmed = false;
			l.onRequestFinalConfirm();
			if (terminalTime == null || !finalConfirmed) {
				l.onReturnTransactionResult(TransactionResult.CANCELED);
				return;
			}
			String icc = card.iccData(amount, transactionType == TransactionType.INQUIRY, terminalTime, csn);
			l.onRequestOnlineProcess(card.onlineTlv(icc, pin));
		});
	}

	public void sendPinEntryResult(String pin) {
		phonePin = pin;
	}

	public void sendTerminalTime(String terminalTime) {
		this.terminalTime = terminalTime;
	}

	public boolean setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType type,
			CurrencyCharacter[] currencyCharacters) {
		this.amount = amount;
		this.transactionType = type;
		return true;
	}

	public void sendFinalConfirmResult(boolean confirmed) {
		finalConfirmed = confirmed;
	}

	/** The host's answer: 8A (response code) 3030 approves. */
	public void sendOnlineProcessResult(final String tlv) {
		post(l -> {
			boolean approved = "3030".equals(decodeTlv(tlv).get("8A"));
			l.onReturnBatchData(BbposReader.tlv("8A", approved ? "3030" : "3035"));
			l.onReturnTransactionResult(approved ? TransactionResult.APPROVED : TransactionResult.DECLINED);
		});
	}

	/**
	 * Splits BER-TLV hex into tag (upper-case hex) -> value (hex). The reader's own tags are also
	 * given by name: C3 onlineMessageKsn, CA encTrack2EqRandomNumber, C8 encTrack2Eq,
	 * C5 encOnlineMessage, and C4 (ASCII) maskedPAN as text.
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
		String[][] names = { { "C3", "onlineMessageKsn" }, { "CA", "encTrack2EqRandomNumber" }, { "C8", "encTrack2Eq" },
				{ "C5", "encOnlineMessage" } };
		for (String[] name : names) {
			if (data.containsKey(name[0])) {
				data.put(name[1], data.get(name[0]));
			}
		}
		if (data.containsKey("C4")) {
			data.put("maskedPAN", new String(BbposReader.hex(data.get("C4")), java.nio.charset.StandardCharsets.US_ASCII));
		}
		return data;
	}
}
