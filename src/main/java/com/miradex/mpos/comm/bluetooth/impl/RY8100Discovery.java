/*
 * Reads the serial number of a Bluetooth LE RY8100 reader during terminal binding. validate()
 * builds a BLEDeviceInfo from the bean's MAC address and name and opens a BLEController with this
 * object as listener. On onConnected the terminal info is read, checked and cut to 13 characters,
 * then passed to the inherited found. onConnected always closes the device, and so does onError.
 * Every failure stops the progress dialog and shows a message.
 */
package com.miradex.mpos.comm.bluetooth.impl;

import android.app.Activity;
import android.os.Handler;

import com.dorridex.device.sdk.ble.BLEController;
import com.dorridex.device.sdk.ble.BLEDeviceInfo;
import com.dorridex.device.sdk.ble.BLEStatusListeners;
import com.dorridex.device.sdk.protocol.TerminalInfo;
import com.dorridex.device.sdk.tool.errCode;
import com.miradex.mpos.bean.BlueToothBean;
import com.miradex.mpos.bean.TermBindBean;
import com.miradex.mpos.comm.bluetooth.abs.AbsDiscovery;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.util.UIUtil;

/**
 * 发现设备
 */
public class RY8100Discovery extends AbsDiscovery implements BLEStatusListeners {
	/**
	 * Needed to build the BLEController in validate.
	 */
	private Activity activity;
	/**
	 * Null until validate runs; each validate call replaces it with a new controller.
	 */
	private BLEController mBleController;

	public RY8100Discovery(Activity activity, Handler handler, BlueToothBean blueTooth) {
		super(activity, handler, blueTooth);
		this.activity = activity;		
	}
	
	public RY8100Discovery(Activity activity, Handler handler, BlueToothBean blueTooth, TermBindBean termBind) {
		super(activity, handler, blueTooth, termBind);
		this.activity = activity;		
	}
	
	/**
	 * 打开蓝牙读卡器，连接成功后在onConnected中获取机身号
	 */
	@Override
	public void validate() throws Exception {
		// A false return from openDevice is turned into an exception, so both kinds of failure are
		// logged and shown through the same catch block.
		try{
			BLEDeviceInfo deviceInfo = new BLEDeviceInfo();
			deviceInfo.sAddrMac = blueTooth.getMacAddress();
			deviceInfo.sName    = blueTooth.getTermName();
			// Registers this object as the status listener, so connection results arrive through
			// onConnected and onError.
			mBleController = new BLEController(activity,RY8100Discovery.this);
			boolean flag = mBleController.openDevice(deviceInfo); //打开指定读卡器设备
			if(!flag) {
				throw new Exception("连接读卡器失败!");
			}
		}catch (Exception e) {
			LogUtil.error("获取机身号失败",e);
			UIUtil.stopProgressDialog(handler);
			UIUtil.showMessage(handler, "验证蓝牙设备信息失败");
		}
		
		
	}

	/**
	 * 等待刷卡
	 */
	@Override
	public void onWaitingcard() {
		// This and the other prompt callbacks (PIN, processing, timeout, message, IC card) only
		// log.
		LogUtil.info("onWaitingcard方法被调用");	
		LogUtil.info("请使用卡");
	}

	/**
	 * 等待输入密码
	 */
	@Override
	public void onWaitingPin() {
		LogUtil.info("onWaitingPin方法被调用");
		LogUtil.info("请密码输入");
				
	}

	/**
	 * 等待处理
	 */
	@Override
	public void onWaitingOper() {
		LogUtil.info("onWaitingOper方法被调用");
		LogUtil.info("数据处理中...");
				
	}

	@Override
	public void onTimeout() {
		LogUtil.info("onTimeout方法被调用");
		LogUtil.info("超时");
	}
	
	/**
	 * 参数 message 消息内容
	 */

	@Override
	public void onShowMessage(String message) {
		LogUtil.info("onShowMessage方法被调用");
		LogUtil.info(message);		
	}

	/**
	 * IC卡处理提示
	 */
	@Override
	public void onICWaitingOper() {
		LogUtil.info("onICWaitingOper方法被调用");
		LogUtil.info("IC卡处理中");
		
	}


	@Override
	public void onError(errCode.ErrorCode error) {
		LogUtil.info("onError方法被调用");		
		UIUtil.stopProgressDialog(handler);
		// Shows the error text followed by its code in brackets, then closes the device.
		UIUtil.showMessage(handler, "获取机身号失败,"+error.sStr+"["+error.iCodeno+"]");
		mBleController.closeDevice();
	}

	@Override
	public void onConnected() {
		try{
			LogUtil.info("onConnected方法被调用");	
			
			UIUtil.showProgressText(handler, "连接成功,获取设备机身号...");
			LogUtil.info("BBPOS已经连接,开始获取设备信息");
			TerminalInfo info = mBleController.geTerminalInfo();
			if(info == null) {
				UIUtil.stopProgressDialog(handler);
				UIUtil.showMessage(handler, "获取机身号失败");
			} else {
				// A non-success result stops the flow here; the finally block still closes the
				// device after this return.
				if(!info.eResult.equals(errCode.eRet_success)){
					UIUtil.stopProgressDialog(handler);
					UIUtil.showMessage(handler, "获取机身号失败," + info.eResult.sStr);
					return;
				}
				
				String serialno = info.sSerialNo;
				if(serialno == null){
					UIUtil.stopProgressDialog(handler);
					UIUtil.showMessage(handler, "获取到的机身号为空");
					return;
				}
				//机身号只取前13位
				if(serialno.length()>=13){
					serialno = serialno.substring(0, 13);
				}
				UIUtil.showProgressText(handler, "获取成功,设备机身号["+serialno+"]");
				LogUtil.info("获取设备信息成功,机身号[" + serialno + "]");
				found(serialno);
			}
		}catch(Exception e){
			UIUtil.stopProgressDialog(handler);
			UIUtil.showMessage(handler, "获取失败," + e.getMessage());
		}finally{
			//用完后关闭连接
			mBleController.closeDevice();
		}
	}

	/**
	 * Only logs; the device has already been closed in onConnected or onError.
	 */
	@Override
	public void disConnected() {
		LogUtil.info("disConnected方法被调用");
		LogUtil.info("设备已断开");		
	}


}
