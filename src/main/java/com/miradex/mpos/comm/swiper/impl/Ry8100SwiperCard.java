/*
 * Runs one card transaction on a Bluetooth card reader. swiper opens the device. The reader SDK
 * then calls back into this object: onConnected checks the reader's serial number, signs in when
 * no TPK is stored, reads the card, and copies track, card-sequence and field 55 data into the
 * shared params. It then opens a password dialog whose button press reaches onClick. onClick
 * builds the encrypted PIN block and starts a PospThread with the same params. The term, params,
 * cardno and mBleController fields carry state between these steps, so setPwdObj must be called
 * before the dialog's positive button is pressed.
 */
package com.miradex.mpos.comm.swiper.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.EditText;

import com.dorridex.device.sdk.ble.BLEController;
import com.dorridex.device.sdk.ble.BLEDeviceInfo;
import com.dorridex.device.sdk.ble.BLEStatusListeners;
import com.dorridex.device.sdk.protocol.CardInfo;
import com.dorridex.device.sdk.protocol.TerminalInfo;
import com.dorridex.device.sdk.tool.errCode;
import com.miradex.mpos.bean.BlueToothBean;
import com.miradex.mpos.bean.TermBean;
import com.miradex.mpos.comm.posp.PospThread;
import com.miradex.mpos.comm.swiper.abs.AbsSwiperCard;
import com.miradex.mpos.comm.util.ByteUtil;
import com.miradex.mpos.comm.util.DesUtil;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.TermDao;
import com.miradex.mpos.handler.pos.Ry8100Handler;
import com.miradex.mpos.ic.KeyIC;
import com.miradex.mpos.util.UIUtil;

import java.util.Properties;

/**
 * RY8100刷卡器
 */
public class Ry8100SwiperCard extends AbsSwiperCard implements BLEStatusListeners,DialogInterface.OnClickListener {
	private TermBean term;// 机身号实体类型
	private BlueToothBean blueTooth;// 蓝牙实体类型
	/**
	 * Shared transaction fields, filled by onConnected and onClick and handed whole to PospThread.
	 */
	private Properties params;
	private EditText pwdObj;
	/**
	 * Primary account number from the last card read; onClick needs it to build the PIN block.
	 */
	private String cardno;
	
	private BLEController mBleController;

	private TermDao termDao;

	public Ry8100SwiperCard(Activity activity, Handler handler, TermBean term, BlueToothBean blueTooth,
			Properties params, String transType) {
		super(activity, handler, transType);
		this.term = term;
		this.blueTooth = blueTooth;
		this.params = params;
		termDao = new TermDao(activity);
	}

	@Override
	public void swiper() throws Exception {
		try {
			UIUtil.showProgressText(handler, "连接读卡器[" + term.getSerialno() + "]...");
			// 设置蓝牙地址
			BLEDeviceInfo deviceInfo = new BLEDeviceInfo();
			// The reader is addressed by the MAC address and name stored in the Bluetooth record.
			deviceInfo.sAddrMac = blueTooth.getMacAddress();
			deviceInfo.sName = blueTooth.getTermName();
			LogUtil.info("开始连接RY8100[" + deviceInfo.sAddrMac+ "/" + deviceInfo.sName + "]...");
			mBleController = new BLEController(activity,this);
			LogUtil.info("开始打开设备...");
			// Only opens the connection; the actual card work continues in the onConnected
			// callback.
			boolean flag = mBleController.openDevice(deviceInfo);
			if(!flag) {
				throw new Exception("连接读卡器失败,请开启蓝牙读卡器!");
			}
		} catch (Exception e) {
			UIUtil.stopProgressDialog(handler);
			UIUtil.showMessage(handler, "刷卡失败," + e.getMessage());
		}
	}

	

	@Override
	public byte[] getPlainMasterKey(String cipherMasterKey) throws Exception {
		return null;
	}

	@Override
	public void updateWorkingKey(byte[] plainTmk, String cipherWorkingKey)
			throws Exception {

	}

	@Override
	protected void showMessageOnScreen(String msg, int time, boolean close) {

	}

	@Override
	public void onWaitingcard() {
		System.out.println("onWaitingcard方法被调用");
		LogUtil.info("请刷卡/插卡...");
		String message;
		// Balance queries carry no amount, so only payments show the amount from params.
		if(!"cardQuery".equals(transType)) {
			String amount = params.getProperty("amount");
			message = "金额(元):"+amount+"\r\n请刷/插银行卡...";
		} else {
			message = "请刷/插银行卡...";
		}
		UIUtil.showProgressText(handler,message);
	}

