/*
 * Stand-in for the BBPOS EmvSwipe SDK's EmvSwipeController (MI1210 audio-jack reader): the app
 * drives the reader through it and gets every answer through its EmvSwipeControllerListener, one
 * at a time on the SDK's own event thread, as the SDK's callbacks come.
 * A reader is on the audio jack when the setting bbpos.serial.jack gives its serial (csn);
 * without it starting the audio times out. The card, KSN and PIN are the settings of
 * com.bbpos.device.BbposReader.
 */
package com.bbpos.emvswipe;

import android.content.Context;

import com.bbpos.device.BbposReader;
import com.bbpos.wisepad.WisePadController;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EmvSwipeController {

	public enum CheckCardMode { SWIPE_OR_INSERT, INSERT, SWIPE, TAP }

	public enum CheckCardResult { ICC, MCR, BAD_SWIPE, MAG_HEAD_FAIL, NO_CARD, NOT_ICC, USE_ICC_CARD, TAP_CARD_DETECTED }

	public enum TransactionType { GOODS, INQUIRY }

	public enum Error {
		CMD_NOT_AVAILABLE, CRC_ERROR, DEVICE_BUSY, ERROR_AMOUNT_OUT_OF_RANGE, ERROR_COMMAND_FORMAT_INVALID, ERROR_EMV_PARAM,
		ERROR_PIN_FORMAT, ERROR_PIN_KEY_NOT_AVAILABLE, COMM_ERROR, TIMEOUT, UNKNOWN, VOLUME_WARNING_NOT_ACCEPTED, FAIL_TO_START_AUDIO
	}

	public enum AutoConfigError { INTERRUPTED, PHONE_NOT_SUPPORTED }

	public enum BatteryStatus { CRITICALLY_LOW, LOW }

	public enum ReferralResult { DECLINED }

	public enum DisplayText {
		APPROVED, AMOUNT, AMOUNT_OK_OR_NOT, CALL_YOUR_BANK, CANCEL_OR_ENTER, CARD_ERROR, DECLINED, ENTER_AMOUNT, ENTER_PIN,
		INCORRECT_PIN, INSERT_CARD, NOT_ACCEPTED, PIN_OK, PLEASE_WAIT, PROCESSING_ERROR, REMOVE_CARD, USE_CHIP_READER,
		USE_MAG_STRIPE, TRY_AGAIN, REFER_TO_YOUR_PAYMENT_DEVICE, TRANSACTION_TERMINATED, TRY_ANOTHER_INTERFACE, ONLINE_REQUIRED,
		PROCESSING, WELCOME, PRESENT_ONLY_ONE_CARD, CAPK_LOADING_FAILED, LAST_PIN_TRY, INSERT_OR_TAP_CARD, SELECT_ACCOUNT,
		APPROVED_PLEASE_SIGN, TAP_CARD_AGAIN, AUTHORISING, INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD, INSERT_OR_SWIPE_CARD,
		MULTIPLE_CARDS_DETECTED
	}

	public enum NfcDataExchangeStatus {}

	public enum StartEmvResult {}

	public enum TerminalSettingStatus {}

	public enum TransactionResult { APPROVED, DECLINED, CANCELED }

	public interface EmvSwipeControllerListener {
		void onAutoConfigCompleted(boolean isDefaultSettings, String settings);
		void onAutoConfigError(AutoConfigError error);
		void onAutoConfigProgressUpdate(double percentage);
		void onBatchDataDetected();
		void onBatteryLow(BatteryStatus status);
		void onDeviceHere(boolean isHere);
		void onDevicePlugged();
		void onDeviceUnplugged();
		void onError(Error error, String message);
		void onNoDeviceDetected();
		void onOnlineProcessDataDetected();
		void onPowerDown();
		void onRequestAdviceProcess(String tlv);
		void onRequestCheckServerConnectivity();
		void onRequestClearDisplay();
		void onRequestDisplayText(DisplayText text);
		void onRequestFinalConfirm();
		void onRequestOnlineProcess(String tlv);
		void onRequestPinEntry();
		void onRequestReferProcess(String pan);
		void onRequestSelectApplication(ArrayList<String> apps);
		void onRequestSetAmount();
		void onRequestTerminalTime();
		void onRequestVerifyID(String tlv);
		void onReturnApduResult(boolean isSuccess, String apdu, int apduLength);
		void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String apdu);
		void onReturnBatchData(String tlv);
		void onReturnCAPKDetail(CAPK capk);
		void onReturnCAPKList(List<CAPK> capks);
		void onReturnCAPKLocation(String location);
		void onReturnCancelCheckCardResult(boolean isSuccess);
		void onReturnCheckCardResult(CheckCardResult result, Hashtable<String, String> data);
		void onReturnDeviceInfo(Hashtable<String, String> data);
		void onReturnEmvCardBalance(boolean isSuccess, String tlv);
		void onReturnEmvCardDataResult(boolean isSuccess, String tlv);
		void onReturnEmvCardNumber(String cardNumber);
		void onReturnEmvLoadLog(String[] logs);
		void onReturnEmvReport(String tlv);
		void onReturnEmvReportList(Hashtable<String, String> data);
		void onReturnEmvTransactionLog(String[] logs);
		void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> data);
		void onReturnEncryptPinResult(Hashtable<String, String> data);
		void onReturnKsn(Hashtable<String, String> data);
		void onReturnNfcDataResult(NfcDataExchangeStatus status, String data, int dataLength);
		void onReturnPowerOffIccResult(boolean isSuccess);
		void onReturnPowerOffNfcResult(boolean isSuccess);
		void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength);
		void onReturnPowerOnNfcResult(boolean isSuccess, String response, int responseLength);
		void onReturnReadTerminalSettingResult(TerminalSettingStatus status, String value);
		void onReturnReversalData(String tlv);
		void onReturnStartEmvResult(StartEmvResult result, String ksn);
		void onReturnTransactionLog(String tlv);
		void onReturnTransactionResult(TransactionResult result);
		void onReturnTransactionResult(TransactionResult result, Hashtable<String, String> data);
		void onReturnUpdateCAPKResult(boolean isSuccess);
		void onReturnUpdateTerminalSettingResult(TerminalSettingStatus status);
		void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> data);
		void onReturnViposExchangeApduResult(String apdu);
		void onReversalDataDetected();
		void onWaitingForCard(CheckCardMode mode);
	}

	/** 回调在SDK自己的线程上逐个送出 */
	private static final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "emvswipe-events");
		t.setDaemon(true);
		return t;
	});

	private final EmvSwipeControllerListener listener;

	private volatile boolean audio;
	private boolean waitingForCard;
	private BbposReader card;

	// EMV流程中App给出的应答
	private String amount;
	private TransactionType transactionType;
	private String phonePin;
	private String terminalTime;
	private String batchData;

	private EmvSwipeController(EmvSwipeControllerListener listener) {
		this.listener = listener;
	}

	public static EmvSwipeController getInstance(Context context, EmvSwipeControllerListener listener) {
		return new EmvSwipeController(listener);
	}

	private interface Event {
		void fire(EmvSwipeControllerListener l) throws Exception;
	}

	private void post(final Event event) {
		final EmvSwipeControllerListener l = listener;
		events.execute(() -> {
			try {
				event.fire(l);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	private static String csn() {
		return System.getProperty("bbpos.serial.jack");
	}

	public void startAudio() {
		audio = true;
		if (csn() == null) {
			post(l -> l.onError(Error.TIMEOUT, "未检测到读卡器"));
		}
	}

	public boolean isDevicePresent() {
		return audio && csn() != null;
	}

	public void stopAudio() {
		audio = false;
	}

	/**
	 * Ignored here: the stub never calls onDevicePlugged or onDeviceUnplugged, which the SDK
	 * reports while detection is on.
	 */
	public void setDetectDeviceChange(boolean detect) {
	}

	public void resetEmvSwipeController() {
		post(l -> {
			waitingForCard = false;
			card = null;
		});
	}

	public void getDeviceInfo() {
		post(l -> {
			if (isDevicePresent()) {
				Hashtable<String, String> info = new Hashtable<String, String>();
				info.put("csn", csn());
				l.onReturnDeviceInfo(info);
			}
		});
	}

	public void checkCard(Hashtable<String, Object> data) {
		final CheckCardMode mode = (CheckCardMode) data.get("checkCardMode");
		post(l -> {
			if (!isDevicePresent()) {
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
				l.onReturnCheckCardResult(CheckCardResult.MCR, card.swipedTracks(BbposReader.ksn()));
			} else {
				l.onReturnCheckCardResult(CheckCardResult.ICC, null);
			}
		});
	}

	/**
	 * The chip card's transaction up to the online request: amount, PIN (from the phone when the
	 * app sends one while asked, else from the keypad), with the terminal time given here.
	 */
	public void startEmv(Hashtable<String, Object> data) {
		final String time = (String) data.get("terminalTime");
		post(l -> {
			if (!isDevicePresent() || card == null) {
				return;
			}
			terminalTime = time;
			amount = null;
			l.onRequestSetAmount();
			// The amount counts only when setAmount runs inside onRequestSetAmount; a later call
			// is too late in this stub, whereas the SDK waits for the answer.
			if (amount == null || terminalTime == null) {
				l.onReturnTransactionResult(TransactionResult.CANCELED, new Hashtable<String, String>());
				return;
			}
			phonePin = null;
			l.onRequestPinEntry();
			// Likewise only a PIN sent inside onRequestPinEntry is used; otherwise the keypad
			// setting stands, where the SDK would wait for the phone's answer.
			String pin = phonePin != null ? phonePin : BbposReader.keypadPin();
			if ("cancel".equals(pin)) {
				l.onReturnTransactionResult(TransactionResult.CANCELED, new Hashtable<String, String>());
				return;
			}
			String icc = card.iccData(amount, transactionType == TransactionType.INQUIRY, terminalTime, csn());
			batchData = card.onlineTlv(icc, pin);
			l.onOnlineProcessDataDetected();
			l.onRequestOnlineProcess(batchData);
		});
	}

	public void setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType type) {
		this.amount = amount;
		this.transactionType = type;
	}

	public void sendPinEntryResult(String pin) {
		phonePin = pin;
	}

	/** The host's answer: 8A (response code) 3030 approves; the batch data follows. */
	public void sendOnlineProcessResult(final String tlv) {
		post(l -> {
			if (batchData == null) {
				return;
			}
			boolean approved = "3030".equals(decodeTlv(tlv).get("8A"));
			Hashtable<String, String> result = new Hashtable<String, String>();
			result.put("8A", approved ? "3030" : "3035");
			if (approved) {
				l.onBatchDataDetected();
				l.onReturnBatchData(batchData);
			}
			batchData = null;
			l.onReturnTransactionResult(approved ? TransactionResult.APPROVED : TransactionResult.DECLINED, result);
		});
	}

	public void sendServerConnectivity(boolean isConnected) {
	}

	public void sendReferProcessResult(ReferralResult result) {
	}

	/**
	 * Splits BER-TLV hex into tag (upper-case hex) -> value (hex), the same layout as the WisePad SDK.
	 */
	public static Hashtable<String, String> decodeTlv(String tlv) {
		return WisePadController.decodeTlv(tlv);
	}
}
