/*
 * Identifies an M188 card reader over classic Bluetooth by reading its serial number through the
 * WisePad controller and then releasing the connection. validate hands the injected controller,
 * this listener and the Bluetooth settings to the M188 handler before running that handler's
 * check. When the controller reports a BTv2 connection, the listener asks for device info and
 * reports the truncated "csn" serial to found(). Success, a failure while handling that serial, or
 * a controller error each end in closeDevice, and progress and messages go to the UI through the
 * shared handler. The remaining listener callbacks only log that they were called.
 */
package com.miradex.mpos.comm.bluetooth.impl;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.bbpos.wisepad.WisePadController;
import com.bbpos.wisepad.WisePadController.BatteryStatus;
import com.bbpos.wisepad.WisePadController.CheckCardMode;
import com.bbpos.wisepad.WisePadController.CheckCardResult;
import com.bbpos.wisepad.WisePadController.DisplayText;
import com.bbpos.wisepad.WisePadController.PhoneEntryResult;
import com.bbpos.wisepad.WisePadController.PinEntryResult;
import com.bbpos.wisepad.WisePadController.PinEntrySource;
import com.bbpos.wisepad.WisePadController.PrintResult;
import com.bbpos.wisepad.WisePadController.StartEmvResult;
import com.bbpos.wisepad.WisePadController.TerminalSettingStatus;
import com.bbpos.wisepad.WisePadController.TransactionResult;
import com.bbpos.wisepad.WisePadController.WisePadControllerListener;
import com.miradex.mpos.bean.BlueToothBean;
import com.miradex.mpos.bean.TermBindBean;
import com.miradex.mpos.comm.bluetooth.abs.AbsDiscovery;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.handler.pos.M188Handler;
import com.miradex.mpos.util.UIUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import lombok.Setter;

/**
 * 发现M188蓝牙外设
 */
public class M188Discovery extends AbsDiscovery implements WisePadControllerListener {
	private Activity activity;
	/**
	 * Injected through the Lombok-generated setter and used by validate and the callbacks;
	 * onBTv2Connected dereferences it without a null check, so it must be set before a connection
	 * is reported.
	 */
	@Setter private WisePadController controller;

	/**
	 * Builds the discovery without a terminal binding; the other constructor also passes a
	 * TermBindBean on to the base class.
	 */
	public M188Discovery(Activity activity, Handler handler, BlueToothBean blueTooth) {
		super(activity, handler, blueTooth);
		this.activity = activity;
	}

	public M188Discovery(Activity activity, Handler handler, BlueToothBean blueTooth, TermBindBean termBind) {
		super(activity, handler, blueTooth, termBind);
		this.activity = activity;
	}

	/**
	 * The cast assumes the handler given to the constructor is an M188Handler, otherwise a
	 * ClassCastException is thrown; the parameters are handed over first so the following static
	 * check runs with this controller and this listener in place.
	 */
	@Override
	public void validate() throws Exception {
		((M188Handler) handler).setWisepadParam(controller, this, blueTooth);
		M188Handler.validM188Wisepad(handler);
	}


	/**
	 * First step of the identification sequence: the device-info request made here is answered
	 * asynchronously through onReturnDeviceInfo.
	 */
	@Override
	public void onBTv2Connected(BluetoothDevice device) {
		UIUtil.showProgressText(handler, "连接成功,获取设备机身号...");
		LogUtil.info("BBPOS已经连接,开始获取设备信息");
		controller.getDeviceInfo();
	}

