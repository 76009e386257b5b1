/*
 * Runs one card read on a Bluetooth card reader and hands the collected data to a
 * host-communication thread. swiper() gives the controller and this listener to M368Handler, and
 * the reader's callbacks then run in turn: the link comes up, the device's serial number is
 * checked (signing in first when no TPK is stored), and a card check starts. A magnetic swipe then
 * goes to PIN entry, and a chip card goes through the EMV flow. Both paths decrypt track and PIN
 * data with a per-read working key built from the KSN and a random number. They re-encrypt the PIN
 * block under the terminal's TPK, store the results in the shared params, close the device and
 * start a PospThread. The flags connected, running, status and hasCheckCard are shared by the
 * callbacks and decide whether an error reports a result and what closeDevice cancels.
 */
package com.miradex.mpos.comm.swiper.impl;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.os.Handler;

import com.bbpos.wisepad.WisePadController;
import com.bbpos.wisepad.WisePadController.BatteryStatus;
import com.bbpos.wisepad.WisePadController.CheckCardMode;
import com.bbpos.wisepad.WisePadController.CheckCardResult;
import com.bbpos.wisepad.WisePadController.CurrencyCharacter;
import com.bbpos.wisepad.WisePadController.DisplayText;
import com.bbpos.wisepad.WisePadController.EmvOption;
import com.bbpos.wisepad.WisePadController.Error;
import com.bbpos.wisepad.WisePadController.PhoneEntryResult;
import com.bbpos.wisepad.WisePadController.PinEntryResult;
import com.bbpos.wisepad.WisePadController.PinEntrySource;
import com.bbpos.wisepad.WisePadController.PrintResult;
import com.bbpos.wisepad.WisePadController.StartEmvResult;
import com.bbpos.wisepad.WisePadController.TerminalSettingStatus;
import com.bbpos.wisepad.WisePadController.TransactionResult;
import com.bbpos.wisepad.WisePadController.TransactionType;
import com.bbpos.wisepad.WisePadController.WisePadControllerListener;
import com.miradex.mpos.bean.BlueToothBean;
import com.miradex.mpos.bean.TermBean;
import com.miradex.mpos.comm.posp.PospThread;
import com.miradex.mpos.comm.swiper.abs.AbsSwiperCard;
import com.miradex.mpos.comm.util.BbposUtil;
import com.miradex.mpos.comm.util.ByteUtil;
import com.miradex.mpos.comm.util.DesUtil;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.handler.pos.M368Handler;
import com.miradex.mpos.ic.KeyIC;
import com.miradex.mpos.util.UIUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

public class M368SwiperCard extends AbsSwiperCard implements WisePadControllerListener {

	/** 读卡器参数 */
	protected BlueToothBean blueTooth;
	/** 读卡控制器 */
	private WisePadController controller;
	/** 终端配置信息 */
	private TermBean term;
	/** 蓝牙设备 */
	private BluetoothDevice device;
	/** 交易参数 */
	private Properties params;
	/** 连接状态 */
	private boolean status = true;

	/** 是否已经连接 */
	private boolean connected = false;
	/** 是否已经刷卡 */
	private boolean hasCheckCard = false;
	/** 已经重连的次数 */
	private int connectTime = 0;
	/** 是否已经开始运行中 */
	private boolean running = false;
	/** ksn */
	private String ksn;
	/**
	 * Last card number seen: the PAN on a swipe, or the masked PAN on a chip read. It is only ever
	 * logged through maskCardNo.
	 */
	private String cardno;

	@Override
	protected void showMessageOnScreen(String msg, int secs, boolean watingOK) {

	}

	@Override
	public byte[] getPlainMasterKey(String cipherMasterKey) throws Exception {

		return null;
	}

	@Override
	public void updateWorkingKey(byte[] plainMasterKey, String cipherWorkingKey) throws Exception {


	}

	/**
	 * Keeps the reader, terminal and params. params is the shared Properties that the callbacks
	 * fill with track2, track3, field52, field23 and field55 before it goes to PospThread. The
	 * controller and device are set separately through setController and setDevice. The callbacks
	 * call methods on controller, so it is expected to be set before the reader starts.
	 */
	public M368SwiperCard(Activity activity, Handler handler, BlueToothBean blueTooth, TermBean term, Properties params, String transType) {
		super(activity, handler, transType);
		this.blueTooth = blueTooth;
		this.params = params;
		this.term = term;
	}

