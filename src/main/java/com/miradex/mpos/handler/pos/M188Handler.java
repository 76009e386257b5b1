/*
 * Starts Bluetooth sessions with a WisePad reader and shows its PIN dialog, all on the handler's
 * own thread. setWisepadParam stores the device bean and one of two listeners. validM188Wisepad or
 * swiperM188Wisepad then posts a message that makes validateWisepad or swiperM188 create the
 * controller with that listener. That method then calls startBTv2 on the device found by its MAC
 * address. inputPassword posts INPUT_PASS_M188 so that the PIN dialog is built here.
 */
package com.miradex.mpos.handler.pos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.bbpos.wisepad.WisePadController;
import com.miradex.mpos.bean.BlueToothBean;
import com.miradex.mpos.comm.bluetooth.impl.M188Discovery;
import com.miradex.mpos.comm.swiper.impl.M188SwiperCard;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.handler.common.PosHandler;
import com.miradex.mpos.util.UIUtil;

/**
 * M188蓝牙设备的处理消息
 * 
 */
public class M188Handler extends PosHandler {

	/** wispad有效 */
	public static final int WISEPAD_VALID = 100015;

	/** 使用Wispad执行刷卡 */
	public static final int SWIPER_M188 = 100016;
	
	
	/** 输入密码 */
	public static final int INPUT_PASS_M188 = 18;
	
	/**
	 * validateWisepad and swiperM188 replace this with WisePadController.getInstance, so the
	 * controller passed to setWisepadParam is not the one they use.
	 */
	private WisePadController controller;

	/**
	 * Listener for validation; only the first setWisepadParam overload sets it.
	 */
	private M188Discovery listener;
	
	/**
	 * Listener for swiping; only the second setWisepadParam overload sets it.
	 */
	private M188SwiperCard swiperListener;
	
	private BlueToothBean blueTooth;

	public M188Handler(Activity activity) {
		super(activity);
	}
	
	public M188Handler(ProgressDialog newProgressDialog,Activity activity) {
		super(newProgressDialog,activity);
	}
	
	public void setWisepadParam(WisePadController controller,M188Discovery listener, BlueToothBean blueTooth){
		this.controller = controller;
		this.listener = listener;
		this.blueTooth = blueTooth;
	}
	
	public void setWisepadParam(WisePadController controller,M188SwiperCard swiperListener, BlueToothBean blueTooth){
		this.controller = controller;
		this.swiperListener = swiperListener;
		this.blueTooth = blueTooth;
	}
	

	/**
	 * WISEPAD_VALID and SWIPER_M188 return without calling super, while INPUT_PASS_M188 shows the
	 * dialog and still passes the message on to PosHandler.
	 */
	public void handleMessage(Message msg) {
		if (msg.what == WISEPAD_VALID) {
			validateWisepad();
			return;
		}
		
		if (msg.what == SWIPER_M188) {
			swiperM188();
			return;
		}		
		
		if (msg.what == INPUT_PASS_M188) {
			M188SwiperCard m188Listener = (M188SwiperCard) msg.obj;
			inputPassword(m188Listener);
		}	
		
		super.handleMessage(msg);
	}

	/**
	 * 验证wisepad设备
	 */
	public void validateWisepad() {
		try {
			// Runs on the handler's thread rather than on a worker; getInstance receives the
			// discovery listener, which is then given the controller.
			controller = WisePadController.getInstance(activity, listener);
			listener.setController(controller);
			// getDefaultAdapter returns null when the device has no Bluetooth, and getRemoteDevice
			// rejects a malformed MAC address; both failures end in the catch below.
			BluetoothAdapter bAdapt = BluetoothAdapter.getDefaultAdapter();
			BluetoothDevice btDev = bAdapt.getRemoteDevice(blueTooth
					.getMacAddress());
			// An unbonded device is only reported to standard output, and startBTv2 is still
			// attempted.
			if (btDev.getBondState() != BluetoothDevice.BOND_BONDED)
				System.out.println("请先进行配对之后再操作");
			controller.startBTv2(btDev);
		} catch (Exception e) {
			LogUtil.error("获取蓝牙BBPOS的机身号失败", e);
			UIUtil.stopProgressDialog(this);
			UIUtil.showMessage(this, "验证蓝牙设备信息失败");
		}
	}

	/**
	 * 使用m188蓝牙执行刷卡
	 */
	public void swiperM188() {
		try {
			controller = WisePadController.getInstance(activity, swiperListener);
			swiperListener.setController(controller);
			BluetoothAdapter bAdapt = BluetoothAdapter.getDefaultAdapter();
			BluetoothDevice btDev = bAdapt.getRemoteDevice(blueTooth.getMacAddress());
			// The swiper listener keeps the BluetoothDevice as well as the controller.
			swiperListener.setDevice(btDev);
			// 配对
			LogUtil.info("=============================");
			// Bonding is requested before connecting and its boolean result is only printed;
			// startBTv2 is called whether or not bonding starts.
			System.out.println("device.createBond() = " + btDev.createBond());
			controller.startBTv2(btDev);

			System.out.println("启动完成");
		} catch (Exception e) {
			LogUtil.error("获取BBPOS蓝牙POS的机身号失败", e);
			UIUtil.stopProgressDialog(this);
			UIUtil.showMessage(this, "验证蓝牙设备信息失败");
		}
	}

	/**
	 * 输入密码
	 * @param m188Listener
	 */
	private void inputPassword(M188SwiperCard m188Listener) {
		// A masked numeric field limited to six digits; the swiper listener keeps the field and
		// handles both buttons.
		EditText m188Pwd = new EditText(activity);
		// 设置长度
		m188Pwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		// 设置只能输入数字
		m188Pwd.setInputType(InputType.TYPE_CLASS_NUMBER);
		m188Pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
		m188Listener.setPwdObj(m188Pwd);
		AlertDialog.Builder m188PwdBuild = new AlertDialog.Builder(activity);
		m188PwdBuild.setTitle("请持卡人输入密码:");
		m188PwdBuild.setView(m188Pwd);
		m188PwdBuild.setPositiveButton("确定", m188Listener);
		m188PwdBuild.setNegativeButton("取消", m188Listener);
		m188PwdBuild.show();		
	}	
	
	/**
	 * 输入密码
	 * @param handler
	 * @param m188Listener
	 */
	public static void inputPassword(Handler handler,M188SwiperCard m188Listener){
		// A static entry point that lets code off the UI thread request the PIN dialog; the dialog
		// is built when an M188Handler processes INPUT_PASS_M188.
		Message msg = handler.obtainMessage();
		msg.what = INPUT_PASS_M188;
		msg.obj = m188Listener;
		handler.sendMessage(msg);		
	}
	
	/**
	 * 验证wisepad设备
	 */
	public static void validM188Wisepad(Handler handler){
		// Sends WISEPAD_VALID with no payload; the M188Discovery overload of setWisepadParam must
		// already have been called on the receiving handler.
		Message msg = handler.obtainMessage();
		msg.what = WISEPAD_VALID;
		handler.sendMessage(msg);
	}

	/**
	 * 使用m188蓝牙执行刷卡
	 */
	public static void swiperM188Wisepad(Handler handler){
		// Sends SWIPER_M188 with no payload; the M188SwiperCard overload of setWisepadParam must
		// already have been called on the receiving handler.
		Message msg = handler.obtainMessage();
		msg.what = SWIPER_M188;
		handler.sendMessage(msg);
	}	
}
