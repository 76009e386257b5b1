/*
 * Receives every callback from the EMV card reader controller and passes most of them on to one
 * PaymentView. Controller enum values are turned into PaymentView's own enum types by chains of
 * identity checks. A null or unlisted constant becomes null. CAPK, terminal-setting and
 * transaction-result values go through EmvConverter instead. A few requests are answered straight
 * back to the static PaymentView.emvSwipeController without asking the view, and several callbacks
 * are accepted and dropped. The class also reads and writes the static
 * PaymentView.autoConfigProgress and keeps a devicePlugged flag.
 */
package com.bbpos.transaction;

import com.bbpos.emvswipe.CAPK;
import com.bbpos.emvswipe.EmvSwipeController;
import com.bbpos.emvswipe.EmvSwipeController.AutoConfigError;
import com.bbpos.emvswipe.EmvSwipeController.BatteryStatus;
import com.bbpos.emvswipe.EmvSwipeController.CheckCardMode;
import com.bbpos.emvswipe.EmvSwipeController.CheckCardResult;
import com.bbpos.emvswipe.EmvSwipeController.DisplayText;
import com.bbpos.emvswipe.EmvSwipeController.EmvSwipeControllerListener;
import com.bbpos.emvswipe.EmvSwipeController.NfcDataExchangeStatus;
import com.bbpos.emvswipe.EmvSwipeController.ReferralResult;
import com.bbpos.emvswipe.EmvSwipeController.StartEmvResult;
import com.bbpos.emvswipe.EmvSwipeController.TerminalSettingStatus;
import com.bbpos.emvswipe.EmvSwipeController.TransactionResult;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Package-private and final, so only code in this package can build one, and only through the
 * constructor with its view. Each overriding method is also final. Events reach the view on
 * whatever thread the controller uses for its listener calls.
 */
final class ControllerEventBridge implements EmvSwipeControllerListener {

	/**
	 * Every forwarding callback calls into this view. It is assigned once, in the constructor, and
	 * nothing in this class replaces it.
	 */
	private PaymentView target;
	/**
	 * Starts false and is set to true by onDevicePlugged; no method in this class sets it back to
	 * false.
	 */
	protected boolean devicePlugged = false;

	/**
	 * The target is not checked. A null view makes each forwarding callback throw
	 * NullPointerException when it runs.
	 */
	protected ControllerEventBridge(PaymentView target) {
		this.target = target;
	}

	@Override
	public final void onAutoConfigCompleted(boolean isDefaultSettings, String autoConfigSettings) {
		this.target.handleAutoConfigCompleted(isDefaultSettings, autoConfigSettings);
	}

	@Override
	public final void onAutoConfigError(AutoConfigError autoConfigError) {
		// A null error passes through as null. INTERRUPTED and PHONE_NOT_SUPPORTED map to the view
		// constants of the same name, and any other controller constant also becomes null, so
		// handleAutoConfigError must accept null.
		this.target.handleAutoConfigError((autoConfigError == null) ? null : (autoConfigError == AutoConfigError.INTERRUPTED) ? PaymentView.AutoConfigErrorType.INTERRUPTED : (autoConfigError == AutoConfigError.PHONE_NOT_SUPPORTED) ? PaymentView.AutoConfigErrorType.PHONE_NOT_SUPPORTED : null);
	}

	@Override
	public final void onAutoConfigProgressUpdate(double percentage) {
		// Keep the reported progress from going backwards, staying below 100
		if(percentage < PaymentView.autoConfigProgress)
		{
			// A value lower than the stored one raises the stored value by one and reports that
			// instead. For example, stored 40 and incoming 35 store and report 41. The stored
			// value changes only in this branch; a higher incoming value is reported but not
			// recorded.
			PaymentView.autoConfigProgress += 1;
			// This clamp keeps the value under 100. Stored 99 plus one gives 100, which drops back
			// to 99, so repeated low updates keep reporting 99.
			if(PaymentView.autoConfigProgress >= 100)
			{
				PaymentView.autoConfigProgress -= 1;
			}
			this.target.handleAutoConfigProgress(PaymentView.autoConfigProgress);
		} else
		{
			// An incoming value equal to or above the stored one is passed on unchanged.
			this.target.handleAutoConfigProgress(percentage);
		}
		
	}

	/**
	 * The batch-data notice is dropped; the batch data itself still reaches the view through
	 * onReturnBatchData.
	 */
	@Override
	public final void onBatchDataDetected() {
	}