	/**
	 * Takes the serial from the "csn" entry and cuts it to at most 14 characters. For example, a
	 * 16-character value "ABCDEFGHIJKLMNOP" becomes "ABCDEFGHIJKLMN". Without that key the serial
	 * stays blank and is still passed to found().
	 */
	@Override
	public void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData) {
		try {
			String serialno = "";
			if(deviceInfoData.containsKey("csn")){
				serialno = deviceInfoData.get("csn");
				if(serialno.length() > 14){
					serialno = serialno.substring(0, 14);
				}
			}
			UIUtil.showProgressText(handler, "获取成功,设备机身号[" + serialno + "]");
			LogUtil.info("获取设备信息成功,机身号[" + serialno + "]");
			found(serialno);
		} catch (Exception e) {
			UIUtil.stopProgressDialog(handler);
			UIUtil.showMessage(handler, "获取失败," + e.getMessage());
		} finally{
			closeDevice();
		}
	}

	/**
	 * Clears only the progress dialog; no message is shown and nothing is reported to found().
	 */
	@Override
	public void onBTv2Disconnected() {
		LogUtil.info("设备连接被断开");
		UIUtil.stopProgressDialog(handler);
	}

	/**
	 * The user sees only the error type's enum name, while the controller's detailed message goes
	 * to the log only; the connection is then closed just as after a successful read.
	 */
	@Override
	public void onError(WisePadController.Error error, String message) {
		final String err_msg = message;
		final String err_type_name = error.name();
		LogUtil.info("失败原因:" + err_type_name);
		LogUtil.info("错误信息:" + err_msg);
		UIUtil.stopProgressDialog(handler);
		UIUtil.showMessage(handler, "获取失败," + err_type_name);
		closeDevice();
	}

	/**
	 * Runs only when a controller is set and reports the device as present. The Bluetooth link is
	 * stopped before the controller is reset, so a later discovery starts from a fresh controller
	 * state.
	 */
	private void closeDevice() {
		if(controller != null && controller.isDevicePresent()){
			LogUtil.info("关闭设备连接");
			controller.stopBTv2();
			controller.resetWisePadController();
		}
	}

	/**
	 * From here on, each callback of the listener interface only writes its own name to the log;
	 * no card, PIN, EMV, print or amount request is acted on during discovery.
	 */
	@Override
	public void onAudioDeviceNotFound() {
		LogUtil.info("方法onAudioDeviceNotFound()被调用");
	}

	@Override
	public void onBTv2Detected() {
		LogUtil.info("方法onBTv2Detected()被调用");
	}

	@Override
	public void onBTv2DeviceListRefresh(List<BluetoothDevice> arg0) {
		LogUtil.info("方法onBTv2DeviceListRefresh()被调用");
	}

	@Override
	public void onBTv2DeviceNotFound() {
		LogUtil.info("方法onBTv2DeviceNotFound()被调用");
	}

	@Override
	public void onBTv2ScanStopped() {
		LogUtil.info("方法onBTv2ScanStopped()被调用");
	}

	@Override
	public void onBTv2ScanTimeout() {
		LogUtil.info("方法onBTv2ScanTimeout()被调用");
	}

	/**
	 * BTv4 events are logged but never lead to a device-info request; only onBTv2Connected starts
	 * the identification.
	 */
	@Override
	public void onBTv4Connected() {
		LogUtil.info("方法onBTv4Connected()被调用");
	}

	@Override
	public void onBTv4DeviceListRefresh(List<BluetoothDevice> arg0) {
		LogUtil.info("方法onBTv4DeviceListRefresh()被调用");
	}

	@Override
	public void onBTv4Disconnected() {
		LogUtil.info("方法onBTv4Disconnected()被调用");
	}

	@Override
	public void onBTv4ScanStopped() {
		LogUtil.info("方法onBTv4ScanStopped()被调用");
	}

	@Override
	public void onBTv4ScanTimeout() {
		LogUtil.info("方法onBTv4ScanTimeout()被调用");
	}

	/**
	 * Low battery is logged only, and the reading of the serial carries on.
	 */
	@Override
	public void onBatteryLow(BatteryStatus arg0) {
		LogUtil.info("方法onBatteryLow()被调用");
	}

	/**
	 * Plug and unplug events are logged only; neither changes the progress dialog nor closes the
	 * connection.
	 */
	@Override
	public void onDevicePlugged() {
		LogUtil.info("方法onDevicePlugged()被调用");
	}

	@Override
	public void onDeviceUnplugged() {
		LogUtil.info("方法onDeviceUnplugged()被调用");
	}

	/**
	 * Print events are logged only and have no effect on the discovery.
	 */
	@Override
	public void onPrintDataCancelled() {
		LogUtil.info("方法onPrintDataCancelled()被调用");
	}

	@Override
	public void onPrintDataEnd() {
		LogUtil.info("方法onPrintDataEnd()被调用");
	}

	@Override
	public void onRequestAdviceProcess(String arg0) {
		LogUtil.info("方法onRequestAdviceProcess()被调用");
	}

	@Override
	public void onRequestCheckServerConnectivity() {
		LogUtil.info("方法onRequestCheckServerConnectivity()被调用");
	}

	@Override
	public void onRequestClearDisplay() {
		LogUtil.info("方法onRequestClearDisplay()被调用");
	}

	@Override
	public void onRequestDisplayText(DisplayText arg0) {
		LogUtil.info("方法onRequestDisplayText()被调用");
	}

	@Override
	public void onRequestFinalConfirm() {
		LogUtil.info("方法onRequestFinalConfirm()被调用");
	}

	/**
	 * Requests to insert a card or enter a PIN are logged and left unanswered; identification
	 * needs only the device-info reply.
	 */
	@Override
	public void onRequestInsertCard() {
		LogUtil.info("方法onRequestInsertCard()被调用");
	}

	@Override
	public void onRequestOnlineProcess(String arg0) {
		LogUtil.info("方法onRequestOnlineProcess()被调用");
	}

	@Override
	public void onRequestPinEntry(PinEntrySource arg0) {
		LogUtil.info("方法onRequestPinEntry()被调用");
	}

	@Override
	public void onRequestPrintData(int arg0, boolean arg1) {
		LogUtil.info("方法onRequestPrintData()被调用");
	}

	@Override
	public void onRequestReferProcess(String arg0) {
		LogUtil.info("方法onRequestReferProcess()被调用");
	}

	@Override
	public void onRequestSelectApplication(ArrayList<String> arg0) {
		LogUtil.info("方法onRequestSelectApplication()被调用");
	}

	@Override
	public void onRequestSetAmount() {
		LogUtil.info("方法onRequestSetAmount()被调用");
	}

	@Override
	public void onRequestTerminalTime() {
		LogUtil.info("方法onRequestTerminalTime()被调用");
	}

	@Override
	public void onRequestVerifyID(String arg0) {
		LogUtil.info("方法onRequestVerifyID()被调用");
	}

	/**
	 * Results of transaction-related operations are logged only; this class starts none of these
	 * operations itself.
	 */
	@Override
	public void onReturnAmount(Hashtable<String, String> arg0) {
		LogUtil.info("方法onReturnAmount()被调用");
	}

	@Override
	public void onReturnAmountConfirmResult(boolean arg0) {
		LogUtil.info("方法onReturnAmountConfirmResult()被调用");
	}

	@Override
	public void onReturnApduResult(boolean arg0, String arg1, int arg2) {
		LogUtil.info("方法onReturnApduResult()被调用");
	}

	@Override
	public void onReturnApduResultWithPkcs7Padding(boolean arg0, String arg1) {
		LogUtil.info("方法onReturnApduResultWithPkcs7Padding()被调用");
	}

	@Override
	public void onReturnBatchData(String arg0) {
		LogUtil.info("方法onReturnBatchData()被调用");
	}

	@Override
	public void onReturnCancelCheckCardResult(boolean arg0) {
		LogUtil.info("方法onReturnCancelCheckCardResult()被调用");
	}

	@Override
	public void onReturnCheckCardResult(CheckCardResult arg0, Hashtable<String, String> arg1) {
		LogUtil.info("方法onReturnCheckCardResult()被调用");
	}

	@Override
	public void onReturnDisableInputAmountResult(boolean arg0) {
		LogUtil.info("方法onReturnDisableInputAmountResult()被调用");
	}

	@Override
	public void onReturnEmvCardBalance(boolean arg0, String arg1) {
		LogUtil.info("方法onReturnEmvCardBalance()被调用");
	}

	@Override
	public void onReturnEmvCardDataResult(boolean arg0, String arg1) {
		LogUtil.info("方法onReturnEmvCardDataResult()被调用");
	}

	@Override
	public void onReturnEmvCardNumber(String arg0) {
		LogUtil.info("方法onReturnEmvCardNumber()被调用");
	}

	@Override
	public void onReturnEmvLoadLog(String[] arg0) {
		LogUtil.info("方法onReturnEmvLoadLog()被调用");
	}

	@Override
	public void onReturnEmvTransactionLog(String[] arg0) {
		LogUtil.info("方法onReturnEmvTransactionLog()被调用");
	}

	@Override
	public void onReturnEnableInputAmountResult(boolean arg0) {
		LogUtil.info("方法onReturnEnableInputAmountResult()被调用");
	}

	@Override
	public void onReturnEncryptDataResult(boolean arg0, Hashtable<String, String> arg1) {
		LogUtil.info("方法onReturnEncryptDataResult()被调用");
	}

	/**
	 * PIN and encryption results are logged without their contents, so no key or PIN data from
	 * these callbacks is written to the log.
	 */
	@Override
	public void onReturnEncryptPinResult(Hashtable<String, String> arg0) {
		LogUtil.info("方法onReturnEncryptPinResult()被调用");
	}

	@Override
	public void onReturnInjectSessionKeyResult(boolean arg0) {
		LogUtil.info("方法onReturnInjectSessionKeyResult()被调用");
	}

	@Override
	public void onReturnMagStripeCardNumber(CheckCardResult arg0, String arg1) {
		LogUtil.info("方法onReturnMagStripeCardNumber()被调用");
	}

	@Override
	public void onReturnPhoneNumber(PhoneEntryResult arg0, String arg1) {
		LogUtil.info("方法onReturnPhoneNumber()被调用");
	}

	@Override
	public void onReturnPinEntryResult(PinEntryResult arg0, Hashtable<String, String> arg1) {
		LogUtil.info("方法onReturnPinEntryResult()被调用");
	}

	@Override
	public void onReturnPowerOffIccResult(boolean arg0) {
		LogUtil.info("方法onReturnPowerOffIccResult()被调用");
	}

	@Override
	public void onReturnPowerOnIccResult(boolean arg0, String arg1, String arg2, int arg3) {
		LogUtil.info("方法onReturnPowerOnIccResult()被调用");
	}

	@Override
	public void onReturnPrintResult(PrintResult arg0) {
		LogUtil.info("方法onReturnPrintResult()被调用");
	}

	@Override
	public void onReturnReadTerminalSettingResult(TerminalSettingStatus arg0, String arg1) {
		LogUtil.info("方法onReturnReadTerminalSettingResult()被调用");
	}

	@Override
	public void onReturnReversalData(String arg0) {
		LogUtil.info("方法onReturnReversalData()被调用");
	}

	@Override
	public void onReturnStartEmvResult(StartEmvResult arg0, String arg1) {
		LogUtil.info("方法onReturnStartEmvResult()被调用");
	}

	@Override
	public void onReturnTransactionLog(String arg0) {
		LogUtil.info("方法onReturnTransactionLog()被调用");
	}

	/**
	 * Both overloads of the transaction-result callback write the same log text, so the log does
	 * not tell them apart.
	 */
	@Override
	public void onReturnTransactionResult(TransactionResult arg0) {
		LogUtil.info("方法onReturnTransactionResult()被调用");
	}

	@Override
	public void onReturnTransactionResult(TransactionResult arg0, Hashtable<String, String> arg1) {
		LogUtil.info("方法onReturnTransactionResult()被调用");
	}

	@Override
	public void onReturnUpdateTerminalSettingResult(TerminalSettingStatus arg0) {
		LogUtil.info("方法onReturnUpdateTerminalSettingResult()被调用");
	}

	/**
	 * APDU results from both VIPOS exchange callbacks are logged by name only.
	 */
	@Override
	public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> arg0) {
		LogUtil.info("方法onReturnViposBatchExchangeApduResult()被调用");
	}

	@Override
	public void onReturnViposExchangeApduResult(String arg0) {
		LogUtil.info("方法onReturnViposExchangeApduResult()被调用");
	}

	/**
	 * Card-wait and reprint prompts are logged only; the discovery never waits for a card or a
	 * printout.
	 */
	@Override
	public void onWaitingForCard(CheckCardMode arg0) {
		LogUtil.info("方法onWaitingForCard()被调用");
	}

	@Override
	public void onWaitingReprintOrPrintNext() {
		LogUtil.info("方法onWaitingReprintOrPrintNext()被调用");
	}
	
}