	@Override
	public void onWaitingPin() {
		System.out.println("onWaitingPin方法被调用");
		System.out.println("请密码输入");
	}

	@Override
	public void onWaitingOper() {
		System.out.println("onWaitingOper方法被调用");
		UIUtil.showProgressText(handler, "正在交易中,请稍候...");
	}

	@Override
	public void onTimeout() {
		System.out.println("onTimeout方法被调用");
		System.out.println("超时");
	}

	@Override
	public void onShowMessage(String message) {
		System.out.println("onShowMessage方法被调用");
		System.out.println(message);
	}

	@Override
	public void onICWaitingOper() {
		System.out.println("onICWaitingOper方法被调用");
		UIUtil.showProgressText(handler, "检测到芯片,开启PBOC流程...");
	}

	@Override
	public void onError(errCode.ErrorCode error) {
		System.out.println("onError方法被调用");
		System.out.println("连接失败");
		System.out.println(error.iCodeno+error.sStr);
		// Every SDK-reported error ends the session by closing the reader.
		mBleController.closeDevice();
	}

	/**
	 * 卡号掩码显示
	 */
	private String maskCardNo(String pan) {
		// Short or null numbers give a fixed mask instead of throwing in substring; e.g.
		// "1234567890123456" becomes "123456******3456".
		if(pan == null || pan.length() < 10) {
			return "****";
		}
		return pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4);
	}

	/**
	 * 获取磁道
	 */
	private String getTrackInfo(String track) {
		// Keeps only digits and 'D'/'d' and drops every other character, so callers can turn the
		// separator into '='. Null input returns null.
		if(track != null) {
			StringBuffer info = new StringBuffer();
			int length = track.length();
			for(int i = 0;i < length;i ++) {
				String s = track.substring(i,i + 1);
				if(s.equals("0") || s.equals("1") ||
				   s.equals("2") || s.equals("3") ||
				   s.equals("4") || s.equals("5") ||
				   s.equals("6") || s.equals("7") ||
				   s.equals("8") || s.equals("9") ||
				   s.equals("D") || s.equals("d")) {
					info.append(s);
				}
			}
			return info.toString();
		}
		return null;
	}
	
	@Override
	public void onConnected() {
		try {
			UIUtil.showProgressText(handler, "连接成功,验证设备信息...");
			LogUtil.info("已连接到设备,验证机身号...");
			// 如果终端信息为空
			TerminalInfo info = mBleController.geTerminalInfo();
			if(info == null || info.sSerialNo == null) {
				throw new Exception("获取不到机身号");
			} else if(!info.eResult.equals(errCode.eRet_success)) {
				throw new Exception("获取机身号失败,"+info.eResult.sStr);
			} else {
				String serialno = info.sSerialNo;
				// Only the first 13 characters are kept, here for display.
				if(serialno.length() >= 13) {
					serialno = serialno.substring(0,13);//获取机身号,前13位有效
				}
				UIUtil.showProgressText(handler, "获取成功,设备机身号["+serialno+"]");
				LogUtil.info("获取设备信息成功:\r\n" + info);
				//密钥为空时先签到
				if(term.getTpk() == null || term.getTpk().trim().equals("")) {
					if(!initTermKey(params)) {
						throw new Exception("签到失败");
					}
					term = dao.getBySerialno(term.getSerialno());
				}
			}
			CardInfo cInfo = mBleController.getCardNo(100,(byte) 0, 30);// 刷卡
			// Any non-success read result aborts the flow with the SDK's error text.
			if(!cInfo.eResult.equals(errCode.eRet_success)) {
				throw new Exception("刷卡失败,"+cInfo.eResult.sStr);
			} else {
				LogUtil.info("检测到刷卡交易");
				LogUtil.info("刷卡成功");
				if(cInfo.sPan != null) {//卡号
					cardno = cInfo.sPan;
					LogUtil.info("卡号:"+maskCardNo(cardno));
				}
				if(cInfo.sTrack2 != null) {//二磁道
					// Lowercasing first lets one replace turn the field separator into '=', e.g.
					// "6222D2512" becomes "6222=2512".
					String track2str = getTrackInfo(cInfo.sTrack2.toLowerCase()).replace("d", "=");
					LogUtil.info("二磁道[" + track2str.length() + "]");
					params.put("track2", track2str);
				}
				if(cInfo.sTrack3 != null) {//三磁道
					String track3str = getTrackInfo(cInfo.sTrack3.toLowerCase()).replace("d", "=");
					LogUtil.info("三磁道[" + track3str.length() + "]");
					params.put("track3", track3str);
				}
				if(cInfo.sIccSeriNo != null) {//IC卡序列号	
					String field23 = cInfo.sIccSeriNo;
					// Two-digit card sequence numbers "00" and "01" are left-padded to three
					// digits; other values pass through unchanged.
					if(field23.equals("00")) {
						field23 = "000";
					} else if(field23.equals("01")) {
						field23 = "001";
					}
					LogUtil.info("卡序列号:"+field23);
					params.put("field23", field23);
				}
				if(cInfo.sIccValidDate != null) {//有效期			
					LogUtil.info("有效期[" + cInfo.sIccValidDate.length() + "]\n");
				}
				if(cInfo.sIccF55 != null) {//55域信息
					String field55 = cInfo.sIccF55;
					LogUtil.info("55域信息[" + field55.length() + "]");
					params.put("field55", field55);
				}
				UIUtil.showProgressText(handler, "请持卡人输入密码...");
				// The password arrives later through onClick, so this method's work ends here.
				Ry8100Handler.inputPassword(handler,this);
			}
		} catch (Exception e) {
			UIUtil.stopProgressDialog(handler);
			UIUtil.showMessage(handler, e.getMessage());
			LogUtil.error("刷卡失败", e);
		} finally {
			// Runs on success and on failure; the password step does not use the reader, so the
			// link is closed here.
			mBleController.closeDevice();
		}
	}

	

	@Override
	public void disConnected() {
		System.out.println("设备已断开");
	}

	public void setPwdObj(EditText pwdObj) {
		this.pwdObj = pwdObj;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		LogUtil.info("dialog="+dialog);
		LogUtil.info("which="+which);
		String password = null;
		// The dialog only sets password for the positive button.
		if(which == DialogInterface.BUTTON_POSITIVE) {
			password = pwdObj.getText().toString();//获取到密码
		} else if(which == DialogInterface.BUTTON_NEGATIVE) {
			// Returns before the try, so the finally that dismisses the dialog does not run on
			// cancel.
			transResult("E1", "用户取消刷卡", null);
			return ;
		}
		try {
			// A usable TPK is 32 hex characters, which is 16 bytes. Anything else triggers a new
			// sign-in and a reload of the term.
			if(term.getTpk() == null || term.getTpk().length() != 32) {
				initTermKey(params);
				term = termDao.getBySerialno(term.getSerialno());
				if(term.getTpk() == null) {
					throw new Exception("签到失败");
				}
			}
			LogUtil.info("TPK[" + (term.getTpk()==null ? 0 : term.getTpk().length()) + "]");
			// An empty password skips field52 and the transaction still goes on. Other lengths
			// than 6 are rejected.
			if(password.length() == 6) {
				LogUtil.info("卡号["+maskCardNo(cardno)+"]");
				// ISO format 0 PIN field: "06" + PIN, padded with F and cut to 16 hex digits; e.g.
				// PIN "123456" gives "06123456FFFFFFFF".
				String pad1 = "0" + password.length() + password + "FFFFFFFFFFFFFFFF";
				// Takes the 12 PAN digits before the check digit; e.g. PAN "1234567890123456"
				// gives "0000456789012345".
				String pad2 = "0000" + cardno.substring(cardno.length() - 13,cardno.length() - 1);
				pad1 = pad1.substring(0, 16);
				LogUtil.info("PAD2[" + pad2.length() + "]");
				// The stored TPK is itself encrypted under KeyIC.ENCRYPT_KEY and must be decrypted
				// before use.
				byte[] plainTpk = DesUtil.decrypt(KeyIC.ENCRYPT_KEY, ByteUtil.hex2byte(term.getTpk()));
				
				byte[] pinBlock = ByteUtil.xor(ByteUtil.hex2byte(pad1), ByteUtil.hex2byte(pad2));
				// The two 8-byte fields are XORed into the clear PIN block, which is then
				// DES-encrypted under the TPK to form field 52.
				byte[] field52 = DesUtil.encrypt(plainTpk, pinBlock);
				params.put("field52", ByteUtil.byte2hex(field52));
			} else if(password.length() > 0) {
				throw new Exception("密码的长度[" + password.length() + "]有误");
			}
		} catch (Exception e) {
			LogUtil.error("密码加密失败", e);
			transResult("E1", "密码加密失败", null);
			return;
		} finally {
			if(dialog != null) {
				dialog.dismiss();
			}
		}
		// Reached only after a successful or empty-password path; the host exchange runs off the
		// UI thread with the filled params.
		Thread thread = new Thread(new PospThread(this, handler, params,transType));
		thread.start();
	}
}