	@Override
	public final void onBatteryLow(BatteryStatus batteryStatus) {
		this.target.handleBatteryLow((batteryStatus == null) ? null : (batteryStatus == BatteryStatus.CRITICALLY_LOW) ? PaymentView.BatteryLevel.CRITICALLY_LOW : (batteryStatus == BatteryStatus.LOW) ? PaymentView.BatteryLevel.LOW : null);
	}

	@Override
	public final void onDeviceHere(boolean isDeviceHere) {
		this.target.handleDeviceHere(isDeviceHere);
	}

	@Override
	public final void onDevicePlugged() {
		// Only the flag is set; the view gets no plug event.
		this.devicePlugged = true;
	}

	@Override
	public final void onDeviceUnplugged() {
	}

	@Override
	public final void onError(EmvSwipeController.Error errorState,
			String errorMessage) {
		// Five input-related controller errors (amount out of range, bad command format, EMV
		// parameter, PIN format, missing PIN key) all become INPUT_INVALID, so the view cannot
		// tell them apart without errorMessage. The other listed errors map by name, and null or
		// unlisted errors become null. The message is forwarded unchanged.
		this.target.handleError((errorState == null) ? null : (errorState == EmvSwipeController.Error.CMD_NOT_AVAILABLE) ? PaymentView.ErrorKind.CMD_NOT_AVAILABLE : (errorState == EmvSwipeController.Error.CRC_ERROR) ? PaymentView.ErrorKind.CRC_ERROR : (errorState == EmvSwipeController.Error.DEVICE_BUSY) ? PaymentView.ErrorKind.DEVICE_BUSY : (errorState == EmvSwipeController.Error.ERROR_AMOUNT_OUT_OF_RANGE) ? PaymentView.ErrorKind.INPUT_INVALID : (errorState == EmvSwipeController.Error.ERROR_COMMAND_FORMAT_INVALID) ? PaymentView.ErrorKind.INPUT_INVALID : (errorState == EmvSwipeController.Error.ERROR_EMV_PARAM) ? PaymentView.ErrorKind.INPUT_INVALID : (errorState == EmvSwipeController.Error.ERROR_PIN_FORMAT) ? PaymentView.ErrorKind.INPUT_INVALID : (errorState == EmvSwipeController.Error.ERROR_PIN_KEY_NOT_AVAILABLE) ? PaymentView.ErrorKind.INPUT_INVALID : (errorState == EmvSwipeController.Error.COMM_ERROR) ? PaymentView.ErrorKind.COMM_ERROR : (errorState == EmvSwipeController.Error.TIMEOUT) ? PaymentView.ErrorKind.TIMEOUT : (errorState == EmvSwipeController.Error.UNKNOWN) ? PaymentView.ErrorKind.UNKNOWN : (errorState == EmvSwipeController.Error.VOLUME_WARNING_NOT_ACCEPTED) ? PaymentView.ErrorKind.VOLUME_WARNING_NOT_ACCEPTED : (errorState == EmvSwipeController.Error.FAIL_TO_START_AUDIO) ? PaymentView.ErrorKind.FAIL_TO_START_AUDIO : null, errorMessage);
	}

	@Override
	public final void onNoDeviceDetected() {
		this.target.handleNoDeviceDetected();
	}

	@Override
	public final void onOnlineProcessDataDetected() {
	}

	@Override
	public final void onPowerDown() {
	}

	@Override
	public final void onRequestAdviceProcess(String message) {
	}

	@Override
	public final void onRequestCheckServerConnectivity() {
		// Reports connectivity as true at once, without asking the view. The static controller on
		// PaymentView must already be set, or this throws NullPointerException.
		PaymentView.emvSwipeController.sendServerConnectivity(true);
	}

	@Override
	public final void onRequestClearDisplay() {
		this.target.handleClearDisplay();
	}

