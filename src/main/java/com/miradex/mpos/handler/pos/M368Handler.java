/*
 * Starts a Bluetooth connection to a WisePad reader in one of two modes, validating the device or
 * swiping a card, chosen by the message code this handler receives; every other code goes to
 * PosHandler. Callers first call the setWisepadParam overload that matches the mode, then post the
 * code through validM368Wisepad or swiperM368Wisepad. Each mode gets a WisePadController bound to
 * its own listener, gives the controller back to that listener, looks up the device by the bean's
 * MAC address and calls startBTv2. Any exception stops the progress dialog and shows an error
 * message.
 */
package com.miradex.mpos.handler.pos;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;

import com.bbpos.wisepad.WisePadController;
import com.miradex.mpos.bean.BlueToothBean;
import com.miradex.mpos.comm.bluetooth.impl.M368Discovery;
import com.miradex.mpos.comm.swiper.impl.M368SwiperCard;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.handler.common.PosHandler;
import com.miradex.mpos.util.UIUtil;

/**
 * 蓝牙M368Handler
 *
 */
public class M368Handler extends PosHandler {

	// wisepad配对
	public static final int WISEPAD_VALID = 15;
	/**
	 * Message code that handleMessage sends to swiperM368.
	 */
	public static final int SWIPER_M368 = 16;
	private M368Discovery listener;
	private M368SwiperCard swiperListener;
	private BlueToothBean blueTooth;
	/**
	 * Both start methods replace this with WisePadController.getInstance, so the controller passed
	 * to setWisepadParam is not the one used to connect.
	 */
	private WisePadController controller;

	public M368Handler(Activity activity) {
		super(activity);
	}

	public M368Handler(ProgressDialog dialog, Activity activity) {
		super(dialog, activity);
	}

	/**
	 * Must run before validateWisepad, which reads listener and blueTooth; it leaves
	 * swiperListener as it was.
	 */
	public void setWisepadParam(WisePadController controller, M368Discovery listener, BlueToothBean blueTooth) {
		this.controller = controller;
		this.listener = listener;
		this.blueTooth = blueTooth;
	}
	/**
	 * Must run before swiperM368, which reads swiperListener and blueTooth; it leaves listener as
	 * it was.
	 */
	public void setWisepadParam(WisePadController controller, M368SwiperCard swiperListener, BlueToothBean blueTooth) {
		this.controller = controller;
		this.swiperListener = swiperListener;
		this.blueTooth = blueTooth;
	}

	@Override
	public void handleMessage(Message msg) {
		// Only the two codes of this class are handled here, and super is skipped for them; any
		// other code goes only to PosHandler.
		if (msg.what == WISEPAD_VALID) {
			validateWisepad();
		} else if (msg.what == SWIPER_M368) {
			swiperM368();
		} else {
			super.handleMessage(msg);
		}
	}

	public void validateWisepad() {
		try {
			// 初始化wisepad
			controller = WisePadController.getInstance(activity, listener);
			listener.setController(controller);
			// 启动蓝牙
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			BluetoothDevice device = adapter.getRemoteDevice(blueTooth.getMacAddress());
			// An unbonded device is never connected; the dialog is closed and the user is asked to
			// pair first, so the screen is not left waiting.
			if (device.getBondState() != BluetoothDevice.BOND_BONDED)
			{
				// 未配对
				UIUtil.stopProgressDialog(this);
				UIUtil.showMessage(this, "首次连接蓝牙设备,请先配对!");
			}
			else
			{
				// 已经配对
				controller.startBTv2(device);

			}
		} catch (Exception e) {
			// Also reached when the adapter or bean is null, or when getRemoteDevice rejects a
			// malformed MAC string with IllegalArgumentException.
			LogUtil.error("获取蓝牙BBPOS的机身号失败", e);
			UIUtil.stopProgressDialog(this);
			UIUtil.showMessage(this, "验证蓝牙设备信息失败");
		}

	}

	public void swiperM368() {
		try {
			// 初始化wisepad
			controller = WisePadController.getInstance(activity, swiperListener);
			swiperListener.setController(controller);
			// 启动蓝牙
			BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
			BluetoothDevice device = adapter.getRemoteDevice(blueTooth.getMacAddress());
			// The swiper listener keeps the device it will work with.
			swiperListener.setDevice(device);
			LogUtil.info("=============================");
			// Unlike validateWisepad, this path does not check the bond state; createBond is
			// called every time and its result is only printed.
			System.out.println("device.createBond() = " + device.createBond());
			controller.startBTv2(device);
			System.out.println("启动完成");
		} catch (Exception e) {
			LogUtil.error("获取BBPOS蓝牙POS的机身号失败", e);
			UIUtil.stopProgressDialog(this);
			UIUtil.showMessage(this, "验证蓝牙设备信息失败");
		}

	}

	/**
	 * sendMessage queues the code, so validateWisepad runs on this handler's thread whichever
	 * thread calls here; swiperM368Wisepad below does the same for swiperM368.
	 */
	public static void validM368Wisepad(Handler handler) {
		Message msg = handler.obtainMessage();
		msg.what = WISEPAD_VALID;
		handler.sendMessage(msg);
	}
	public static void swiperM368Wisepad(Handler handler) {
		Message msg = handler.obtainMessage();
		msg.what = SWIPER_M368;
		handler.sendMessage(msg);
	}

}
