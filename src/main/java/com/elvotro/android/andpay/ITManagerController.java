/*
 * Adapts the shared BLECommandController to the ADriverManagerController interface. The
 * constructor fetches the controller with an inner ITCommunicationListener, which forwards device
 * events to the ADriverListener most recently stored by startUserOperate, stopUserOperate or
 * txnICAuth. Of the interface methods, only openDevice, closeDevice, isConnect, getDeviceInfo,
 * stopUserOperate and txnICAuth call the device controller. loadKey, calculateMac and the loading,
 * display and recording methods return null or do nothing.
 */
package com.elvotro.android.andpay;

import android.content.Context;

import com.elvotro.android.ftf.Util;
import com.elvotro.android.lib.Logger;
import com.elvotro.protol.android.BLECommandController;
import com.elvotro.protol.android.CommandReturn;
import com.elvotro.protol.android.CommunicationListener;

import java.io.File;
import java.util.Set;

import me.andpay.adriver.ADriverListener;
import me.andpay.adriver.ADriverLoadPackageListener;
import me.andpay.adriver.ADriverManagerController;
import me.andpay.adriver.ADriverSetCommonListener;
import me.andpay.adriver.model.ADriverDeviceInfoResult;
import me.andpay.adriver.model.ADriverDeviceParams;
import me.andpay.adriver.model.ADriverICAppParam;
import me.andpay.adriver.model.ADriverICCardDataInfo;
import me.andpay.adriver.model.ADriverICPublicKey;
import me.andpay.adriver.model.ADriverKey;
import me.andpay.adriver.model.ADriverMacResult;
import me.andpay.adriver.model.ADriverOpenDivceResult;
import me.andpay.adriver.model.ADriverResult;
import me.andpay.adriver.model.ADriverSwipeRequest;

public class ITManagerController implements ADriverManagerController{
	Logger logger = Logger.getInstance(ITManagerController.class);
	/**
	 * Created at field initialisation, before the constructor body runs, so it already exists when
	 * it is passed to GetInstance.
	 */
	ITCommunicationListener itCommunicationListener = new ITCommunicationListener();
	BLECommandController itcommm;
	ADriverListener aDriverListener;
	ADriverSetCommonListener aDriverSetCommonListener;
	
	public ITManagerController(Context context ,ADriverSetCommonListener Listener){
		this.aDriverSetCommonListener=Listener;
		itcommm = BLECommandController.GetInstance(context, itCommunicationListener);
	}	
	
	@Override
	public void startUserOperate(ADriverSwipeRequest aDriverSwipeRequest,
			ADriverListener aDriverListener) {		
		// Only stores the listener; nothing is sent to the device and the request is not read.
		this.aDriverListener=aDriverListener;
	}
	
	@Override
	public ADriverResult loadKey(ADriverKey key) {
		return null;
	}
	@Override
	public void stopUserOperate(ADriverListener aDriverListener) {
		this.aDriverListener = aDriverListener;
		// The listener is swapped in before the exit command, so events raised by the exit reach
		// it.
		itcommm.Get_CommExit();
	}

