/*
 * Base for card readers driven through the DeviceManager obtained from ConnUtils. A subclass calls
 * loadLibrary to get and initialise the manager, connect before reading, and disconnect when done.
 * The class registers itself as the connection-event listener, where it logs whether a close
 * failed or was user-initiated. It is also the EMV controller listener, where fallback and errors
 * end the transaction through transResult with codes X1 and X2. Static constants supply the shared
 * timeout, card read rule, track read modes and EMV tag list.
 */
package com.miradex.mpos.comm.swiper.abs;

import android.app.Activity;
import android.os.Handler;

import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.me.DeviceManager.DeviceConnState;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CardRule;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.util.UIUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class AbsNewLandSwiperCard extends AbsSwiperCard implements EmvControllerListener,DeviceEventListener<ConnectionCloseEvent> {

	/**
	 * 设备的设备句柄
	 */
	protected DeviceManager deviceManager;

	/**
	 * 设置超时时间30S（连接设备、等待刷卡时间）
	 */
	protected static final long TIMEOUT =  30 * 1000L;

	/**
	 * TIMEOUT is counted in this unit, so together they mean 30,000 ms, which is 30 seconds.
	 */
	protected static final TimeUnit TIME_UNIT =  TimeUnit.MILLISECONDS;


	protected static final CardRule READ_RULER = CardRule.UN_ALLOW_LOWER;

	/**
	 * Swipes request only the second and third tracks.
	 */
	protected static final SwiperReadModel[] READ_MODEL = new SwiperReadModel[] { SwiperReadModel.READ_SECOND_TRACK, SwiperReadModel.READ_THIRD_TRACK };

	/**
	 * 内置标签,包含IC卡国际组织标签和厂商标签
	 */
	protected static List<Integer> TAG = new ArrayList<Integer>();

	static {
		// The list is static and mutable, so every instance shares the same entries, which are
		// added once when the class loads.
		TAG.add(0x9F26);
		TAG.add(0x9F27);
		TAG.add(0x9F10);
		TAG.add(0x9F37);
		TAG.add(0x9F36);
		TAG.add(0x95);
		TAG.add(0x9A);
		TAG.add(0x9C);
		TAG.add(0x9F02);
		TAG.add(0x5F2A);
		TAG.add(0x82);
		TAG.add(0x9F1A);
		TAG.add(0x9F03);
		TAG.add(0x9F33);
		TAG.add(0x9F74);
		TAG.add(0x9F34);
		TAG.add(0x9F35);
		TAG.add(0x9F1E);
		TAG.add(0x84);
		TAG.add(0x9F09);
		TAG.add(0x9F41);
		TAG.add(0x91);
		TAG.add(0x71);
		TAG.add(0x72);
		TAG.add(0xDF31);
		TAG.add(0x9F63);
	}

	@Override
	public Handler getUIHandler() {
		// No handler is supplied at this level, so callers get null unless a subclass overrides
		// this.
		return null;
	}

	protected AbsNewLandSwiperCard(Activity context, Handler handler, String type) {
		super(context, handler, type);
	}

	/**
	 * 根据设置的驱动类型和设备连接参数,装载设备驱动包
	 * @param driverType
	 * @param deviceConnParams
	 * @throws Exception
	 */
	protected void loadLibrary(String driverType, DeviceConnParams deviceConnParams) throws Exception {
		deviceManager = ConnUtils.getDeviceManager();
		LogUtil.info("开始装载设备驱动包...");
		// Passing this registers the object as the DeviceEventListener, so onEvent receives close
		// events from this manager.
		deviceManager.init(activity, driverType, deviceConnParams, this);
		// A compareTo result of 0 on the enum means the state is still NOT_INIT, so init did not
		// take effect.
		if (DeviceConnState.NOT_INIT.compareTo(deviceManager.getDeviceConnState()) == 0){
			throw new Exception("设备驱动包装载失败["+deviceManager.getDeviceConnState()+"]");
			
		}
		LogUtil.info("设备驱动包装载成功");
	}

	@Override
	public void onEvent(ConnectionCloseEvent event, Handler handler) {

		String errorInfo  = "非客户主动调用Device.destory(),异常断开！";
		// A failed event carries an exception, and getException is read only in this branch.
		if(event.isFailed()){
			LogUtil.error(errorInfo+event.getException().getMessage());
		}else{
			LogUtil.info("用户主动关闭连接,相关通知处理");
		}

	}
	/**
	 * 连接设备,设备已连接时不重复连接,连接失败抛出异常
	 */
	protected void connect() throws Exception{
		try{

			// If loadLibrary has not run, deviceManager is null, and the resulting exception is
			// caught below and rethrown as a connection failure.
			if(deviceManager.getDeviceConnState().compareTo(DeviceConnState.CONNECTED) ==0 ){

				LogUtil.info("设备已连接,无需重复连接");
			}else{
				LogUtil.info("开始连接设备...");

				deviceManager.connect();
				// The state is checked again after connect because the call can return without
				// reaching CONNECTED.
				if(deviceManager.getDeviceConnState().compareTo(DeviceConnState.CONNECTED) ==0){
					UIUtil.showProgressText(handler, "读卡器连接成功");
					LogUtil.info("设备连接成功");
				}else{
					throw new Exception("状态["+deviceManager.getDeviceConnState()+"]异常");
				}
			}

		}catch(Throwable e){
			// Catching Throwable turns any error, including runtime ones, into one checked
			// Exception that carries only the original message, so the cause's stack trace is
			// dropped.
			throw new Exception("设备连接失败,"+e.getMessage());
		}

	}

	/** 
	 * 降级回调,按交易失败处理
	 */

	@Override
	public void onFallback(EmvTransInfo context) throws Exception {
		LogUtil.info("插卡交易失败, context=" + context);
		// Fallback does not retry; it ends the transaction through transResult with code X1 and no
		// data.
		transResult("X1", "交易失败", null);
	}

	@Override
	public void onEmvFinished(boolean success, EmvTransInfo context)
			throws Exception {
		// This only logs, so a finished EMV flow is not reported through transResult here.
		LogUtil.info("插卡交易完成, context=" + context);
	}

	@Override
	public void onError(EmvTransController controller, Exception e) {
		LogUtil.error("插卡交易失败", e);
		// Errors end the transaction with code X2, which keeps them apart from fallback's X1.
		transResult("X2", "交易失败", null);
	}


	protected void disconnect() {
		// The null and state checks make a call before loadLibrary, or while not connected, do
		// nothing.
		if (deviceManager!=null && deviceManager.getDeviceConnState().compareTo(DeviceConnState.CONNECTED) ==0 ) {
			LogUtil.info("断开设备连接");
			deviceManager.disconnect();
		}
	}
}
