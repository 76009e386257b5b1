/*
 * Confirms an M368 card reader over Bluetooth by reading its serial number and handing it to the
 * shared discovery flow. validate() gives the handler the WisePad controller, this object as
 * listener and the Bluetooth target, and the handler then runs its check. After that the
 * controller drives everything through callbacks: on connect the code asks for device info, trims
 * the returned serial and passes it to found(). Success, failure and controller errors each end in
 * closeDevice(). setController must be called before validate(), because the connect and
 * device-info steps use that field.
 */
package com.miradex.mpos.comm.bluetooth.impl;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.bbpos.wisepad.WisePadController;
import com.miradex.mpos.bean.BlueToothBean;
import com.miradex.mpos.bean.TermBindBean;
import com.miradex.mpos.comm.bluetooth.abs.AbsDiscovery;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.handler.pos.M368Handler;
import com.miradex.mpos.util.UIUtil;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * M368 (BBPOS WisePad) pos机搜索类
 */
public class M368Discovery extends AbsDiscovery
    implements WisePadController.WisePadControllerListener {

  private Activity activity;
  /**
   * The controller whose callbacks arrive here; validate() shares it with the handler, and
   * closeDevice() stops and resets it.
   */
  private WisePadController controller;

  /**
   * Must run before validate(): validate() hands this value to the handler, and onBTv2Connected()
   * calls getDeviceInfo() on it.
   */
  public void setController(WisePadController controller) {
    this.controller = controller;
  }

  /**
   * Builds a discovery without a terminal binding; the second constructor also passes a
   * TermBindBean to the base class.
   */
  public M368Discovery(Activity activity, Handler handler,
      BlueToothBean blueTooth) {
    super(activity, handler, blueTooth);
    this.activity = activity;
  }

  public M368Discovery(Activity activity, Handler handler,
                       BlueToothBean blueTooth, TermBindBean termBind) {
    super(activity, handler, blueTooth,termBind);
    this.activity = activity;
  }

  @Override
  public void validate() throws Exception {

    ((M368Handler) handler).setWisepadParam(controller, this, blueTooth);
    // The handler gets the controller, this listener and the Bluetooth target before this check
    // runs, so the check works on them. The cast above throws ClassCastException if the base-class
    // handler is not an M368Handler, and that exception leaves validate() as declared.
    M368Handler.validM368Wisepad(handler);

  }
  /**
   * @param device 已连接的设备
   */
  @Override
  public void onBTv2Connected(BluetoothDevice device) {

    // Connecting only asks for device info. The serial number, the call to found() and the closing
    // of the link all happen later, in onReturnDeviceInfo().
    UIUtil.showProgressText(handler, "连接成功,获取设备机身号...");
    LogUtil.info("BBPOS已经连接,开始获取设备信息");
    // 获取设备信息,结果由 onReturnDeviceInfo 返回
    controller.getDeviceInfo();
  }

  @Override
  public void onReturnDeviceInfo(Hashtable<String, String> data) {
    try {
      // Stays empty when the map has no csn key, so found() then receives an empty serial rather
      // than null.
      String serialno = "";
      // 获取设备信息, 机身号最多取前14位
      if (data.containsKey("csn")) {
        serialno = data.get("csn");
        // Example: a 16-character csn keeps characters 0 to 13, while a csn of 14 characters or
        // fewer is passed unchanged.
        if (serialno.length() > 14) {
          serialno = serialno.substring(0, 14);
        }
      }
      UIUtil.showProgressText(handler,
          "获取成功,设备机身号[" + serialno + "]");
      LogUtil.info("获取设备信息成功,机身号["+ serialno +"]");

      // found() is the base-class step that takes the serial. An exception from it, or from a null
      // data map, lands in the catch below instead of reaching the controller.
      found(serialno);
    } catch (Exception e) {
      // 获取失败
      UIUtil.stopProgressDialog(handler);
      // Shows the exception message to the user; an exception without a message shows the text
      // "null" after the prefix.
      UIUtil.showMessage(handler, "获取失败," + e.getMessage());
    } finally {
      // closeDevice() is attempted on both the success and the failure path, so a finished info
      // read leaves no Bluetooth link open while the device is still present.
      closeDevice();
    }
  }

  @Override
  public void onBTv2Disconnected() {
     // Only stops the progress dialog. No message is shown here and closeDevice() is not called.
     LogUtil.info("设备连接被断开");
     UIUtil.stopProgressDialog(handler);
  }

  @Override
  public void onError(WisePadController.Error errorState, String message) {
    // The error name and the controller's message go to the log; only the name reaches the user
    // text below.
    LogUtil.info("失败原因:"+errorState.name());
    LogUtil.info("错误信息:"+message);
    UIUtil.stopProgressDialog(handler);
    UIUtil.showMessage(handler, "获取失败," + errorState.name());
    // An error ends the discovery attempt, so the link is released the same way as after a
    // device-info reply.
    closeDevice();
  }

  private void closeDevice() {
    // Skipped when setController was never called or the device is no longer present. Because of
    // this check, the success, catch and error paths can all call it without testing first.
    if(controller!=null&&controller.isDevicePresent()){
      LogUtil.info("关闭设备连接");
      // Bluetooth is stopped before the controller is reset.
      controller.stopBTv2();
      controller.resetWisePadController();
    }
  }

  /**
   * From here to the end, each callback only logs its own name. None of them changes state, stops
   * the progress dialog or calls closeDevice(), so a device event other than connect, disconnect,
   * device info or error has no effect on discovery.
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
  public void onBTv2DeviceListRefresh(List<BluetoothDevice> deviceList) {
    LogUtil.info("方法onBTv2DeviceListRefresh()被调用");
  }

  @Override
  public void onBTv2DeviceNotFound() {
    // Not finding a device is only logged here; the progress dialog is left as it is.
    LogUtil.info("方法onBTv2DeviceNotFound()被调用");
  }

  @Override
  public void onBTv2ScanStopped() {
    LogUtil.info("方法onBTv2ScanStopped()被调用");
  }

  @Override
  public void onBTv2ScanTimeout() {
    // A scan timeout is likewise only logged; no message is shown and nothing is retried.
    LogUtil.info("方法onBTv2ScanTimeout()被调用");
  }

  @Override
  public void onBTv4Connected() {
    LogUtil.info("方法onBTv4Connected()被调用");
  }

  @Override
  public void onBTv4DeviceListRefresh(List<BluetoothDevice> deviceList) {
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

  @Override
  public void onBatteryLow(WisePadController.BatteryStatus batteryStatus) {
    LogUtil.info("方法onBatteryLow()被调用");
  }

  @Override
  public void onDevicePlugged() {
    // Plug events are logged but never call closeDevice().
    LogUtil.info("方法onDevicePlugged()被调用");
  }

  @Override
  public void onDeviceUnplugged() {
    LogUtil.info("方法onDeviceUnplugged()被调用");
  }

  @Override
  public void onPrintDataCancelled() {
    LogUtil.info("方法onPrintDataCancelled()被调用");
  }

  @Override
  public void onPrintDataEnd() {
    LogUtil.info("方法onPrintDataEnd()被调用");
  }

  @Override
  public void onRequestAdviceProcess(String field55) {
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
  public void onRequestDisplayText(WisePadController.DisplayText displayText) {
    LogUtil.info("方法onRequestDisplayText()被调用");
  }

  @Override
  public void onRequestFinalConfirm() {
    LogUtil.info("方法onRequestFinalConfirm()被调用");
  }

  @Override
  public void onRequestInsertCard() {
    LogUtil.info("方法onRequestInsertCard()被调用");
  }

  @Override
  public void onRequestOnlineProcess(String data) {
    LogUtil.info("方法onRequestOnlineProcess()被调用");
  }

  @Override
  public void onRequestPinEntry(WisePadController.PinEntrySource pinEntrySource) {
    LogUtil.info("方法onRequestPinEntry()被调用");
  }

  @Override
  public void onRequestPrintData(int h, boolean isUnicode) {
    LogUtil.info("方法onRequestPrintData()被调用");
  }

  @Override
  public void onRequestReferProcess(String field55) {
    LogUtil.info("方法onRequestReferProcess()被调用");
  }

  @Override
  public void onRequestSelectApplication(ArrayList<String> applicationList) {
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
  public void onRequestVerifyID(String amount) {
    LogUtil.info("方法onRequestVerifyID()被调用");
  }

  @Override
  public void onReturnAmount(Hashtable<String, String> stringHashtable) {
    LogUtil.info("方法onReturnAmount()被调用");
  }

  @Override
  public void onReturnAmountConfirmResult(boolean isSuccess) {
    LogUtil.info("方法onReturnAmountConfirmResult()被调用");
  }

  @Override
  public void onReturnApduResult(boolean isSuccess, String hexResponse, int hexResponseLen) {
    LogUtil.info("方法onReturnApduResult()被调用");
  }

  @Override
  public void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String hexResponse) {
    LogUtil.info("方法onReturnApduResultWithPkcs7Padding()被调用");
  }

  @Override
  public void onReturnBatchData(String tlv) {
    LogUtil.info("方法onReturnBatchData()被调用");
  }

  @Override
  public void onReturnCancelCheckCardResult(boolean isSuccess) {
    LogUtil.info("方法onReturnCancelCheckCardResult()被调用");
  }

  /**
   * Card-check results are only logged; this class starts no card read.
   */
  @Override
  public void onReturnCheckCardResult(WisePadController.CheckCardResult result,
                                      Hashtable<String, String> decodeData) {
    LogUtil.info("方法onReturnCheckCardResult()被调用");
  }

  @Override
  public void onReturnDisableInputAmountResult(boolean isSuccess) {
    LogUtil.info("方法onReturnDisableInputAmountResult()被调用");
  }

  @Override
  public void onReturnEmvCardBalance(boolean isSuccess, String result) {
    LogUtil.info("方法onReturnEmvCardBalance()被调用");
  }

  @Override
  public void onReturnEmvCardDataResult(boolean isSuccess, String cardData) {
    LogUtil.info("方法onReturnEmvCardDataResult()被调用");
  }

  @Override
  public void onReturnEmvCardNumber(String result) {
    LogUtil.info("方法onReturnEmvCardNumber()被调用");
  }

  @Override
  public void onReturnEmvLoadLog(String[] result) {
    LogUtil.info("方法onReturnEmvLoadLog()被调用");
  }

  @Override
  public void onReturnEmvTransactionLog(String[] result) {
    LogUtil.info("方法onReturnEmvTransactionLog()被调用");
  }

  @Override
  public void onReturnEnableInputAmountResult(boolean isSuccess) {
    LogUtil.info("方法onReturnEnableInputAmountResult()被调用");
  }

  @Override
  public void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> result) {
    LogUtil.info("方法onReturnEncryptDataResult()被调用");
  }

  @Override
  public void onReturnEncryptPinResult(Hashtable<String, String> result) {
    LogUtil.info("方法onReturnEncryptPinResult()被调用");
  }

  @Override
  public void onReturnInjectSessionKeyResult(boolean isSuccess) {
    LogUtil.info("方法onReturnInjectSessionKeyResult()被调用");
  }

  @Override
  public void onReturnMagStripeCardNumber(WisePadController.CheckCardResult result, String cardNumber) {
    LogUtil.info("方法onReturnMagStripeCardNumber()被调用");
  }

  @Override
  public void onReturnPhoneNumber(WisePadController.PhoneEntryResult result, String phoneNumber) {
    LogUtil.info("方法onReturnPhoneNumber()被调用");
  }

  @Override
  public void onReturnPinEntryResult(WisePadController.PinEntryResult result, Hashtable<String, String> data) {
    LogUtil.info("方法onReturnPinEntryResult()被调用");
  }

  @Override
  public void onReturnPowerOffIccResult(boolean isSuccess) {
    LogUtil.info("方法onReturnPowerOffIccResult()被调用");
  }

  @Override
  public void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLen) {
    LogUtil.info("方法onReturnPowerOnIccResult()被调用");
  }

  @Override
  public void onReturnPrintResult(WisePadController.PrintResult result) {
    LogUtil.info("方法onReturnPrintResult()被调用");
   }

  @Override
  public void onReturnReadTerminalSettingResult(WisePadController.TerminalSettingStatus status, String result) {
    LogUtil.info("方法onReturnReadTerminalSettingResult()被调用");
  }

  @Override
  public void onReturnReversalData(String tlv) {
    LogUtil.info("方法onReturnReversalData()被调用");
  }

  @Override
  public void onReturnStartEmvResult(WisePadController.StartEmvResult result, String ksn) {
    LogUtil.info("方法onReturnStartEmvResult()被调用");
  }

  @Override
  public void onReturnTransactionLog(String tlv) {
    LogUtil.info("方法onReturnTransactionLog()被调用");
  }

  /**
   * This overload and the next one, which also takes decoded data, write the same text, so the log
   * cannot tell which one fired.
   */
  @Override
  public void onReturnTransactionResult(WisePadController.TransactionResult result) {
    LogUtil.info("方法onReturnTransactionResult()被调用");
  }

  @Override
  public void onReturnTransactionResult(WisePadController.TransactionResult transactionResult,
                                        Hashtable<String, String> decodeData) {
    LogUtil.info("方法onReturnTransactionResult()被调用");
  }

  @Override
  public void onReturnUpdateTerminalSettingResult(WisePadController.TerminalSettingStatus status) {
    LogUtil.info("方法onReturnUpdateTerminalSettingResult()被调用");
  }

  @Override
  public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> apduResultList) {
    LogUtil.info("方法onReturnViposBatchExchangeApduResult()被调用");
  }

  @Override
  public void onReturnViposExchangeApduResult(String response) {
    LogUtil.info("方法onReturnViposExchangeApduResult()被调用");
   }

  /**
   * Card-wait prompts are only logged; discovery never asks for a card.
   */
  @Override
  public void onWaitingForCard(WisePadController.CheckCardMode checkCardMode) {
    LogUtil.info("方法onWaitingForCard()被调用");
  }

  @Override
  public void onWaitingReprintOrPrintNext() {
    LogUtil.info("方法onWaitingReprintOrPrintNext()被调用");
  }
}