	@Override
	public void txnICAuth(ADriverICCardDataInfo icCardDataInfo, String scriptData,
            ADriverListener aDriverListener) {
		this.aDriverListener=aDriverListener;
		logger.debug("IC回写数据:"+icCardDataInfo.toString());
		CommandReturn CR = new CommandReturn();
		// The script data is sent to the card and a failure goes to the listener; the card data
		// object is used only for logging.
		CR=itcommm.secondIssuanceRe(scriptData, null);
		// Success reports nothing; a failure is reported only when a listener was passed.
		if (CR.Return_Result != 0 && aDriverListener != null)
			aDriverListener.onUserOperateError("IC回写失败[" + CR.Return_Result + "]");
	}
	@Override
	public ADriverOpenDivceResult openDevice(String addressDevice) {
		ADriverOpenDivceResult aDriverOpenDivceResult=new ADriverOpenDivceResult();
		// A nonzero open result gives success false with no KSN.
		if (itcommm.openDevice(addressDevice) == 0){
			CommandReturn commandReturn =itcommm.getKsnI21();
			if (commandReturn.Return_Result == 0){
				// The whole KSN array is converted to hex.
				String ksn = Util.BinToHex(commandReturn.ksn, 0,commandReturn.ksn.length);
				aDriverOpenDivceResult.setSuccess(true);
				aDriverOpenDivceResult.setKsn(ksn);
			}else {
				// A failed KSN read still reports success true, with errorCode set and no KSN, so
				// callers must also check errorCode.
				aDriverOpenDivceResult.setSuccess(true);
				aDriverOpenDivceResult.setErrorCode("获取KSN失败");
			}
		}else {
			aDriverOpenDivceResult.setSuccess(false);
		}
		return aDriverOpenDivceResult;
	}
	@Override
	public void closeDevice() {
		itcommm.closeDevice();
	}
	
	@Override
	public boolean isConnect() {
		return itcommm.isConnected();
	}

	@Override
	public ADriverDeviceInfoResult getDeviceInfo() {
		ADriverDeviceInfoResult aDriverDeviceInfoResult=new ADriverDeviceInfoResult();
		// Its result code is not checked; only the KSN is copied into the result.
		CommandReturn commandReturn =itcommm.getTerminalTypeReNew();
		aDriverDeviceInfoResult.setKsn(Util.BinToHex(commandReturn.ksn,0,commandReturn.ksn.length));
		return aDriverDeviceInfoResult;
	}

	@Override
	public ADriverResult loadIcPublicKey(Set<ADriverICPublicKey> publicKeys, String israndom) {
		for(int i = 0; i < publicKeys.size(); i++){
			
		}
		return null;
	}

	@Override
	public ADriverResult loadIcParam(Set<ADriverICAppParam> appParams, String israndom) {
		return null;
	}

	@Override
	public ADriverResult setDeviceParams(ADriverDeviceParams params) {
		return null;
	}

	@Override
	public void loadAppPackage(File file, String version,
			ADriverLoadPackageListener loadPackageListener) {
	}

	@Override
	public ADriverResult startRecord(String filePath) {
		return null;
	}

	@Override
	public ADriverResult stopRecord() {
		return null;
	}

	@Override
	public ADriverResult showLCD(String showId, String filePath) {
		return null;
	}

	@Override
	public ADriverResult clearScreen() {
		return null;
	}

	@Override
	public ADriverMacResult calculateMac(String wkIdx, String vector) {
		return null;
	}
	/**
	 * Forwards device events to the stored aDriverListener. An event that comes before any
	 * listener has been stored is dropped.
	 */
	class ITCommunicationListener implements CommunicationListener{

		@Override
		public void onError(int err, String errname) {
			// Only errname reaches the listener; the numeric err is dropped.
			if (aDriverListener != null)
				aDriverListener.onUserOperateError(errname);
		}

		@Override
		public void onWaitingcard() {
			// Reported with an empty prompt string.
			if (aDriverListener != null)
				aDriverListener.onWaitingSwipe("");
		}

		@Override
		public void onWaitingPin() {
			// Both arguments are always null here.
			String shortPan = null;
			String operationMode = null;
			if (aDriverListener != null)
				aDriverListener.onWaitInputPassword(shortPan,operationMode);
		}

		/**
		 * Ignored, as are onShowMessage and onTimeout, so a device timeout raises no listener
		 * callback.
		 */
		@Override
		public void onWaitingOper() {
		}

		@Override
		public void onICWaitingOper() {
			if (aDriverListener != null)
				aDriverListener.onICReading();
		}

		@Override
		public void onShowMessage(String message) {			
		}

		@Override
		public void onTimeout() { 
		}

	}
}
