/*
 * Drives a Bluetooth card reader controlled by BLECommandController and addressed by a MAC address
 * carried in msg.obj. FETCH_IPOS_SN opens the device on a worker thread, reads its KSN and
 * hex-encodes it. It then derives a serial number with IposUtil.getBSerialno and reports it to the
 * I21bDiscovery. SWIPER_IPOS repeats the KSN read and has the I21bSwiperCard validate the serial
 * number. It then runs an EMV swipe and passes the result to processSwiper. INPUT_PASS_IPOS,
 * posted by inputPassword, shows the PIN dialog, and both device flows share and overwrite the
 * controller and handler fields.
 */
package com.miradex.mpos.handler.pos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.elvotro.protol.android.BLECommandController;
import com.elvotro.protol.android.CommandReturn;
import com.elvotro.protol.android.TransactionInfo;
import com.miradex.mpos.comm.bluetooth.impl.I21bDiscovery;
import com.miradex.mpos.comm.swiper.impl.I21bSwiperCard;
import com.miradex.mpos.comm.util.ByteUtil;
import com.miradex.mpos.comm.util.IposUtil;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.handler.common.PosHandler;
import com.miradex.mpos.util.UIUtil;

/**********************************************************************
 * 蓝牙设备的发现处理消息
 **********************************************************************/
public class I21bHandler extends PosHandler {
	
	/**获取爱创I21B POS的机身号*/
	public static final int FETCH_IPOS_SN = 28;
	
	/**刷卡爱创I21B POS的机身号*/	
	public static final int SWIPER_IPOS = 29;
	
	/**输入密码*/	
	public static final int INPUT_PASS_IPOS = 30;
	
	/**
	 * 蓝牙刷卡
	 */
	private I21bSwiperCard iposSwiperCard;
	

	/**
	 * 蓝牙指令控制器
	 */
	private BLECommandController itcommm;
	
	/**
	 * 蓝牙门面
	 */
	private I21bDiscovery iposDiscovery;
	
	/**
	 * Set to this at the start of each device flow so the worker threads route progress and error
	 * messages through this handler.
	 */
	private Handler handler;

	public I21bHandler(Activity activity) {
		super(activity);
	}
	
	public I21bHandler(ProgressDialog progressDialog,Activity activity) {
		super(progressDialog,activity);
	}

