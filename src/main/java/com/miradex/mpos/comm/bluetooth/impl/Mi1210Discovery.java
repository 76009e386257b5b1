/*
 * Reads the serial number of an audio-jack MI-1210 reader and stores it in the binding bean,
 * acting as both the Discovery and the EmvSwipeController listener. validate() only posts this
 * object to the handler as an MI1210_VALID message, and setController must supply the controller
 * before plug events can do anything. When the device is plugged in, the controller is asked for
 * device info, and onReturnDeviceInfo takes the first 14 characters of "csn" and passes them to
 * found, which stops audio and posts the updated bean. Unplugging, controller errors and a missing
 * or short serial all close audio, stop the progress dialog and show a message. The remaining
 * listener callbacks only log.
 */
package com.miradex.mpos.comm.bluetooth.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.bbpos.emvswipe.CAPK;
import com.bbpos.emvswipe.EmvSwipeController;
import com.miradex.mpos.bean.TermBindBean;
import com.miradex.mpos.comm.bluetooth.inter.Discovery;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.handler.common.PosHandler;
import com.miradex.mpos.handler.pos.Mi1210Handler;
import com.miradex.mpos.util.UIUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class Mi1210Discovery implements Discovery, EmvSwipeController.EmvSwipeControllerListener {
	private Activity activity;
	/**
	 * Receives every UI update from this class: progress text, dialog stop, messages and the bean
	 * update.
	 */
	private Handler handler;
	/**
	 * Bean whose serial number is filled in by found and then handed to PosHandler.
	 */
	private TermBindBean termBind;
	/**
	 * Stays null until setController; every use in this class checks for null first.
	 */
	private EmvSwipeController controller;
	
	public Mi1210Discovery(Activity activity, Handler handler, TermBindBean termBind) {
		this.activity = activity;
		this.handler = handler;
		this.termBind = termBind;
	}
	
	
	
	/**
	 * Must be called before the device is plugged in, or onDevicePlugged only shows progress text
	 * and never asks for device info.
	 */
	public void setController(EmvSwipeController controller) {
		this.controller = controller;
	}

	
	/**
	 * Stops audio before touching the bean, so the reader is released even if the later handler
	 * calls throw; any exception goes back to the caller, which for onReturnDeviceInfo means its
	 * catch block.
	 */
	@Override
	public void found(String serialno) throws Exception {
		closeAudio();
		termBind.setSerialno(serialno);
		PosHandler.setTermBindBean(this.handler, termBind);
		UIUtil.stopProgressDialog(this.handler);
	}

	/**
	 * Does not contact the reader itself; it queues a message carrying this object, so it returns
	 * at once and the message is handled later on the handler's thread.
	 */
	@Override
	public void validate() throws Exception {
		Message msg = handler.obtainMessage();
		msg.what  = Mi1210Handler.MI1210_VALID;
		msg.obj   = this;
		handler.sendMessage(msg);
	}

	@Override
	public void onDevicePlugged() {
		UIUtil.showProgressText(handler, "已连接到设备,验证机身号...");
		LogUtil.info("检测到设备插入");
		// The device-info request is the only step that leads on to onReturnDeviceInfo and found.
		if(controller!=null){
			controller.getDeviceInfo();
		}
		
	}

	/*
	 * 提取机身号规则，前十四位
	 */
	private String getSerialno(Hashtable<String, String> deviceinfoData){
		// Returns null in both failure cases, so the caller needs only one null check. Hashtable
		// holds no null values, so a present "csn" key always has a string. Example: a csn of
		// "ABCDEFGHIJKLMNOP" (16 characters) yields "ABCDEFGHIJKLMN".
		String serialno = null;
		if(!deviceinfoData.containsKey("csn")){
			LogUtil.error("不包涵csn键");
		}else{
			 String csn = deviceinfoData.get("csn");
			 // A csn of 13 or fewer characters is only logged, and the method returns null.
			 if(csn.length()<14){
				 LogUtil.error("serialno = " + csn);
			 }else{
				 serialno=csn.substring(0,14);
			 }
		}
		return serialno;
	}

	/**
	 * Turns a null serial into an exception, so the same catch block handles both extraction
	 * failures and exceptions thrown by found.
	 */
	@Override
	public void onReturnDeviceInfo(Hashtable<String, String> deviceinfoData) {
		try{
			String serialno = getSerialno(deviceinfoData);
			if(serialno==null){
				throw new Exception("获取机身号失败");
			}
			found(serialno);
		}catch(Exception e){
			// May run after found has already closed audio; closeAudio only acts while
			// isDevicePresent is true, and the dialog and message still need to be cleared here.
			closeAudio();
			UIUtil.stopProgressDialog(handler);
			UIUtil.showMessage(handler, "交易失败," + e.getMessage());
		}
	}

	/**
	 * This and the card, PIN, online and transaction callbacks below only log and change no state.
	 */
	@Override
	public void onWaitingForCard(EmvSwipeController.CheckCardMode checkCardMode) {
		LogUtil.info("onWaitingForCard()方法被调用");
	}

	@Override
	public void onReturnCheckCardResult(EmvSwipeController.CheckCardResult checkCardResult, Hashtable<String, String> decodeData) {
		LogUtil.info("onReturnCheckCardResult()方法被调用");
	}

	@Override
	public void onRequestDisplayText(EmvSwipeController.DisplayText displayText) {
		LogUtil.info("onRequestDisplayText()方法被调用");
	}
	
	
	@Override
	public void onRequestSetAmount() {
		LogUtil.info("onRequestSetAmount()方法被调用");		
	}

	@Override
	public void onRequestPinEntry() {
		LogUtil.info("onRequestPinEntry()方法被调用");
	}

	@Override
	public void onOnlineProcessDataDetected() {
		LogUtil.info("onOnlineProcessDataDetected()方法被调用");
	}
	
	@Override
	public void onRequestOnlineProcess(String tlv){
		LogUtil.info("onRequestOnlineProcess()方法被调用");
	}

	@Override
	public void onReturnBatchData(String tlv) {
		LogUtil.info("onReturnBatchData()方法被调用");
	}

	@Override
	public void onReturnTransactionResult(EmvSwipeController.TransactionResult transactionResult,
			Hashtable<String, String> decodeData) {
		LogUtil.info("onReturnTransactionResult()方法被调用");
		
	}

	/**
	 * Acts only when a controller is set and reports the device present; audio is stopped first
	 * and the controller is then reset.
	 */
	private void closeAudio(){
		if(controller != null){
			if(controller.isDevicePresent()){
				LogUtil.info("停止音频设备...");
				controller.stopAudio();
				controller.resetEmvSwipeController();
			}
		}
	}

	/**
	 * Unplugging ends the lookup: audio is closed, the dialog is stopped and the user is asked to
	 * reinsert the reader.
	 */
	@Override
	public void onDeviceUnplugged() {
		LogUtil.info("设备被拔出");
		closeAudio();
		UIUtil.stopProgressDialog(handler);
		UIUtil.showMessage(handler, "请插入MI-1210设备后,重新交易!");
	}

	/**
	 * The message shown to the user contains only errorState.name(); errorMessage is not used.
	 */
	@Override
	public void onError(EmvSwipeController.Error errorState, String errorMessage) {
		LogUtil.info("操作出错, " + errorState.name());
		closeAudio();
		UIUtil.stopProgressDialog(handler);
		UIUtil.showMessage(handler, "交易失败, " + errorState.name());
	}

	/**
	 * The auto-config, battery, presence and power callbacks from here on only log.
	 */
	@Override
	public void onAutoConfigCompleted(boolean arg0, String arg1) {
		LogUtil.info("onAutoConfigCompleted()方法被调用");
	}

	@Override
	public void onAutoConfigError(EmvSwipeController.AutoConfigError arg0) {
		LogUtil.info("onAutoConfigError()方法被调用");
	}

	@Override
	public void onAutoConfigProgressUpdate(double arg0) {
		LogUtil.info("onAutoConfigProgressUpdate()方法被调用");
	}

	@Override
	public void onBatchDataDetected() {
		LogUtil.info("onBatchDataDetected()方法被调用");
	}

	@Override
	public void onBatteryLow(EmvSwipeController.BatteryStatus arg0) {
		LogUtil.info("onBatteryLow()方法被调用");
	}

	@Override
	public void onDeviceHere(boolean arg0) {
		LogUtil.info("onDeviceHere()方法被调用");
	}

	@Override
	public void onNoDeviceDetected() {
		LogUtil.info("onNoDeviceDetected()方法被调用");
	}

	@Override
	public void onPowerDown() {
		LogUtil.info("onPowerDown()方法被调用");
	}

	/**
	 * The EMV, CAPK, APDU, NFC, ICC, terminal-setting and reversal callbacks down to the end of
	 * the class only log.
	 */
	@Override
	public void onRequestAdviceProcess(String arg0) {
		LogUtil.info("onRequestAdviceProcess()方法被调用");
	}

	@Override
	public void onRequestCheckServerConnectivity() {
		LogUtil.info("onRequestCheckServerConnectivity()方法被调用");
	}

	@Override
	public void onRequestClearDisplay() {
		LogUtil.info("onRequestClearDisplay()方法被调用");
	}

	@Override
	public void onRequestFinalConfirm() {
		LogUtil.info("onRequestFinalConfirm()方法被调用");
	}

	@Override
	public void onRequestReferProcess(String arg0) {
		LogUtil.info("onRequestReferProcess()方法被调用");
	}

	@Override
	public void onRequestSelectApplication(ArrayList<String> arg0) {
		LogUtil.info("onRequestSelectApplication()方法被调用");
	}

	@Override
	public void onRequestTerminalTime() {
		LogUtil.info("onRequestTerminalTime()方法被调用");
	}

	@Override
	public void onRequestVerifyID(String arg0) {
		LogUtil.info("onRequestVerifyID()方法被调用");
	}

	@Override
	public void onReturnApduResult(boolean arg0, String arg1, int arg2) {
		LogUtil.info("onReturnApduResult()方法被调用");
	}

	@Override
	public void onReturnApduResultWithPkcs7Padding(boolean arg0, String arg1) {
		LogUtil.info("onReturnApduResultWithPkcs7Padding()方法被调用");
	}

	@Override
	public void onReturnCAPKDetail(CAPK arg0) {
		LogUtil.info("onReturnCAPKDetail()方法被调用");
	}

	@Override
	public void onReturnCAPKList(List<CAPK> arg0) {
		LogUtil.info("onReturnCAPKList()方法被调用");
	}

	@Override
	public void onReturnCAPKLocation(String arg0) {
		LogUtil.info("onReturnCAPKLocation()方法被调用");
	}

	@Override
	public void onReturnCancelCheckCardResult(boolean arg0) {
		LogUtil.info("onReturnCancelCheckCardResult()方法被调用");
	}

	@Override
	public void onReturnEmvCardBalance(boolean arg0, String arg1) {
		LogUtil.info("onReturnEmvCardBalance()方法被调用");
	}

	@Override
	public void onReturnEmvCardDataResult(boolean arg0, String arg1) {
		LogUtil.info("onReturnEmvCardDataResult()方法被调用");
	}

	@Override
	public void onReturnEmvCardNumber(String arg0) {
		LogUtil.info("onReturnEmvCardNumber()方法被调用");
	}

	@Override
	public void onReturnEmvLoadLog(String[] arg0) {
		LogUtil.info("onReturnEmvLoadLog()方法被调用");
	}

	@Override
	public void onReturnEmvReport(String arg0) {
		LogUtil.info("onReturnEmvReport()方法被调用");
	}

	@Override
	public void onReturnEmvReportList(
			Hashtable<String, String> arg0) {
		LogUtil.info("onReturnEmvReportList()方法被调用");
	}

	@Override
	public void onReturnEmvTransactionLog(String[] arg0) {
		LogUtil.info("onReturnEmvTransactionLog()方法被调用");
	}

	@Override
	public void onReturnEncryptDataResult(boolean arg0,
			Hashtable<String, String> arg1) {
		LogUtil.info("onReturnEncryptDataResult()方法被调用");
	}

	@Override
	public void onReturnEncryptPinResult(
			Hashtable<String, String> arg0) {
		LogUtil.info("onReturnEncryptPinResult()方法被调用");
	}

	@Override
	public void onReturnKsn(Hashtable<String, String> arg0) {
		LogUtil.info("onReturnKsn()方法被调用");
	}

	@Override
	public void onReturnNfcDataResult(EmvSwipeController.NfcDataExchangeStatus arg0, String arg1,
			int arg2) {
		LogUtil.info("onReturnNfcDataResult()方法被调用");
	}

	@Override
	public void onReturnPowerOffIccResult(boolean arg0) {
		LogUtil.info("onReturnPowerOffIccResult()方法被调用");
	}

	@Override
	public void onReturnPowerOffNfcResult(boolean arg0) {
		LogUtil.info("onReturnPowerOffNfcResult()方法被调用");
	}

	@Override
	public void onReturnPowerOnIccResult(boolean arg0, String arg1,
			String arg2, int arg3) {
		LogUtil.info("onReturnPowerOnIccResult()方法被调用");
	}

	@Override
	public void onReturnPowerOnNfcResult(boolean arg0, String arg1, int arg2) {
		LogUtil.info("onReturnPowerOnNfcResult()方法被调用");
	}

	@Override
	public void onReturnReadTerminalSettingResult(EmvSwipeController.TerminalSettingStatus arg0,
			String arg1) {
		LogUtil.info("onReturnReadTerminalSettingResult()方法被调用");
	}

	@Override
	public void onReturnReversalData(String arg0) {
		LogUtil.info("onReturnReversalData()方法被调用");
	}

	@Override
	public void onReturnStartEmvResult(EmvSwipeController.StartEmvResult arg0, String arg1) {
		LogUtil.info("onReturnStartEmvResult()方法被调用");
	}

	@Override
	public void onReturnTransactionLog(String arg0) {
		LogUtil.info("onReturnTransactionLog()方法被调用");
	}

	@Override
	public void onReturnTransactionResult(EmvSwipeController.TransactionResult arg0) {
		LogUtil.info("onReturnTransactionResult()方法被调用");
	}

	@Override
	public void onReturnUpdateCAPKResult(boolean arg0) {
		LogUtil.info("onReturnUpdateCAPKResult()方法被调用");
	}

	@Override
	public void onReturnUpdateTerminalSettingResult(EmvSwipeController.TerminalSettingStatus arg0) {
		LogUtil.info("onReturnUpdateTerminalSettingResult()方法被调用");
	}

	@Override
	public void onReturnViposBatchExchangeApduResult(
			Hashtable<Integer, String> arg0) {
		LogUtil.info("onReturnViposBatchExchangeApduResult()方法被调用");
	}

	@Override
	public void onReturnViposExchangeApduResult(String arg0) {
		LogUtil.info("onReturnViposExchangeApduResult()方法被调用");
	}

	@Override
	public void onReversalDataDetected() {
		LogUtil.info("onReversalDataDetected()方法被调用");
	}

}
