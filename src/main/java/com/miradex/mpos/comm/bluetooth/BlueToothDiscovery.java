/*
 * Collects the Bluetooth devices found during a discovery scan and, after a fixed wait, offers
 * them in a selection dialog. As a BroadcastReceiver it records each found device's name, or its
 * MAC when unnamed, in a set and in a name-to-MAC map. run, which blocks for five seconds, then
 * cancels discovery, closes the progress dialog, unregisters this receiver and builds the choice
 * list. The receiver therefore has to be registered before run reaches that point. Which
 * constructor was used decides whether the selection action receives the bind bean or the serial
 * number.
 */
package com.miradex.mpos.comm.bluetooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.miradex.mpos.bean.TermBindBean;
import com.miradex.mpos.comm.bluetooth.action.BlueToothSelectAction;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.handler.common.PosHandler;
import com.miradex.mpos.util.UIUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 蓝牙搜索设备
 */
public class BlueToothDiscovery extends BroadcastReceiver implements Runnable {

	private Activity activity;

	private Handler handler;

	private BluetoothAdapter adapter;

	private String termType;

	private TermBindBean termBind;

	/**
	 * The first constructor leaves serialno null and the second leaves termBind null; run picks
	 * the selection action by testing termBind.
	 */
	private String serialno;

	/** 搜索硬件列表 **/
	private Set<String> devices = new HashSet<String>();

	/** 设备对应MAC **/
	private Map<String, String> deviceMap = new HashMap<String, String>();

	String strPsw = "0";

	public BlueToothDiscovery(Activity activity, Handler handler, BluetoothAdapter adapter, String termType, TermBindBean termBind) {
		this.activity = activity;
		this.handler = handler;
		this.adapter = adapter;
		this.termType = termType;
		this.termBind = termBind;
	}

	public BlueToothDiscovery(Activity activity, Handler handler, BluetoothAdapter adapter, String termType, String serialno) {
		this.activity = activity;
		this.handler = handler;
		this.adapter = adapter;
		this.termType = termType;
		this.serialno = serialno;
	}

	/**
	 * 搜索时间到了 设备的显示等动作结束
	 */
	@Override
	public void run() {
		try {
			// Blocks the calling thread for five seconds, so run must not execute on the UI
			// thread; found devices keep arriving through onReceive during the wait.
			Thread.sleep(5000L);
			LogUtil.info("5秒搜索时间已到,将停止蓝牙搜索");

			adapter.cancelDiscovery();
			UIUtil.stopProgressDialog(handler);
			// After this no further broadcasts are delivered here, so devices stops growing while
			// it is copied below.
			activity.unregisterReceiver(this);

			if (devices.size() != 0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("请选择对应的蓝牙设备:");
				// The set is copied in iteration order, which HashSet leaves unspecified, so the
				// list can differ from discovery order; the same array goes to setItems and to the
				// action, so both see identical order.
				String[] array = new String[devices.size()];
				Iterator<String> iterator = devices.iterator();
				int i = 0;
				while (iterator.hasNext()) {
					String device = iterator.next();
					array[i] = device;
					i++;
				}
				if (termBind == null) {
					builder.setItems(array, new BlueToothSelectAction(activity, handler, this.termType, this.serialno, array, deviceMap));
				} else {
					builder.setItems(array, new BlueToothSelectAction(activity, handler, this.termType, this.termBind, array, deviceMap));
				}
				PosHandler.displayResultAfterSearch(handler, builder);
			} else {
				UIUtil.showMessage(this.handler, "搜索不到蓝牙设备");
			}
		} catch (Exception e) {
			LogUtil.error("停止蓝牙搜索出现异常", e);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// 配对蓝牙
		if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
			try {
				LogUtil.info("蓝牙设备进行自动配对(B)");
			} catch (Exception e) {
				LogUtil.error("自动配对失败", e);
			}
		}
		// 搜索到蓝牙
		else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
			BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
			String deviceName = device.getName();
			String deviceMAC = device.getAddress();
			// 如果蓝牙设备为空[即不知道名称],则显示MAC
			deviceName = null == deviceName ? deviceMAC : deviceName;
			UIUtil.showProgressText(handler, "搜索到设备:" + deviceName);
			LogUtil.info("搜索到设备:", deviceName, "[", deviceMAC, "]");
			devices.add(deviceName);
			deviceMap.put(deviceName, deviceMAC);
		} else {
			// Any other broadcast action is only logged.
			LogUtil.error("未处理的类型[" + action + "]");
		}
	}

}
