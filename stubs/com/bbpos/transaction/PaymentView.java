/*
 * Stand-in for the BBPOS demo's PaymentView: the screen ControllerEventBridge reports the
 * EmvSwipe reader's events to. The app never shows it, so it stays abstract.
 */
package com.bbpos.transaction;

import com.bbpos.emvswipe.EmvSwipeController;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public abstract class PaymentView {
	public static double autoConfigProgress;
	public static EmvSwipeController emvSwipeController;

	public enum AutoConfigErrorType { INTERRUPTED, PHONE_NOT_SUPPORTED }

	public enum BatteryLevel { CRITICALLY_LOW, LOW }

	public enum ErrorKind {
		CMD_NOT_AVAILABLE, CRC_ERROR, DEVICE_BUSY, INPUT_INVALID, COMM_ERROR, TIMEOUT, UNKNOWN, VOLUME_WARNING_NOT_ACCEPTED,
		FAIL_TO_START_AUDIO
	}

	public enum DisplayMessage {
		APPROVED, AMOUNT, AMOUNT_OK_OR_NOT, CALL_YOUR_BANK, CANCEL_OR_ENTER, CARD_ERROR, DECLINED, ENTER_AMOUNT, ENTER_PIN,
		INCORRECT_PIN, INSERT_CARD, NOT_ACCEPTED, PIN_OK, PLEASE_WAIT, PROCESSING_ERROR, REMOVE_CARD, USE_CHIP_READER,
		USE_MAG_STRIPE, TRY_AGAIN, REFER_TO_YOUR_PAYMENT_DEVICE, TRANSACTION_TERMINATED, TRY_ANOTHER_INTERFACE, ONLINE_REQUIRED,
		PROCESSING, WELCOME, PRESENT_ONLY_ONE_CARD, CAPK_LOADING_FAILED, LAST_PIN_TRY, INSERT_OR_TAP_CARD, SELECT_ACCOUNT,
		APPROVED_PLEASE_SIGN, TAP_CARD_AGAIN, AUTHORISING, INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD, INSERT_OR_SWIPE_CARD,
		MULTIPLE_CARDS_DETECTED
	}

	public enum PinEntryMode { PHONE }

	public enum CardCheckResult { BAD_SWIPE, ICC, MAG_HEAD_FAIL, MCR, NO_CARD, NOT_ICC, USE_ICC_CARD, TAP_CARD_DETECTED }

	public enum CardMode { INSERT, SWIPE, SWIPE_OR_INSERT, TAP }

	public abstract void handleAutoConfigCompleted(boolean isDefaultSettings, String settings);
	public abstract void handleAutoConfigError(AutoConfigErrorType error);
	public abstract void handleAutoConfigProgress(double percentage);
	public abstract void handleBatteryLow(BatteryLevel level);
	public abstract void handleDeviceHere(boolean isHere);
	public abstract void handleError(ErrorKind error, String message);
	public abstract void handleNoDeviceDetected();
	public abstract void handleClearDisplay();
	public abstract void handleDisplayText(DisplayMessage message);
	public abstract void handleFinalConfirm();
	public abstract void handleOnlineProcess(String tlv);
	public abstract void handlePinEntry(PinEntryMode mode);
	public abstract void handleSelectApplication(ArrayList<String> apps, boolean autoSelect);
	public abstract void handleSetAmount();
	public abstract void handleTerminalTime();
	public abstract void handleVerifyId(String tlv);
	public abstract void handleApduResult(boolean isSuccess, Hashtable<String, String> data);
	public abstract void handleBatchData(String tlv);
	public abstract void handleCapkDetail(CapkEntry capk);
	public abstract void handleCapkList(List<CapkEntry> capks);
	public abstract void handleCapkLocation(String location);
	public abstract void handleCancelCheckCardResult(boolean isSuccess);
	public abstract void handleCheckCardResult(CardCheckResult result, Hashtable<String, String> data);
	public abstract void handleDeviceInfo(Hashtable<String, String> data);
	public abstract void handleEmvCardBalance(boolean isSuccess, String tlv);
	public abstract void handleEmvCardDataResult(boolean isSuccess, String tlv);
	public abstract void handleEmvCardNumber(String cardNumber);
	public abstract void handleEmvReport(String tlv);
	public abstract void handleEmvReportList(Hashtable<String, String> data);
	public abstract void handleEncryptDataResult(boolean isSuccess, Hashtable<String, String> data);
	public abstract void handleEncryptPinResult(Hashtable<String, String> data);
	public abstract void handleKsn(Hashtable<String, String> data);
	public abstract void handlePowerOffIccResult(boolean isSuccess);
	public abstract void handlePowerOnIccResult(boolean isSuccess, Hashtable<String, String> data);
	public abstract void handleReadTerminalSettingResult(String status, String value);
	public abstract void handleReversalData(String tlv);
	public abstract void handleTransactionResult(String result);
	public abstract void handleUpdateCapkResult(boolean isSuccess);
	public abstract void handleUpdateTerminalSettingResult(String status);
	public abstract void handleViposBatchExchangeApduResult(Hashtable<Integer, String> data);
	public abstract void handleViposExchangeApduResult(String apdu);
	public abstract void handleWaitingForCard(CardMode mode);
}