	/**
	 * msg.obj must be a String MAC address for the first two codes and an I21bSwiperCard for the
	 * third; super sees every message first.
	 */
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == FETCH_IPOS_SN) {
			validateIposSerialno((String)msg.obj);
		}		
		
		if (msg.what == SWIPER_IPOS) {
			swiperOnIpos((String)msg.obj);
		}
		
		if (msg.what == INPUT_PASS_IPOS) {
			I21bSwiperCard iposlistener = (I21bSwiperCard) msg.obj;			
			EditText ipospwd = new EditText(activity);
			// 设置长度
			ipospwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			// 设置只能输入数字
			ipospwd.setInputType(InputType.TYPE_CLASS_NUMBER);
			ipospwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			// The swiper card is given the masked six-digit field and listens to both buttons, so
			// confirm and cancel both reach it.
			iposlistener.setPwdObj(ipospwd);
			AlertDialog.Builder ipospwdBuild = new AlertDialog.Builder(activity);
			ipospwdBuild.setTitle("请持卡人输入密码:");
			ipospwdBuild.setView(ipospwd);
			ipospwdBuild.setPositiveButton("确定", iposlistener);
			ipospwdBuild.setNegativeButton("取消", iposlistener);
			ipospwdBuild.show();
		}
	}
	
	/**
	 * 设置蓝牙门面
	 * @param iposDiscovery
	 */
	public void setIposDiscovery(I21bDiscovery iposDiscovery) {
		this.iposDiscovery = iposDiscovery;
	}
	
	
	/**
	 * 验证爱创蓝牙设备序列号
	 * @param macAddress
	 */
	public void validateIposSerialno(final String macAddress) {
		
		this.handler = this;
		// The controller is fetched on the handler's thread before the worker starts, with
		// iposDiscovery as its second argument, so setIposDiscovery must come first; a later
		// swiperOnIpos replaces this field.
		this.itcommm = BLECommandController.GetInstance(activity,iposDiscovery);
		
		Thread thread = new Thread(){
			public void run(){
				try{
					itcommm.openDevice(macAddress);
			        
					LogUtil.info("获取设备信息...");
					
					// 更新UI
					UIUtil.showProgressText(handler,"连接成功,获取设备机身号...");
					
					// A null ksn is turned into an exception so that the catch below closes the
					// device and reports the failure.
					CommandReturn cmret = itcommm.getKsnI21();
					
					if (cmret.ksn == null) {
						throw new Exception("获取设备失败!");
					}
					String info = ByteUtil.byte2hex(cmret.ksn);
					// The device is closed right after the KSN is read; if the read fails, the
					// catch below closes it.
					IposUtil.closeDevice(itcommm);
					
					if (info == null) {
						throw new Exception("获取设备信息失败!");
					}
					LogUtil.info("获取设备信息成功:\r\n"+info);
					
					// The serial number is derived from the hex string of the KSN bytes, not from
					// the raw bytes.
					String serialno = IposUtil.getBSerialno(info);
					// 更新UI
					UIUtil.showProgressText(handler,"获取成功,设备机身号["+serialno+"]");
					
					iposDiscovery.found(serialno);
				}catch(Exception e){
					// Failures in openDevice or getKsnI21 reach here with the device still open,
					// so it is closed here before the dialog is stopped.
					LogUtil.error("获取爱创蓝牙POS的机身号失败",e);
					IposUtil.closeDevice(itcommm);
					UIUtil.stopProgressDialog(handler);				
					UIUtil.showMessage(handler,"验证蓝牙设备信息失败");
				}
			}
		};
		thread.start();
	}
	
	
	/**
	 * 设置蓝牙刷卡
	 * @param iposSwiperCard
	 */
	public void setIposSwiperCard(I21bSwiperCard iposSwiperCard) {
		this.iposSwiperCard = iposSwiperCard;
	}
	
	/**
	 * 使用iPOS蓝牙执行刷卡
	 * @param macAddress
	 */
	public void swiperOnIpos(final String macAddress) {

		this.handler = this;
		// Same controller lookup as in validation, but with iposSwiperCard as the second argument,
		// so setIposSwiperCard must be called before SWIPER_IPOS.
		this.itcommm = BLECommandController.GetInstance(activity,iposSwiperCard);
		
		Thread thread = new Thread(){
			public void run(){
				try{
					itcommm.openDevice(macAddress);
					
					// 更新UI
					UIUtil.showProgressText(handler,"连接成功,验证设备信息...");					
					
					LogUtil.info("已连接到设备,验证机身号...");
					
					CommandReturn cmret = itcommm.getKsnI21();
					
					if (cmret.ksn == null) {
						throw new Exception("获取设备失败!");
					}
					
					String info = ByteUtil.byte2hex(cmret.ksn);
					
					if (info == null) {
						throw new Exception("获取设备信息失败!");
					}
					LogUtil.info("获取设备信息成功:\r\n"+info);
					
					// Unlike validation, the device stays open after the KSN read because the
					// swipe below uses the same connection.
					String serialno = IposUtil.getBSerialno(info);
					// 更新UI
					UIUtil.showProgressText(handler,"获取成功,设备机身号["+serialno+"]");
					
					// Swiping starts only after validateSerialno returns normally; if it throws,
					// the device is closed before the early return.
					iposSwiperCard.validateSerialno(serialno);					
				}catch(Exception e){
					LogUtil.error("获取爱创蓝牙POS的机身号失败",e);
					IposUtil.closeDevice(itcommm);
					UIUtil.stopProgressDialog(handler);				
					UIUtil.showMessage(handler,"验证蓝牙设备信息失败," + e.getMessage());
					// Returning skips both the swipe and the final close, since the device was
					// already closed just above.
					return;
				}
				
				try{
					// The transaction data is built by the swiper card just before the swipe, so
					// the values it holds at this moment are what the reader receives.
					TransactionInfo transactionInfo = iposSwiperCard.buildTransactionInfo();				

					// The first byte of the option array comes from the swiper card; every other
					// argument is passed as a fixed value.
					CommandReturn cmdret = itcommm.statEmvSwiperI21((byte)0, 
							new byte[] {
										iposSwiperCard.getSwiperFlag(),
										(byte)0x03,
										(byte)0x00,
										(byte)0x00
										}, 
							"123".getBytes(),
							"100", 
							null,		
							30,
							transactionInfo);
					UIUtil.showProgressText(handler,"刷卡完成");
					// The raw CommandReturn is handed to the swiper card to process; this thread
					// shows no result beyond the progress text.
					iposSwiperCard.processSwiper(cmdret);					
				}catch(Exception e){
					// A swipe failure stops the dialog and shows the exception text, then falls
					// through to the close below.
					LogUtil.error("刷卡失败",e);
					UIUtil.stopProgressDialog(handler);				
					UIUtil.showMessage(handler,"刷卡失败," + e.getMessage());
				}				
				
				// Reached after the swipe step whether it finished or threw an Exception, so the
				// device is closed once on that path.
				IposUtil.closeDevice(itcommm);
			}
		};
		thread.start();	
	}	
	
	/**
	 * 输入密码
	 * @param handler
	 * @param iposSwiperCard
	 */
	public static void inputPassword(Handler handler,I21bSwiperCard iposSwiperCard){
		// Worker threads use this to request the PIN dialog; it is built when this handler
		// processes INPUT_PASS_IPOS.
		Message msg = handler.obtainMessage();
		msg.what = INPUT_PASS_IPOS;
		msg.obj = iposSwiperCard;
		handler.sendMessage(msg);		
	}
	
}