	public void setController(WisePadController controller) {
		this.controller = controller;
	}

	/**
	 * Keeps the first six and last four characters and replaces the middle with asterisks. For
	 * example, 1234567890123456 becomes 123456******3456, with six stars for the 16-10 middle
	 * characters. Null returns null.
	 */
	private static String maskCardNo(String no) {
		if (no == null) {
			return null;
		}
		// Values shorter than ten characters are hidden entirely, so the prefix and suffix
		// substrings below always have enough characters.
		if (no.length() < 10) {
			return "****";
		}
		StringBuilder sb = new StringBuilder(no.substring(0, 6));
		for (int i = 6; i < no.length() - 4; i++) {
			sb.append('*');
		}
		sb.append(no.substring(no.length() - 4));
		return sb.toString();
	}

	/**
	 * Clears running first, so a later onError only logs instead of reporting a second result.
	 * With no controller the method only logs.
	 */
	private void closeDevice() {
		running = false;
		if (controller != null) {
			boolean flag = controller.isDevicePresent();
			LogUtil.info("设备存在[" + flag + "]" +
					", 是否刷卡[" + hasCheckCard + "]" +
					", 是否连接[" + connected + "]");
			// The pending card check is cancelled only when hasCheckCard says one was started and
			// not yet answered. Both the cancel and the stop are sent only while the reader
			// reports itself present.
			if (flag) {
				if (hasCheckCard) {
					LogUtil.info("撤销当前的刷卡动作");
					controller.cancelCheckCard();
				}
				LogUtil.info("停止设备的运转");
				controller.stopBTv2();
			}
		} else
			LogUtil.info("设备未连接,无需关闭");
	}

	/**
	 * Handles BTV2_ALREADY_STARTED as a stale link: the card check is cancelled, the link is
	 * stopped, the controller is reset and the link is restarted with the saved device. Any other
	 * error reports E0 only when connected, status and running are all true. Setting status false
	 * here and running false in closeDevice means only the first such error produces a result, and
	 * later ones are just logged.
	 */
	@Override
	public void onError(Error error, String message) {
		LogUtil.info("方法onError()被调用");
		LogUtil.info("失败原因:" + error.name());
		LogUtil.info("错误信息:" + message);
		boolean flag = controller.isDevicePresent();
		LogUtil.info("设备存在[" + flag + "]"
				+ ", 是否刷卡[" + hasCheckCard + "]"
				+ ", 是否连接[" + connected + "]"
				+ ", status = [" + status + "]"
				+ ", running = [" + running + "]");
		if (error.compareTo(Error.BTV2_ALREADY_STARTED) == 0) {//reconnect
			LogUtil.info("设备已经连接,则断开重连");
			controller.cancelCheckCard();
			controller.stopBTv2();
			controller.resetWisePadController();
			controller.startBTv2(device);
		} else {
			if (connected && status) {
				if (running) {
					closeDevice();
					status = false;
					transResult("E0", "刷卡失败," + error.name(), null);
				}
			}
		}
	}


