/*
 * Stand-in for the BBPOS EmvSwipe SDK's EmvSwipeController (MI1210 audio-jack reader): the app
 * drives the reader through it and gets every answer through its EmvSwipeControllerListener.
 * No reader is simulated yet: startAudio detects none, so the listener gets a timeout error on a
 * new thread, as the SDK's callbacks come.
 */
package com.bbpos.emvswipe;

import android.content.Context;

import com.bbpos.wisepad.WisePadController;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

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

	public enum ReferralResult { APPROVED }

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

	public enum TransactionResult {}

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

	private final EmvSwipeControllerListener listener;

	private EmvSwipeController(EmvSwipeControllerListener listener) {
		this.listener = listener;
	}

	public static EmvSwipeController getInstance(Context context, EmvSwipeControllerListener listener) {
		return new EmvSwipeController(listener);
	}

	public void startAudio() {
		new Thread(() -> listener.onError(Error.TIMEOUT, "未检测到读卡器")).start();
	}

	public boolean isDevicePresent() {
		return false;
	}

	// Without a reader on the audio jack the calls below have nothing to reach.
	public void stopAudio() {
	}

	public void setDetectDeviceChange(boolean detect) {
	}

	public void resetEmvSwipeController() {
	}

	public void getDeviceInfo() {
	}

	public void checkCard(Hashtable<String, Object> data) {
	}

	public void startEmv(Hashtable<String, Object> data) {
	}

	public void setAmount(String amount, String cashbackAmount, String currencyCode, TransactionType type) {
	}

	public void sendPinEntryResult(String pin) {
	}

	public void sendOnlineProcessResult(String tlv) {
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