	@Override
	public final void onRequestDisplayText(DisplayText displayText) {
		// Each listed controller text maps to the DisplayMessage constant of the same name. Null,
		// or a constant with no branch here, becomes null. A new text constant needs its own
		// branch here to reach the view as anything but null.
		this.target.handleDisplayText((displayText == null) ? null : (displayText == DisplayText.APPROVED) ? PaymentView.DisplayMessage.APPROVED : (displayText == DisplayText.AMOUNT) ? PaymentView.DisplayMessage.AMOUNT : (displayText == DisplayText.AMOUNT_OK_OR_NOT) ? PaymentView.DisplayMessage.AMOUNT_OK_OR_NOT : (displayText == DisplayText.CALL_YOUR_BANK) ? PaymentView.DisplayMessage.CALL_YOUR_BANK : (displayText == DisplayText.CANCEL_OR_ENTER) ? PaymentView.DisplayMessage.CANCEL_OR_ENTER : (displayText == DisplayText.CARD_ERROR) ? PaymentView.DisplayMessage.CARD_ERROR : (displayText == DisplayText.DECLINED) ? PaymentView.DisplayMessage.DECLINED : (displayText == DisplayText.ENTER_AMOUNT) ? PaymentView.DisplayMessage.ENTER_AMOUNT : (displayText == DisplayText.ENTER_PIN) ? PaymentView.DisplayMessage.ENTER_PIN : (displayText == DisplayText.INCORRECT_PIN) ? PaymentView.DisplayMessage.INCORRECT_PIN : (displayText == DisplayText.INSERT_CARD) ? PaymentView.DisplayMessage.INSERT_CARD : (displayText == DisplayText.NOT_ACCEPTED) ? PaymentView.DisplayMessage.NOT_ACCEPTED : (displayText == DisplayText.PIN_OK) ? PaymentView.DisplayMessage.PIN_OK : (displayText == DisplayText.PLEASE_WAIT) ? PaymentView.DisplayMessage.PLEASE_WAIT : (displayText == DisplayText.PROCESSING_ERROR) ? PaymentView.DisplayMessage.PROCESSING_ERROR : (displayText == DisplayText.REMOVE_CARD) ? PaymentView.DisplayMessage.REMOVE_CARD : (displayText == DisplayText.USE_CHIP_READER) ? PaymentView.DisplayMessage.USE_CHIP_READER : (displayText == DisplayText.USE_MAG_STRIPE) ? PaymentView.DisplayMessage.USE_MAG_STRIPE : (displayText == DisplayText.TRY_AGAIN) ? PaymentView.DisplayMessage.TRY_AGAIN : (displayText == DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE) ? PaymentView.DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE : (displayText == DisplayText.TRANSACTION_TERMINATED) ? PaymentView.DisplayMessage.TRANSACTION_TERMINATED : (displayText == DisplayText.TRY_ANOTHER_INTERFACE) ? PaymentView.DisplayMessage.TRY_ANOTHER_INTERFACE : (displayText == DisplayText.ONLINE_REQUIRED) ? PaymentView.DisplayMessage.ONLINE_REQUIRED : (displayText == DisplayText.PROCESSING) ? PaymentView.DisplayMessage.PROCESSING : (displayText == DisplayText.WELCOME) ? PaymentView.DisplayMessage.WELCOME : (displayText == DisplayText.PRESENT_ONLY_ONE_CARD) ? PaymentView.DisplayMessage.PRESENT_ONLY_ONE_CARD : (displayText == DisplayText.CAPK_LOADING_FAILED) ? PaymentView.DisplayMessage.CAPK_LOADING_FAILED: (displayText == DisplayText.LAST_PIN_TRY) ? PaymentView.DisplayMessage.LAST_PIN_TRY: (displayText == DisplayText.INSERT_OR_TAP_CARD) ? PaymentView.DisplayMessage.INSERT_OR_TAP_CARD: (displayText == DisplayText.SELECT_ACCOUNT) ? PaymentView.DisplayMessage.SELECT_ACCOUNT: (displayText == DisplayText.APPROVED_PLEASE_SIGN) ? PaymentView.DisplayMessage.APPROVED_PLEASE_SIGN : (displayText == DisplayText.TAP_CARD_AGAIN) ? PaymentView.DisplayMessage.TAP_CARD_AGAIN : (displayText == DisplayText.AUTHORISING) ? PaymentView.DisplayMessage.AUTHORISING : (displayText == DisplayText.INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD) ? PaymentView.DisplayMessage.INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD : (displayText == DisplayText.INSERT_OR_SWIPE_CARD) ? PaymentView.DisplayMessage.INSERT_OR_SWIPE_CARD : (displayText == DisplayText.MULTIPLE_CARDS_DETECTED) ? PaymentView.DisplayMessage.MULTIPLE_CARDS_DETECTED : null
		);
	}

	@Override
	public final void onRequestFinalConfirm() {
		this.target.handleFinalConfirm();
	}

	@Override
	public final void onRequestOnlineProcess(String tlv) {
		this.target.handleOnlineProcess(tlv);
	}

	@Override
	public final void onRequestPinEntry() {
		// PIN entry is always requested in PHONE mode, whatever the controller could support.
		this.target.handlePinEntry(PaymentView.PinEntryMode.PHONE);
	}

	@Override
	public final void onRequestReferProcess(String message) {
		// Every referral is answered DECLINED straight to the controller. The referral message is
		// ignored and the view is never told.
		PaymentView.emvSwipeController.sendReferProcessResult(ReferralResult.DECLINED);
	}

