/*
 * Checks a Newland Bluetooth reader at a given MAC address and reports its serial number. Each
 * constructor creates Bluetooth parameters from the MAC address, takes the shared device manager,
 * and initialises it with the ME3x driver, registering this object as the connection-close
 * listener. A later validate() call connects, reads the device info, trims the CSN into a serial
 * number and passes it to found(). It then disconnects in its finally block if the reader is still
 * connected.
 */
package com.miradex.mpos.comm.bluetooth.impl;

import android.app.Activity;
import android.os.Handler;

import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;
import com.miradex.mpos.bean.BlueToothBean;
import com.miradex.mpos.bean.TermBindBean;
import com.miradex.mpos.comm.bluetooth.abs.AbsDiscovery;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.util.UIUtil;

public class Me15Discovery extends AbsDiscovery implements DeviceEventListener<ConnectionCloseEvent> {
	protected DeviceManager deviceManager;
	private Activity activity;

	/**
	 * The activity is stored before loadLibrary because init receives this.activity; a driver
	 * failure is only logged and shown, so the object is still constructed.
	 */
	public Me15Discovery(Activity activity, Handler handler, BlueToothBean blueToothBean) {
		super(activity, handler, blueToothBean);
		DeviceConnParams params = new BlueToothV100ConnParams(blueToothBean.getMacAddress());// 定义好链接参数
		this.deviceManager = ConnUtils.getDeviceManager(); // 获取设备管理器
		this.activity = activity;
		this.loadLibrary("com.newland.me.ME3xDriver", params);
	}
	public Me15Discovery(Activity activity, Handler handler, BlueToothBean blueToothBean,TermBindBean termBindBean) {
		super(activity, handler, blueToothBean,termBindBean);
		DeviceConnParams params = new BlueToothV100ConnParams(blueToothBean.getMacAddress());// 定义好链接参数
		this.deviceManager = ConnUtils.getDeviceManager(); // 获取设备管理器
		this.activity = activity;
		this.loadLibrary("com.newland.me.ME3xDriver", params);
	}

	/**
	 * Initialises the device manager with the named driver class and this listener, and treats a
	 * state still at NOT_INIT as failure. Every failure is caught, logged and shown as progress
	 * text rather than thrown, so the caller gets no signal of it here.
	 */
	protected void loadLibrary(String libraryName, DeviceConnParams params) {
		try {
			LogUtil.info("开始装载设备驱动包...");
			this.deviceManager.init(this.activity, libraryName, params, this);
			if (DeviceManager.DeviceConnState.NOT_INIT.compareTo(this.deviceManager.getDeviceConnState()) == 0) {
				throw new Exception("设备驱动包装载失败["+ this.deviceManager.getDeviceConnState() + "]");
			}
			LogUtil.info("设备驱动包装载成功");
		} catch (Exception e) {
			LogUtil.error("装载新大陆ME30的驱动包失败", e);
			UIUtil.showProgressText(this.handler, "装载新大陆ME30的驱动包失败");
		}
	}

	@Override
	public Handler getUIHandler() {
		return null;
	}

	@Override
	public void onEvent(ConnectionCloseEvent event, Handler handler) {
		if (event.isFailed()) {
			System.err.println("非客户主动调用Device.destory(),异常断开！"+ event.getException().getMessage());
		} else {
			LogUtil.info("用户主动关闭连接,相关通知处理");
		}
	}

	/**
	 * Returns at once when already connected, so repeat calls do not reconnect; after connect()
	 * the state is read again and anything but CONNECTED becomes an exception that validate()
	 * handles.
	 */
	private void connectDevice() throws Exception {
		if (this.deviceManager.getDeviceConnState().compareTo(DeviceManager.DeviceConnState.CONNECTED) == 0) {
			LogUtil.info("设备已连接,无需重复连接");
			return;
		}
		LogUtil.info("开始连接读卡器...");
		UIUtil.showProgressText(this.handler, "开始连接蓝牙设备...");
		this.deviceManager.connect();
		if (this.deviceManager.getDeviceConnState().compareTo(DeviceManager.DeviceConnState.CONNECTED) != 0) {
			throw new Exception("状态[" + this.deviceManager.getDeviceConnState() + "]异常");
		}
		LogUtil.info("设备连接成功");
	}

	private String getSerialno() throws Exception {
		LogUtil.info("获取设备信息...");
		UIUtil.showProgressText(this.handler, "连接成功,获取设备机身号...");
		Device device = this.deviceManager.getDevice();
		if (device == null) {
			throw new Exception("获取设备失败!");
		}
		DeviceInfo deviceInfo = device.getDeviceInfo();
		if (deviceInfo == null) {
			throw new Exception("获取设备信息失败!");
		}
		LogUtil.info("获取设备信息成功:\r\n" + deviceInfo);
		// 去掉前4位,取第5-19位作为机身号
		String serialNumber=deviceInfo.getCSN();
		// The length guard keeps substring in range: a 24-character CSN yields characters at
		// indexes 4 to 18, 15 in all, while a CSN shorter than 19 is returned whole.
		if(serialNumber.length()>=19){
			serialNumber=serialNumber.substring(4,19);
		}
		UIUtil.showProgressText(this.handler, "获取成功,设备机身号[" + serialNumber+ "]");
		return serialNumber;
	}

	@Override
	public void validate() throws Exception {
		try {
			this.connectDevice();
			this.found(this.getSerialno());
		} catch (Exception e) {
			LogUtil.error("获取新大陆蓝牙POS的机身号失败", e);
			UIUtil.stopProgressDialog(this.handler);
			UIUtil.showMessage(this.handler, "验证蓝牙设备信息失败");
		} finally {
			// Runs after success and failure alike so the reader is not left connected once the
			// check ends.
			this.disconnectDevice();
		}
	}

	/**
	 * Calls disconnect only in the CONNECTED state, so after a failed connect nothing is sent.
	 */
	private void disconnectDevice() {
		if (this.deviceManager.getDeviceConnState().compareTo(DeviceManager.DeviceConnState.CONNECTED) == 0) {
			LogUtil.info("断开设备连接");
			this.deviceManager.disconnect();
		}
	}
}