	/**
	 * The device stored here is the one reused by the reconnect paths in onError and
	 * onBTv2Disconnected when they call startBTv2.
	 */
	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}


	/**
	 * Only a disconnect that comes before any successful connection triggers a retry. Each retry
	 * turns the Bluetooth adapter off and on with one-second pauses, then resets the controller
	 * and restarts the link. connectTime is only ever incremented, so three retries cover this
	 * object's whole lifetime. The fourth early disconnect closes the progress dialog and asks the
	 * user to try again. Once connected is true, a disconnect is only logged.
	 */
	@Override
	public void onBTv2Disconnected() {
		LogUtil.info("方法onBTv2Disconnected()被调用");
		LogUtil.info("设备连接被断开");
		if (!connected) {
			if (connectTime < 3) {
				try {
					connectTime++;
					LogUtil.info("重启蓝牙设备,当前第[" + connectTime + "]次重连设备");
					adapter.disable();
					Thread.sleep(1000);
					adapter.enable();
					Thread.sleep(1000);
					controller.resetWisePadController();
					controller.startBTv2(device);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				UIUtil.stopProgressDialog(handler);
				UIUtil.showMessage(handler, "连接设备失败,请重试!");
			}
		}
	}


	/**
	 * Entry point for a read. It resets status and running, passes the controller, this listener
	 * and the reader settings to M368Handler, then asks the handler to start the reader; every
	 * later step happens in callbacks. A failure here closes the device and shows the exception
	 * message instead of reporting a transResult code.
	 */
	@Override
	public void swiper() throws Exception {
		try {
			status = true;
			running = true;
			UIUtil.showProgressText(handler, "初始化设备...");
			((M368Handler) handler).setWisepadParam(controller, this, blueTooth);
			M368Handler.swiperM368Wisepad(handler);
			UIUtil.showProgressText(handler, "连接读卡器[" + blueTooth.getTermName() + "]...");
		} catch (Exception e) {
			LogUtil.error("刷卡失败", e);
			closeDevice();
			UIUtil.stopProgressDialog(handler);
			UIUtil.showMessage(handler, e.getMessage());
		}
	}

	/**
	 * Setting connected stops onBTv2Disconnected from retrying and lets onError report results.
	 * The device-info request continues in onReturnDeviceInfo.
	 */
	@Override
	public void onBTv2Connected(BluetoothDevice device) {
		LogUtil.info("已连接到BBPOS设备");
		UIUtil.showProgressText(handler, "连接成功,验证设备信息...");
		connected = true;
		controller.getDeviceInfo();
	}

	/**
	 * Checks the reader by comparing its csn value, cut to its first 14 characters (a 16-character
	 * csn keeps characters 0 to 13), against the stored serial number. It then reloads the
	 * terminal record by that serial. If no TPK is stored, it runs initTermKey and reloads again
	 * so the new key is seen. Finally it starts a card check that accepts swipe or insert and sets
	 * hasCheckCard so closeDevice knows to cancel it. Any failure closes the device and reports
	 * E2.
	 */
	@Override
	public void onReturnDeviceInfo(Hashtable<String, String> infoData) {
		try {
			LogUtil.info(infoData.toString());
			String serialno = "";
			if (infoData.containsKey("csn")) {
				serialno = infoData.get("csn");
				if (serialno.length() > 14) {
					serialno = serialno.substring(0, 14);
				}
			}
			LogUtil.info("获取设备信息成功,机身号[" + serialno + "]");
			UIUtil.showProgressText(handler, "获取成功,设备机身号[" + serialno + "]");
			if (!blueTooth.getSerialno().equals(serialno)) {
				throw new Exception("机身号[" + serialno + "/" + blueTooth.getSerialno() + "]不匹配");
			}
			UIUtil.showProgressText(handler, "设备信息验证成功");
			term = dao.getBySerialno(blueTooth.getSerialno());
			if (term.getTpk() == null || term.getTpk().trim().equals("")) {
				if (!initTermKey(params)) {
					throw new Exception("签到失败");
				}
				term = dao.getBySerialno(blueTooth.getSerialno());
			}
			/** 开始刷卡 */
			Hashtable<String, Object> objs = new Hashtable<String, Object>();
			objs.put("checkCardMode", CheckCardMode.SWIPE_OR_INSERT);
			controller.checkCard(objs);
			hasCheckCard = true;
		} catch (Exception e) {
			closeDevice();
			transResult("E2", "刷卡失败," + e.getMessage(), null);
		}
	}

	/**
	 * For every transaction type except cardQuery, the prompt shows the amount taken from params.
	 */
	@Override
	public void onWaitingForCard(CheckCardMode checkCardMode) {
		LogUtil.info("请刷卡/插卡...");
		String message = null;
		if (!"cardQuery".equals(transType)) {
			String amount = params.getProperty("amount");
			message = "金额(元):" + amount + "\r\n请刷/插银行卡...";
		} else {
			message = "请刷/插银行卡...";
		}
		UIUtil.showProgressText(handler, message);
	}

	/**
	 * Reports E3 whatever the flag says, after closing the device.
	 */
	@Override
	public void onReturnCancelCheckCardResult(boolean flag) {
		LogUtil.info("用户取消刷卡[" + flag + "]");
		closeDevice();
		transResult("E3", "刷卡失败,", null);
	}

	/**
	 * hasCheckCard is cleared first because the check has now finished, so closeDevice will not
	 * try to cancel it. A chip card starts the EMV flow, which continues in onRequestSetAmount and
	 * onRequestOnlineProcess. A swipe decrypts its tracks and asks for a PIN. BAD_SWIPE and any
	 * other result close the device and report E5.
	 */
	@Override
	public void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData) {
		hasCheckCard = false;
		if (decodeData != null)
			LogUtil.info(decodeData.keySet().toString());
		if (checkCardResult.compareTo(CheckCardResult.ICC) == 0) {
			UIUtil.showProgressText(handler, "检测到芯片,开启PBOC流程...");
			LogUtil.info("检测到芯片卡");
			Hashtable<String, Object> objs = new Hashtable<String, Object>();
			objs.put("emvOption", EmvOption.START);
			objs.put("checkCardMode", CheckCardMode.SWIPE_OR_INSERT);
			controller.startEmv(objs);
		} else if (checkCardResult.compareTo(CheckCardResult.MCR) == 0) {
			try {
				LogUtil.info("检测到刷卡交易");
				LogUtil.info("刷卡成功[" + checkCardResult.name() + "]");
				// The KSN must be present and at least 16 characters long, and only the first 16
				// are kept. For example, a 20-character KSN keeps characters 0 to 15. The same ksn
				// field is reused later by onReturnPinEntryResult.
				if (!decodeData.containsKey("ksn")) {
					throw new Exception("获取KSN失败");
				}
				ksn = decodeData.get("ksn");
				if (ksn.length() < 16) {
					throw new Exception("KSN的长度[" + ksn.length() + "]有误");
				} else
					ksn = ksn.substring(0, 16);
				String randomNumber = decodeData.get("randomNumber");
				if (randomNumber == null)
					throw new Exception("获取随机数失败");
				cardno = decodeData.get("PAN");
				LogUtil.info("卡号:" + maskCardNo(cardno));
				/** 获取工作密钥 */
				byte[] WK = BbposUtil.getWK(ksn, randomNumber);
				/** 获取二磁道加密前数据(解密) */
				String encTrack2 = decodeData.get("encTrack2");
				// An absent or empty track 2 simply leaves track2 out of params. Otherwise the hex
				// is DES-decrypted with the working key and turned back into lower-case hex. Every
				// f is then removed and every d becomes an equals sign, so 1234d5678f becomes
				// 1234=5678.
				if (encTrack2 == null || encTrack2.equals("")) {

				} else {
					byte[] encryption = ByteUtil.hex2byte(encTrack2);
					byte[] decryption = DesUtil.decrypt(WK, encryption);
					String track2 = ByteUtil.byte2hex(decryption).toLowerCase();
					track2 = track2.replace("f", "");
					track2 = track2.replace("d", "=");
					LogUtil.info("二磁道长度:" + track2.length());
					// When isIcCard judges track 2 to belong to a chip card, the swipe is refused
					// with E9 and no PIN is requested.
					if (isIcCard(track2)) {
						closeDevice();
						transResult("E9", "刷卡失败,禁止降级交易!", null);
						return;
					}
					params.put("track2", track2);
				}
				/** 获取三磁道加密前数据(解密) */
				String encTrack3 = decodeData.get("encTrack3");
				// Track 3 is decoded the same way as track 2, but it has no chip-card check.
				if (encTrack3 == null || encTrack3.equals("")) {

				} else {
					byte[] encryption = ByteUtil.hex2byte(encTrack3);
					byte[] decryption = DesUtil.decrypt(WK, encryption);
					String track3 = ByteUtil.byte2hex(decryption).toLowerCase();
					track3 = track3.replace("f", "");
					track3 = track3.replace("d", "=");
					LogUtil.info("三磁道长度:" + track3.length());
					params.put("track3", track3);
				}
				// PIN entry is requested with a timeout of 120. Its outcome arrives in
				// onReturnPinEntryResult.
				Hashtable<String, Object> objs = new Hashtable<String, Object>();
				objs.put("pinEntryTimeout", 120);
				controller.startPinEntry(objs);//输入密码
			} catch (Exception e) {
				closeDevice();
				transResult("E4", "刷卡失败," + e.getMessage(), null);
			}
		} else if (checkCardResult.compareTo(CheckCardResult.BAD_SWIPE) == 0) {
			closeDevice();
			transResult("E5", "刷卡失败,请重试!", null);
		} else {
			LogUtil.info("未知的交易类型[" + checkCardResult + "]");
			closeDevice();
			transResult("E5", "刷卡失败," + checkCardResult, null);
		}
	}

	@Override
	public void onRequestPinEntry(PinEntrySource arg0) {
		UIUtil.showProgressText(handler, "请输入密码...");
		LogUtil.info("请输入密码...");
	}

	/**
	 * CANCEL and BYPASS both end the read with E6. Otherwise the working key is derived again from
	 * the ksn saved at swipe time and this callback's random number, and the epb value is
	 * decrypted to the clear PIN block. The stored TPK hex is decrypted with KeyIC.ENCRYPT_KEY,
	 * and the PIN block is encrypted under it and stored as field52 hex. Any exception closes the
	 * device and reports E7.
	 */
	@Override
	public void onReturnPinEntryResult(PinEntryResult pinEntryResult, Hashtable<String, String> decodeData) {
		LogUtil.info("密码输入完成成功[" + pinEntryResult.name() + "]");
		try {
			if (pinEntryResult.compareTo(PinEntryResult.CANCEL) == 0) {//取消输入密码
				LogUtil.info("用户取消密码输入，交易结束");
				closeDevice();
				transResult("E6", "用户取消密码输入，交易结束!", null);
			} else if (pinEntryResult.compareTo(PinEntryResult.BYPASS) == 0) {//输入密码为空
				closeDevice();
				transResult("E6", "请用户输入密码!", null);
			} else {
				String randomNumber = decodeData.get("randomNumber");
				if (randomNumber == null || "".equals(randomNumber))
					throw new Exception("获取随机数失败");
				String encryptedPin = decodeData.get("epb");
				byte[] WorkingKey = BbposUtil.getWK(ksn, randomNumber);
				byte[] pinBlock = DesUtil.decrypt(WorkingKey, ByteUtil.hex2byte(encryptedPin));
				// When the TPK is missing or not 32 hex characters long, sign-in is run once more
				// and the terminal record is reloaded. If the TPK is still missing, the read fails
				// with E7.
				if (term.getTpk() == null || term.getTpk().length() != 32) {
					//签到重试一次
					initTermKey(params);
					term = dao.getBySerialno(term.getSerialno());
					if (term.getTpk() == null) {
						throw new Exception("签到失败");
					}
				}
				byte[] tpk = DesUtil.decrypt(KeyIC.ENCRYPT_KEY, ByteUtil.hex2byte(term.getTpk()));
				byte[] field52 = DesUtil.encrypt(tpk, pinBlock);
				params.put("field52", ByteUtil.byte2hex(field52));
				// The reader is closed before the host request starts. The request runs on its own
				// thread with the filled params.
				closeDevice();
				Thread thread = new Thread(new PospThread(this, handler, params, transType));
				thread.start();
			}
		} catch (Exception e) {
			LogUtil.error("解析密码出错", e);
			closeDevice();
			transResult("E7", "刷卡失败," + e.getMessage(), null);
		}
	}

	/**
	 * The reader is given the phone's clock as twelve digits: two each for year, month, day,
	 * 24-hour hour, minute and second.
	 */
	@Override
	public void onRequestTerminalTime() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		String terminalTime = sdf.format(date);
		LogUtil.info("终端时间:" + terminalTime);
		controller.sendTerminalTime(terminalTime);
	}

	@Override
	public void onRequestDisplayText(DisplayText displayText) {
		LogUtil.info(displayText.name());
	}

	/**
	 * When params holds an amount, the EMV run is a GOODS transaction for that amount. Without one
	 * it is an INQUIRY with amount 0. Cashback is always 0, and the currency code and character
	 * are fixed. The setAmount result is only logged.
	 */
	@Override
	public void onRequestSetAmount() {
		String amount = "0";
		String cashbackAmount = "0";
		TransactionType transactionType = null;
		if (params.containsKey("amount")) {
			amount = params.getProperty("amount");
			transactionType = TransactionType.GOODS;//交易类型,GOODS:商品
		} else {
			transactionType = TransactionType.INQUIRY;//交易类型
		}
		CurrencyCharacter[] currencyCharacters = {CurrencyCharacter.YUAN};//交易货币
		boolean flag = controller.setAmount(amount, cashbackAmount, "156", transactionType, currencyCharacters);
		LogUtil.info("输入交易金额[" + amount + "][" + flag + "]");
	}

	/*
	 * <BR>点击确认，返回true
	 * <BR>点击取消，返回false
	 * <BR>输入超时，返回false
	 */
	@Override
	public void onReturnAmountConfirmResult(boolean flag) {
		// Only a false answer acts here, closing the device and reporting E8. A true answer lets
		// the reader's EMV flow go on.
		LogUtil.info("用户已经确认交易金额[" + flag + "]");
		if (!flag) {
			LogUtil.info("用户未确认金额,交易结束!");
			closeDevice();
			transResult("E8", "用户未确认金额,交易结束!", null);
		}
	}

	/**
	 * Always answers the final confirmation with true, without asking the user.
	 */
	@Override
	public void onRequestFinalConfirm() {
		controller.sendFinalConfirmResult(true);
		LogUtil.info("程序已经确认了交易");
	}

	/**
	 * Chip-card counterpart of the swipe path. The TLV is decoded into a map, the first 16
	 * characters of onlineMessageKsn become the ksn, and the working key is built from it and
	 * encTrack2EqRandomNumber. Track 2 equivalent data is decoded as in the swipe path. If tag
	 * 5F34 is present it is stored with a leading zero as field23, so 01 becomes 001. Any
	 * exception closes the device and reports E9.
	 */
	@Override
	public void onRequestOnlineProcess(String tlv) {
		Hashtable<String, String> onlineProcessData = WisePadController.decodeTlv(tlv);
		try {
			cardno = onlineProcessData.get("maskedPAN");
			LogUtil.info("卡号:" + maskCardNo(cardno));
			ksn = onlineProcessData.get("onlineMessageKsn").substring(0, 16);
			String randomNumber = onlineProcessData.get("encTrack2EqRandomNumber");
			String encTrack2 = onlineProcessData.get("encTrack2Eq");
			/** 获取工作密钥 */
			byte[] WK = BbposUtil.getWK(ksn, randomNumber);
			/** 获取二磁道加密前数据(解密) */
			if (encTrack2 == null || encTrack2.equals("")) {

			} else {
				byte[] encryption = ByteUtil.hex2byte(encTrack2);
				byte[] decryption = DesUtil.decrypt(WK, encryption);
				String track2 = ByteUtil.byte2hex(decryption).toLowerCase();
				track2 = track2.replace("f", "");
				track2 = track2.replace("d", "=");
				LogUtil.info("二磁道长度:" + track2.length());
				params.put("track2", track2);
			}
			/** 获取密码数据(解密) */
			if (onlineProcessData.containsKey("99")) {
				// Unlike the swipe path, the PIN block here is decrypted with the same key as
				// track 2, and the stored TPK is used without a sign-in retry.
				byte[] pinBlock = DesUtil.decrypt(WK, ByteUtil.hex2byte(onlineProcessData.get("99")));
				///根据TPK加密生成DES加密
				byte[] tpk = DesUtil.decrypt(KeyIC.ENCRYPT_KEY, ByteUtil.hex2byte(term.getTpk()));
				byte[] field52 = DesUtil.encrypt(tpk, pinBlock);
				params.put("field52", ByteUtil.byte2hex(field52));
			}
			if (onlineProcessData.containsKey("5F34")) {
				params.put("field23", "0" + onlineProcessData.get("5F34"));
			}
			/** 获取ic卡交互信息 */
			String iccData = ByteUtil.byte2hex(DesUtil.decrypt(WK,
					ByteUtil.hex2byte(onlineProcessData.get("encOnlineMessage")))).toUpperCase();
			LogUtil.info("芯片卡数据长度:" + iccData.length());
			// The decrypted ICC data is cut after the marker 9F4104 and the eight hex characters
			// that follow it, which is index plus 14 characters. For example, a marker at index
			// 300 keeps the first 314 characters. If the marker is missing, the read fails with
			// E9.
			int index = iccData.indexOf("9F4104");
			if (index == -1) {
				throw new Exception("获取芯片数据异常");
			} else {
				iccData = iccData.substring(0, index + 14);
			}
			LogUtil.info("55域长度:" + iccData.length());
			params.put("field55", iccData);
			// The reader is given a fixed online-process answer right away, before the host is
			// contacted, and is then closed.
			controller.sendOnlineProcessResult("8A023030");
			closeDevice();
			new Thread(new PospThread(this, handler, params, transType)).start();
		} catch (Exception e) {
			closeDevice();
			transResult("E9", "用户未确认金额,交易结束!", null);
		}
	}

	/**
	 * Only the length of the batch data is logged, and 0 is logged for null.
	 */
	@Override
	public void onReturnBatchData(String tlv) {
		LogUtil.info("batch data length:" + (tlv == null ? 0 : tlv.length()));
	}

	/**
	 * The reader's final result only closes the device. No transResult is raised here because the
	 * outcome comes from PospThread.
	 */
	@Override
	public void onReturnTransactionResult(TransactionResult transactionResult) {
		LogUtil.info("result = " + transactionResult.name());
		closeDevice();
	}

	/**
	 * This callback and the similar ones below only log that they were called. The reader events
	 * they stand for take no part in this flow.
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
	public void onBTv2DeviceListRefresh(List<BluetoothDevice> arg0) {
		LogUtil.info("方法onBTv2DeviceListRefresh()被调用");

	}

	@Override
	public void onBTv2DeviceNotFound() {
		LogUtil.info("方法onBTv2DeviceNotFound()被调用");

	}

	@Override
	public void onBTv2ScanStopped() {
		LogUtil.info("方法onBTv2ScanStopped()被调用");

	}

	@Override
	public void onBTv2ScanTimeout() {
		LogUtil.info("方法onBTv2ScanTimeout()被调用");

	}

	@Override
	public void onBTv4Connected() {
		LogUtil.info("方法onBTv4Connected()被调用");

	}

	@Override
	public void onBTv4DeviceListRefresh(List<BluetoothDevice> arg0) {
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

	/**
	 * A low battery stops the progress dialog, shows a message and closes the device without
	 * reporting a transResult code.
	 */
	@Override
	public void onBatteryLow(BatteryStatus arg0) {
		LogUtil.info("方法onBatteryLow()被调用");
		UIUtil.stopProgressDialog(handler);
		UIUtil.showMessage(handler, "POS设备电量不足,请及时充电!");
		closeDevice();
	}

	@Override
	public void onDevicePlugged() {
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
	public void onRequestAdviceProcess(String arg0) {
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
	public void onRequestInsertCard() {
		LogUtil.info("方法onRequestInsertCard()被调用");

	}

	@Override
	public void onRequestPrintData(int arg0, boolean arg1) {
		LogUtil.info("方法onRequestPrintData()被调用");

	}

	@Override
	public void onRequestReferProcess(String arg0) {
		LogUtil.info("方法onRequestReferProcess()被调用");

	}

	/**
	 * Application selection is only logged here, and nothing is sent back to the reader.
	 */
	@Override
	public void onRequestSelectApplication(ArrayList<String> arg0) {
		LogUtil.info("方法onRequestSelectApplication()被调用");

	}

	@Override
	public void onRequestVerifyID(String arg0) {
		LogUtil.info("方法onRequestVerifyID()被调用");

	}

	@Override
	public void onReturnAmount(Hashtable<String, String> arg0) {
		LogUtil.info("方法onReturnAmount()被调用");

	}

	@Override
	public void onReturnApduResult(boolean arg0, String arg1, int arg2) {
		LogUtil.info("方法onReturnApduResult()被调用");

	}

	@Override
	public void onReturnApduResultWithPkcs7Padding(boolean arg0, String arg1) {
		LogUtil.info("方法onReturnApduResultWithPkcs7Padding()被调用");

	}

	@Override
	public void onReturnDisableInputAmountResult(boolean arg0) {
		LogUtil.info("方法onReturnDisableInputAmountResult()被调用");

	}

	@Override
	public void onReturnEmvCardBalance(boolean arg0, String arg1) {
		LogUtil.info("方法onReturnEmvCardBalance()被调用");

	}

	@Override
	public void onReturnEmvCardDataResult(boolean arg0, String arg1) {
		LogUtil.info("方法onReturnEmvCardDataResult()被调用");

	}

	@Override
	public void onReturnEmvCardNumber(String arg0) {
		LogUtil.info("方法onReturnEmvCardNumber()被调用");

	}

	@Override
	public void onReturnEmvLoadLog(String[] arg0) {
		LogUtil.info("方法onReturnEmvLoadLog()被调用");

	}

	@Override
	public void onReturnEmvTransactionLog(String[] arg0) {
		LogUtil.info("方法onReturnEmvTransactionLog()被调用");

	}

	@Override
	public void onReturnEnableInputAmountResult(boolean arg0) {
		LogUtil.info("方法onReturnEnableInputAmountResult()被调用");

	}

	@Override
	public void onReturnEncryptDataResult(boolean arg0, Hashtable<String, String> arg1) {
		LogUtil.info("方法onReturnEncryptDataResult()被调用");

	}

	@Override
	public void onReturnEncryptPinResult(Hashtable<String, String> arg0) {
		LogUtil.info("方法onReturnEncryptPinResult()被调用");

	}

	@Override
	public void onReturnInjectSessionKeyResult(boolean arg0) {
		LogUtil.info("方法onReturnInjectSessionKeyResult()被调用");

	}

	@Override
	public void onReturnMagStripeCardNumber(CheckCardResult arg0, String arg1) {
		LogUtil.info("方法onReturnMagStripeCardNumber()被调用");

	}

	@Override
	public void onReturnPhoneNumber(PhoneEntryResult arg0, String arg1) {
		LogUtil.info("方法onReturnPhoneNumber()被调用");

	}

	@Override
	public void onReturnPowerOffIccResult(boolean arg0) {
		LogUtil.info("方法onReturnPowerOffIccResult()被调用");

	}

	@Override
	public void onReturnPowerOnIccResult(boolean arg0, String arg1, String arg2, int arg3) {
		LogUtil.info("方法onReturnPowerOnIccResult()被调用");

	}

	@Override
	public void onReturnPrintResult(PrintResult arg0) {
		LogUtil.info("方法onReturnPrintResult()被调用");

	}

	@Override
	public void onReturnReadTerminalSettingResult(TerminalSettingStatus arg0, String arg1) {
		LogUtil.info("方法onReturnReadTerminalSettingResult()被调用");

	}

	@Override
	public void onReturnReversalData(String arg0) {
		LogUtil.info("方法onReturnReversalData()被调用");

	}

	/**
	 * The start-EMV result is only logged. The chip flow moves on through onRequestSetAmount and
	 * onRequestOnlineProcess instead.
	 */
	@Override
	public void onReturnStartEmvResult(StartEmvResult arg0, String arg1) {
		LogUtil.info("方法onReturnStartEmvResult()被调用");

	}

	@Override
	public void onReturnTransactionLog(String arg0) {
		LogUtil.info("方法onReturnTransactionLog()被调用");

	}

	/**
	 * This two-argument overload only logs. The one-argument onReturnTransactionResult is the one
	 * that closes the device.
	 */
	@Override
	public void onReturnTransactionResult(TransactionResult arg0, Hashtable<String, String> arg1) {
		LogUtil.info("方法onReturnTransactionResult()被调用");

	}

	@Override
	public void onReturnUpdateTerminalSettingResult(TerminalSettingStatus arg0) {
		LogUtil.info("方法onReturnUpdateTerminalSettingResult()被调用");

	}


	@Override
	public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> arg0) {
		LogUtil.info("方法onReturnViposBatchExchangeApduResult()被调用");

	}

	@Override
	public void onReturnViposExchangeApduResult(String arg0) {
		LogUtil.info("方法onReturnViposExchangeApduResult()被调用");

	}

	/**
	 * The last of the log-only callbacks, for the reader's printing flow, which this class does
	 * not use.
	 */
	@Override
	public void onWaitingReprintOrPrintNext() {
		LogUtil.info("方法onWaitingReprintOrPrintNext()被调用");

	}

}