	@Override
	public final void onRequestSelectApplication(ArrayList<String> appList) {
		// The application list is forwarded with the second argument always false.
		this.target.handleSelectApplication(appList,false);
	}

	@Override
	public final void onRequestSetAmount() {
		this.target.handleSetAmount();
	}

	@Override
	public final void onRequestTerminalTime() {
		this.target.handleTerminalTime();
	}

	@Override
	public final void onRequestVerifyID(String tlv) {
		this.target.handleVerifyId(tlv);
	}

	@Override
	public final void onReturnApduResult(boolean isSuccess, String apdu, int apduLength) {
		// Hashtable rejects null values, so a null apdu makes put throw NullPointerException
		// before the view is called. The length is stored as a decimal string, for example 12
		// becomes "12".
		Hashtable<String, String> resultInfo = new Hashtable<String, String>();
		resultInfo.put("apdu",apdu);
		resultInfo.put("apduLength",String.valueOf(apduLength));
		this.target.handleApduResult(isSuccess, resultInfo);
	}

	@Override
	public final void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String apdu)
	{
		// Unlike onReturnApduResult, no "apduLength" key is added, so handleApduResult gets a
		// table whose only key is "apdu".
		Hashtable<String, String> resultInfo = new Hashtable<String, String>();
		resultInfo.put("apdu",apdu);
		this.target.handleApduResult(isSuccess, resultInfo);
	}

	@Override
	public final void onReturnBatchData(String tlv) {
		this.target.handleBatchData(tlv);
	}

	@Override
	public final void onReturnCAPKDetail(CAPK capk) {
		this.target.handleCapkDetail(EmvConverter.convertCapk(capk));
	}

	@Override
	public final void onReturnCAPKList(List<CAPK> capkList) {
		// Each CAPK is converted in list order, so index i of the result matches index i of the
		// input. An empty list gives an empty list, and a null list throws NullPointerException at
		// size().
		List<CapkEntry> capks = new ArrayList<CapkEntry>();
		for(int i = 0;i < capkList.size();i++)
		{
			capks.add(EmvConverter.convertCapk(capkList.get(i)));
		}
		this.target.handleCapkList(capks);
	}

	@Override
	public final void onReturnCAPKLocation(String location) {
		this.target.handleCapkLocation(location);
	}

	@Override
	public final void onReturnCancelCheckCardResult(boolean isSuccess) {
		this.target.handleCancelCheckCardResult(isSuccess);
	}

	@Override
	public final void onReturnCheckCardResult(CheckCardResult cardResult,
			Hashtable<String, String> decodeData) {
		// The eight listed results map by name; null or any other value becomes null. decodeData
		// is forwarded as received.
		this.target.handleCheckCardResult((cardResult == null) ? null : (cardResult == CheckCardResult.BAD_SWIPE) ? PaymentView.CardCheckResult.BAD_SWIPE : (cardResult == CheckCardResult.ICC) ? PaymentView.CardCheckResult.ICC : (cardResult == CheckCardResult.MAG_HEAD_FAIL) ? PaymentView.CardCheckResult.MAG_HEAD_FAIL : (cardResult == CheckCardResult.MCR) ? PaymentView.CardCheckResult.MCR : (cardResult == CheckCardResult.NO_CARD) ? PaymentView.CardCheckResult.NO_CARD : (cardResult == CheckCardResult.NOT_ICC) ? PaymentView.CardCheckResult.NOT_ICC : (cardResult == CheckCardResult.USE_ICC_CARD) ? PaymentView.CardCheckResult.USE_ICC_CARD : (cardResult == CheckCardResult.TAP_CARD_DETECTED) ? PaymentView.CardCheckResult.TAP_CARD_DETECTED : null, decodeData);
	}

	@Override
	public final void onReturnDeviceInfo(
			Hashtable<String, String> deviceInfoData) {
		this.target.handleDeviceInfo(deviceInfoData);
	}

	@Override
	public final void onReturnEmvCardBalance(boolean isSuccess, String tlv) {
		this.target.handleEmvCardBalance(isSuccess, tlv);
	}

	@Override
	public final void onReturnEmvCardDataResult(boolean isSuccess, String tlv) {
		this.target.handleEmvCardDataResult(isSuccess, tlv);
	}

	@Override
	public final void onReturnEmvCardNumber(String cardNumber) {
		this.target.handleEmvCardNumber(cardNumber);
	}

	/**
	 * The load log is dropped.
	 */
	@Override
	public final void onReturnEmvLoadLog(String[] emvLoadLog) {
	}

	@Override
	public final void onReturnEmvReport(String tlv) {
		this.target.handleEmvReport(tlv);
	}

	@Override
	public final void onReturnEmvReportList(Hashtable<String, String> data) {
		this.target.handleEmvReportList(data);
	}

	/**
	 * The EMV transaction log is dropped.
	 */
	@Override
	public final void onReturnEmvTransactionLog(String[] emvTransactionLog) {
	}

	@Override
	public final void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> data) {
		this.target.handleEncryptDataResult(isSuccess, data);
	}

	@Override
	public final void onReturnEncryptPinResult(Hashtable<String, String> data) {
		this.target.handleEncryptPinResult(data);
	}

	@Override
	public final void onReturnKsn(Hashtable<String, String> data) {
		this.target.handleKsn(data);
	}

	/**
	 * NFC data, NFC power-on and NFC power-off results are all dropped here, so the view gets
	 * nothing back from NFC commands.
	 */
	@Override
	public final void onReturnNfcDataResult(NfcDataExchangeStatus status, String data, int dataLength) {
	}

	@Override
	public final void onReturnPowerOffIccResult(boolean isSuccess) {
		this.target.handlePowerOffIccResult(isSuccess);
	}

	@Override
	public final void onReturnPowerOffNfcResult(boolean isSuccess) {
	}

	@Override
	public final void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength) {
		// Same Hashtable rule as the APDU callbacks: a null ksn or atr throws
		// NullPointerException. atrLength is stored as a decimal string under "atrLength".
		Hashtable<String, String> resultInfo = new Hashtable<String, String>();
		resultInfo.put("ksn",ksn);
		resultInfo.put("atr",atr);
		resultInfo.put("atrLength",String.valueOf(atrLength));
		this.target.handlePowerOnIccResult(isSuccess, resultInfo);
	}

	@Override
	public final void onReturnPowerOnNfcResult(boolean isSuccess, String response, int responseLength) {
	}

	@Override
	public final void onReturnReadTerminalSettingResult(TerminalSettingStatus terminalSettingStatus, String value) {
		this.target.handleReadTerminalSettingResult(EmvConverter.convertTerminalSettingStatus(terminalSettingStatus), value);
	}

	@Override
	public final void onReturnReversalData(String tlv) {
		this.target.handleReversalData(tlv);
	}

	@Override
	public final void onReturnStartEmvResult(StartEmvResult result, String data) {
	}

	@Override
	public final void onReturnTransactionLog(String log) {
	}

	@Override
	public final void onReturnTransactionResult(TransactionResult transactionResult) {
		this.target.handleTransactionResult(EmvConverter.convertTransactionResult(transactionResult));
	}

	@Override
	public final void onReturnTransactionResult(TransactionResult transactionResult, Hashtable<String, String> data) {
		// The extra data table is dropped; both overloads send the view only the converted result.
		this.target.handleTransactionResult(EmvConverter.convertTransactionResult(transactionResult));
	}

	@Override
	public final void onReturnUpdateCAPKResult(boolean isSuccess)
	{
		this.target.handleUpdateCapkResult(isSuccess);
	}

	@Override
	public final void onReturnUpdateTerminalSettingResult(TerminalSettingStatus terminalSettingStatus) {
		this.target.handleUpdateTerminalSettingResult(EmvConverter.convertTerminalSettingStatus(terminalSettingStatus));
	}

	@Override
	public final void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> data) {
		// The Integer-keyed table is forwarded without conversion.
		this.target.handleViposBatchExchangeApduResult(data);
	}

	@Override
	public final void onReturnViposExchangeApduResult(String apdu) {
		this.target.handleViposExchangeApduResult(apdu);
	}

	@Override
	public final void onReversalDataDetected() {
	}

	@Override
	public final void onWaitingForCard(CheckCardMode checkCardMode) {
		// INSERT, SWIPE, SWIPE_OR_INSERT and TAP map by name. Null or any other mode reaches
		// handleWaitingForCard as null.
		this.target.handleWaitingForCard((checkCardMode == null) ? null : (checkCardMode == CheckCardMode.INSERT) ? PaymentView.CardMode.INSERT : (checkCardMode == CheckCardMode.SWIPE) ? PaymentView.CardMode.SWIPE : (checkCardMode == CheckCardMode.SWIPE_OR_INSERT) ? PaymentView.CardMode.SWIPE_OR_INSERT : (checkCardMode == CheckCardMode.TAP) ? PaymentView.CardMode.TAP : null);
	}

}
