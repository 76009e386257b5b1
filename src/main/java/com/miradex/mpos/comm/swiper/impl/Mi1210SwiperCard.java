/*
 * Runs one card transaction on an EMV card reader through the EmvSwipeController callbacks, then
 * hands the collected fields to a PospThread for the host exchange. swiper() only posts this
 * object to the handler. Once the device is plugged in, its serial number is checked against the
 * stored terminal, a terminal PIN key is ensured, and the reader is asked to wait for a swipe or a
 * chip insert. Swiped tracks, and the chip path's batch data, are decrypted with a working key
 * derived from the KSN and a random number; both paths then request a PIN, and onClick builds the
 * PIN block and starts the network thread. Every result goes into the shared params.
 */
package com.miradex.mpos.comm.swiper.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.bbpos.emvswipe.CAPK;
import com.bbpos.emvswipe.EmvSwipeController;
import com.miradex.mpos.bean.TermBean;
import com.miradex.mpos.comm.posp.PospThread;
import com.miradex.mpos.comm.swiper.abs.AbsSwiperCard;
import com.miradex.mpos.comm.util.BbposUtil;
import com.miradex.mpos.comm.util.ByteUtil;
import com.miradex.mpos.comm.util.DesUtil;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.TermDao;
import com.miradex.mpos.handler.pos.Mi1210Handler;
import com.miradex.mpos.ic.KeyIC;
import com.miradex.mpos.util.UIUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * MI-1210读卡器刷卡实现
 */
public class Mi1210SwiperCard extends AbsSwiperCard implements EmvSwipeController.EmvSwipeControllerListener,
		DialogInterface.OnClickListener {

	/**
	 * Injected through setController and set back to null by closeAudio, so it is null before
	 * injection and after any teardown.
	 */
	private EmvSwipeController controller;
	/**
	 * Terminal record: serialno must match the device, and tpk holds the PIN key as encrypted hex.
	 * It is reloaded from the database after a sign-in.
	 */
	private TermBean term;
	/**
	 * Password field of the PIN dialog, read in onClick on the positive button, so it must be set
	 * through setPwdObj before the dialog can be confirmed.
	 */
	private EditText pwdObj;

	/**
	 * PAN of the current card: taken from "PAN" on a swipe, or from the masked PAN and then track
	 * 2 on a chip read. onClick needs it to build the PIN block.
	 */
	private String cardno;
	/**
	 * Request fields shared with PospThread: amount is read here, and track2, track3, field23,
	 * field52 and field55 are added as the card is read.
	 */
	private Properties params;

	private TermDao termDao;

	public Mi1210SwiperCard(Activity activity, Handler handler, TermBean term, Properties params, String transType) {
		super(activity, handler, transType);
		this.term = term;
		this.params = params;

		// Used by onClick to reload the terminal after a sign-in, so the new TPK is visible.
		this.termDao = new TermDao(activity);
	}

	public void setController(EmvSwipeController controller) {
		this.controller = controller;
	}

	/**
	 * 刷卡实现方法
	 * 
	 * @throws Exception
	 */
	@Override
	public void swiper() throws Exception {
		// Touches no hardware itself; it posts this object under SWIPER_MI1210 so the handler side
		// can start the device work.
		Message msg = handler.obtainMessage();
		msg.what = Mi1210Handler.SWIPER_MI1210;
		msg.obj = this;
		handler.sendMessage(msg);
	}

	@Override
	public byte[] getPlainMasterKey(String cipherMasterKey) throws Exception {
		return null;
	}

	@Override
	public void updateWorkingKey(byte[] plainTmk, String cipherWorkingKey) throws Exception {
	}

	@Override
	protected void showMessageOnScreen(String message, int index, boolean isRes) {
	}

	@Override
	public void onDevicePlugged() {
		UIUtil.showProgressText(handler, "已连接到设备,验证机身号...");
		LogUtil.info("检测到设备插入");
		// When the controller has not been injected yet or was already torn down, nothing is
		// requested. Otherwise the reply arrives in onReturnDeviceInfo.
		if (controller != null) {
			controller.getDeviceInfo();
		}
	}

	/**
	 * Returns the first 14 characters of the "csn" entry, or null when the key is missing or
	 * shorter than 14. For example, "AB12345678901234" gives "AB123456789012".
	 */
	private String getSerialno(Hashtable<String, String> decodeData) {
		String serialno;
		if (!decodeData.containsKey("csn")) {
			LogUtil.error("不包涵csn键");
			return null;
		} else {
			serialno = decodeData.get("csn");

			if (serialno.length() < 14) {
				LogUtil.error("serialno = " + serialno);
				return null;
			} else {
				return serialno.substring(0, 14);
			}
		}
	}

	@Override
	public void onReturnDeviceInfo(Hashtable<String, String> decodeData) {
		try {
			String serialno = getSerialno(decodeData);
			if (serialno == null) {
				// A null serial becomes an exception so that the single catch below closes the
				// reader and reports the failure.
				throw new Exception("获取机身号失败");
			}

			LogUtil.info("获取设备信息成功,机身号[" + serialno + "]");
			UIUtil.showProgressText(handler, "获取成功,设备机身号[" + serialno + "]");
			// A reader that does not match the stored terminal stops the flow before any card is
			// read.
			if (!this.term.getSerialno().equals(serialno)) {
				throw new Exception("机身号[" + serialno + "/" + this.term.getSerialno() + "]不匹配");
			}

			UIUtil.showProgressText(handler, "设备信息验证成功");

			// A null or blank TPK triggers a sign-in through the inherited initTermKey; after it
			// succeeds the record is reloaded so the new key is present.
			if (this.term.getTpk() == null || this.term.getTpk().trim().equals("")) {
				if (!initTermKey(params)) {
					throw new Exception("签到失败");
				}

				this.term = dao.getBySerialno(this.term.getSerialno());
			}

			// Waits up to 120 seconds for either a swipe or a chip. onWaitingForCard fires in the
			// meantime and the outcome arrives in onReturnCheckCardResult.
			Hashtable<String, Object> checkParameter = new Hashtable<String, Object>();
			checkParameter.put("checkCardTimeout", "120");
			checkParameter.put("checkCardMode", EmvSwipeController.CheckCardMode.SWIPE_OR_INSERT);
			controller.checkCard(checkParameter);
		} catch (Exception e) {
			e.printStackTrace();
			closeAudio();
			UIUtil.stopProgressDialog(this.handler);
			UIUtil.showMessage(handler, "交易失败," + e.getMessage());
		}
	}

	@Override
	public void onWaitingForCard(EmvSwipeController.CheckCardMode checkCardMode) {
		LogUtil.info("请刷卡/插卡...");

		String message = null;
		// Every transType except "cardQuery" shows the amount from params above the prompt.
		if (!"cardQuery".equals(transType)) {
			String amount = params.getProperty("amount");

			StringBuilder builder = new StringBuilder();
			builder.append("金额(元):").append(amount).append("\r\n").append("请刷/插银行卡...");
			message = builder.toString();
		} else {
			message = "请刷/插银行卡...";
		}

		UIUtil.showProgressText(handler, message);
	}

	@Override
	public void onReturnCheckCardResult(EmvSwipeController.CheckCardResult checkCardResult,
			Hashtable<String, String> decodeData) {
		if (checkCardResult == EmvSwipeController.CheckCardResult.ICC) {// IC
			UIUtil.showProgressText(handler, "检测到芯片,开启PBOC流程...");

			LogUtil.info("检测到芯片卡");
			Date date = new Date();
			// Terminal time is 12 digits, two per field, from year to second.
			SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss"); // 创建日期格式化对象
			String terminalTime = sdf.format(date); // 根据"yyMMddHHmmss"格式对日期进行格式化
			Hashtable<String, Object> startEmvParameter = new Hashtable<String, Object>();
			startEmvParameter.put("terminalTime", terminalTime);
			startEmvParameter.put("checkCardTimeout", "120"); // second
			startEmvParameter.put("setAmountTimeout", "120"); // second
			startEmvParameter.put("selectApplicationTimeout", "120"); // second
			startEmvParameter.put("finalConfirmTimeout", "120"); // second
			startEmvParameter.put("onlineProcessTimeout", "120"); // second
			startEmvParameter.put("pinEntryTimeout", "120"); // second
			startEmvParameter.put("emvOption", "START");
			startEmvParameter.put("checkCardMode", EmvSwipeController.CheckCardMode.SWIPE_OR_INSERT);

			// The same tag list goes under three keys, so the reader encrypts it in online, batch
			// and reversal data alike.
			String[] onlineEncryptTags = { "9F09" };
			startEmvParameter.put("encOnlineMessageTags", onlineEncryptTags);

			String[] batchDataEncryptTags = { "9F09" };
			startEmvParameter.put("encBatchDataTags", batchDataEncryptTags);

			String[] reversalDataEncryptTags = { "9F09" };
			startEmvParameter.put("encReversalDataTags", reversalDataEncryptTags);

			// The EMV flow continues in the controller's request callbacks below and ends with the
			// card data in onReturnBatchData.
			controller.startEmv(startEmvParameter);
		} else if (checkCardResult == EmvSwipeController.CheckCardResult.MCR) { // Track Data
			try {
				LogUtil.info("检测到刷卡交易");

				LogUtil.info("刷卡成功[" + checkCardResult.name() + "]");
				// Both the KSN and the random number are required to derive the working key; the
				// KSN is cut to its first 16 characters.
				if (!decodeData.containsKey("ksn")) {
					throw new Exception("获取KSN失败");
				}

				String ksn = decodeData.get("ksn");
				if (ksn.length() < 16) {
					throw new Exception("KSN的长度[" + ksn.length() + "]有误");
				}

				ksn = ksn.substring(0, 16);
				String randomNumber = decodeData.get("randomNumber");
				if (randomNumber == null) {
					throw new Exception("获取随机数失败");
				}

				cardno = decodeData.get("PAN");
				LogUtil.info("卡号:" + maskCardno(cardno));
				LogUtil.info("有效期:****");

				// One working key decrypts both tracks of this swipe.
				byte[] wkByte = BbposUtil.getWK(ksn, randomNumber);

				String encTrack2 = decodeData.get("encTrack2");
				if (encTrack2 != null) {
					// 二磁数据
					byte[] track2Byte = DesUtil.decrypt(wkByte, ByteUtil.hex2byte(encTrack2));
					// Decrypted bytes become lowercase hex, 'f' padding is dropped and 'd' becomes
					// the separator, so hex "1234d5678f" yields "1234=5678".
					String track2str = ByteUtil.byte2hex(track2Byte).toLowerCase();
					track2str = track2str.replace("f", "");
					track2str = track2str.replace("d", "=");
					LogUtil.info("二磁道[****][" + track2str.length() + "]");

					// When the inherited isIcCard check marks the track as coming from a chip
					// card, the swipe is refused with E9 and no PIN is asked.
					if (isIcCard(track2str)) {
						closeAudio();
						transResult("E9", "刷卡失败,禁止降级交易!", null);
						return;
					}
					params.put("track2", track2str);
				}

				String encTrack3 = decodeData.get("encTrack3");
				if (encTrack3 != null) {
					byte[] track3Byte = DesUtil.decrypt(wkByte, ByteUtil.hex2byte(encTrack3));
					String track3str = ByteUtil.byte2hex(track3Byte).toLowerCase();
					track3str = track3str.replace("f", "");
					track3str = track3str.replace("d", "=");
					LogUtil.info("三磁道[****][" + track3str.length() + "]");

					params.put("track3", track3str);
				}

				// The reader is no longer needed once the tracks are decoded, so it is closed
				// before the PIN prompt.
				closeAudio();

				Mi1210Handler.inputPassword(handler, this);
			} catch (Exception e) {
				// Any missing key or decrypt failure in the swipe path is reported as E2.
				transResult("E2", "刷卡失败," + e.getMessage(), null);
			}

		} else if (checkCardResult.compareTo(EmvSwipeController.CheckCardResult.BAD_SWIPE) == 0) {// bad
																									// swipe
			transResult("E3", "刷卡失败,请重试!", null);
		} else {
			LogUtil.info("checkCardResult = " + checkCardResult);
			transResult("E5", "刷卡失败," + checkCardResult, null);
		}
	}

	@Override
	public void transResult(String code, String message, String amount) {
		// Closing first means every reported result releases the reader. closeAudio does nothing
		// once controller is null, so repeat calls add nothing.
		closeAudio();
		super.transResult(code, message, amount);
	}

	public void setPwdObj(EditText pwdObj) {
		this.pwdObj = pwdObj;
	}

	/**
	 * 密码框点击事件处理
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		LogUtil.info("dialog=" + dialog);
		LogUtil.info("which=" + which);

		String password = null;
		// Positive reads the typed PIN and negative cancels with E1. The dialog is not dismissed
		// on the cancel path.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			password = pwdObj.getText().toString();
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			transResult("E1", "用户取消刷卡", null);
			return;
		}

		try {
			// A usable TPK is 32 hex characters (16 bytes). Anything else forces a sign-in and
			// reload, and a TPK still null after that fails as E1.
			if (this.term.getTpk() == null || this.term.getTpk().length() != 32) {
				this.initTermKey(params);
				this.term = this.termDao.getBySerialno(this.term.getSerialno());

				if (this.term.getTpk() == null) {
					throw new Exception("签到失败");
				}
			}
			LogUtil.info("TPK[****][" + (this.term.getTpk() == null ? 0 : this.term.getTpk().length()) + "]");

			// Exactly 6 digits builds field52, an empty entry sends no PIN block, and any other
			// length fails.
			if (password.length() == 6) {// 需要密码
				LogUtil.info("卡号[" + maskCardno(this.cardno) + "]");
				// With PIN "123456", pad1 is cut to "06123456FFFFFFFF". With PAN
				// "1234567890123456", pad2 takes the 12 digits before the last one:
				// "0000456789012345".
				String pad1 = "0" + password.length() + password + "FFFFFFFFFFFFFFFF";
				String pad2 = "0000" + this.cardno.substring(cardno.length() - 13, cardno.length() - 1);

				pad1 = pad1.substring(0, 16);
				LogUtil.info("PAD2[****][" + pad2.length() + "]");

				// The stored TPK is itself encrypted under KeyIC.ENCRYPT_KEY, so it is decrypted
				// first. The XOR of both pads is then DES-encrypted with it and stored as hex in
				// field52.
				byte[] plainTpk = DesUtil.decrypt(KeyIC.ENCRYPT_KEY, ByteUtil.hex2byte(this.term.getTpk()));
				byte[] pinBlock = ByteUtil.xor(ByteUtil.hex2byte(pad1), ByteUtil.hex2byte(pad2));
				byte[] field52Byte = DesUtil.encrypt(plainTpk, pinBlock);

				params.put("field52", ByteUtil.byte2hex(field52Byte));
			} else if (password.length() > 0) {
				throw new Exception("密码的长度[" + password.length() + "]有误");
			}
		} catch (Exception e) {
			LogUtil.error("密码加密失败", e);
			transResult("E1", "密码加密失败", null);
			return;
		} finally {
			// Dismisses the dialog whether encryption succeeded or failed.
			if (dialog != null) {
				dialog.dismiss();
			}
		}

		// Only reached after PIN handling succeeds. The host exchange runs on its own thread with
		// the filled params.
		Thread th = new Thread(new PospThread(this, this.handler, params, this.transType));
		th.start();
	}

	@Override
	public void onRequestDisplayText(EmvSwipeController.DisplayText displayText) {
		LogUtil.info("text = " + displayText);
	}

	@Override
	public void onRequestSetAmount() {
		String amount = "0";
		String cashBackAmount = "0";
		EmvSwipeController.TransactionType transactionType;

		// With an amount, the chip is told to run a GOODS transaction for that amount; without
		// one, an INQUIRY with "0". Cashback is always "0".
		if (params.containsKey("amount")) {
			amount = params.getProperty("amount");
			transactionType = EmvSwipeController.TransactionType.GOODS;
		} else {
			transactionType = EmvSwipeController.TransactionType.INQUIRY;
		}

		controller.setAmount(amount, cashBackAmount, "156", transactionType);
	}

	@Override
	public void onRequestPinEntry() {
		// Answers the reader's PIN request with a constant; the cardholder PIN for field52 is
		// collected later through the dialog in onClick.
		controller.sendPinEntryResult("111111");
	}

	@Override
	public void onOnlineProcessDataDetected() {
		LogUtil.info("正在交易...");
	}

	@Override
	public void onRequestOnlineProcess(String tlv) {
		// Answers the reader's online request with a fixed response string without contacting the
		// host; the real host exchange happens later in PospThread.
		String responseHexString = "8A023030";
		controller.sendOnlineProcessResult(responseHexString);
	}

	@Override
	public void onReturnBatchData(String tlv) {
		// decode TLV string to hashtable
		Map map = EmvSwipeController.decodeTlv(tlv);
		try {
			@SuppressWarnings("unchecked")
			Map<String, String> decodeData = map;
			cardno = decodeData.get("maskedPAN");
			LogUtil.info("卡号:" + cardno);
			LogUtil.info("有效期:****");
			LogUtil.info("卡序列号:0" + decodeData.get("5F34"));
			// The sequence number gets a leading "0", so "01" becomes "001" in field23.
			params.put("field23", "0" + decodeData.get("5F34"));

			String randomNumber = decodeData.get("CA");
			String ksn = decodeData.get("C3").substring(0, 16);
			byte[] wkByte = BbposUtil.getWK(ksn, randomNumber);

			String encTrack2 = decodeData.get("C8");
			if (encTrack2 != null) {
				byte[] track2 = DesUtil.decrypt(wkByte, ByteUtil.hex2byte(encTrack2));
				String track2str = ByteUtil.byte2hex(track2).toLowerCase();
				track2str = track2str.replace("f", "");
				track2str = track2str.replace("d", "=");
				LogUtil.info("二磁道[****][" + track2str.length() + "]");
				params.put("track2", track2str);
				// The full PAN from track 2, up to the '=', replaces the masked one because the
				// PIN block needs the real digits.
				cardno = track2str.substring(0, track2str.indexOf("="));
			}

			String field55 = decodeData.get("C5");
			LogUtil.info("field55 : " + field55);
			if (field55 != null) {
				byte[] field55Byte = DesUtil.decrypt(wkByte, ByteUtil.hex2byte(field55));
				field55 = ByteUtil.byte2hex(field55Byte).toUpperCase();
				LogUtil.info("芯片卡数据" + ":[****][" + field55.length() + "]");

				int index = field55.indexOf("9F4104");
				if (index == -1) {
					throw new Exception("获取芯片数据异常");
				}

				// Keeps everything up to the "9F4104" marker, the marker's 6 characters and 8 more
				// hex characters (4 bytes), dropping the rest. Without the marker the read fails
				// as E4.
				field55 = field55.substring(0, index + 14);
				LogUtil.info("55域信息" + ":[****][" + field55.length() + "]");
				params.put("field55", field55);
			}

			closeAudio();
			// Closes the reader and prompts for the PIN, just as the swipe path does.
			Mi1210Handler.inputPassword(handler, this);
		} catch (Exception e) {
			transResult("E4", "刷卡失败," + e.getMessage(), null);
		}
	}

	@Override
	public void onReturnTransactionResult(EmvSwipeController.TransactionResult transactionResult,
			Hashtable<String, String> decodeData) {
		LogUtil.info("交易完成, data.size() = " + decodeData.size());
		closeAudio();
	}

	/**
	 * Keeps the first 6 and last 4 digits, so "1234567890123456" logs as "123456****3456". Values
	 * of 10 characters or fewer become "****", and null stays null.
	 */
	private static String maskCardno(String value) {
		if (value == null) {
			return null;
		}
		if (value.length() <= 10) {
			return "****";
		}
		return value.substring(0, 6) + "****" + value.substring(value.length() - 4);
	}

	private void closeAudio() {
		// Acts only while a controller exists and the device is present: it stops audio, resets
		// the controller and drops it. Later calls then do nothing.
		if (controller != null && controller.isDevicePresent()) {
			LogUtil.info("停止音频设备...");
			controller.stopAudio();
			controller.resetEmvSwipeController();
			controller = null;
		}
	}

	@Override
	public void onDeviceUnplugged() {
		LogUtil.info("设备被拔出");
		closeAudio();
		UIUtil.stopProgressDialog(handler);
		UIUtil.showMessage(handler, "请插入MI-1210设备后,重新交易!");
	}

	@Override
	public void onError(EmvSwipeController.Error errorState, String message) {
		LogUtil.info("操作出错, " + errorState.name());
		closeAudio();

		UIUtil.stopProgressDialog(handler);
		UIUtil.showMessage(handler, "交易失败, " + errorState.name());
	}

	@Override
	public void onAutoConfigCompleted(boolean arg0, String arg1) {
		LogUtil.info("onAutoConfigCompleted()方法被调用");
	}

	@Override
	public void onAutoConfigError(EmvSwipeController.AutoConfigError arg0) {
		LogUtil.info("onAutoConfigError()方法被调用");
	}

	@Override
	public void onAutoConfigProgressUpdate(double arg0) {
		LogUtil.info("onAutoConfigProgressUpdate()方法被调用");
	}

	@Override
	public void onBatchDataDetected() {
		LogUtil.info("onBatchDataDetected()方法被调用");
	}

	@Override
	public void onBatteryLow(EmvSwipeController.BatteryStatus batteryStatus) {
		LogUtil.info("onBatteryLow()方法被调用");
		UIUtil.stopProgressDialog(handler);
		UIUtil.showMessage(handler, "POS设备电量不足,请及时充电!");
		closeAudio();
	}

	@Override
	public void onDeviceHere(boolean isDeviceHere) {
		LogUtil.info("onDeviceHere()方法被调用");

	}

	@Override
	public void onNoDeviceDetected() {
		LogUtil.info("onNoDeviceDetected()方法被调用");

	}

	@Override
	public void onPowerDown() {
		LogUtil.info("onPowerDown()方法被调用");
	}

	@Override
	public void onRequestAdviceProcess(String arg0) {
		LogUtil.info("onRequestAdviceProcess()方法被调用");

	}

	@Override
	public void onRequestCheckServerConnectivity() {
		LogUtil.info("onRequestCheckServerConnectivity()方法被调用");

	}

	@Override
	public void onRequestClearDisplay() {
		LogUtil.info("onRequestClearDisplay()方法被调用");

	}

	@Override
	public void onRequestFinalConfirm() {
		LogUtil.info("onRequestFinalConfirm()方法被调用");

	}

	@Override
	public void onRequestReferProcess(String arg0) {
		LogUtil.info("onRequestReferProcess()方法被调用");

	}

	@Override
	public void onRequestSelectApplication(ArrayList<String> appList) {
		LogUtil.info("onRequestSelectApplication()方法被调用");

	}

	@Override
	public void onRequestTerminalTime() {
		LogUtil.info("onRequestTerminalTime()方法被调用");

	}

	@Override
	public void onRequestVerifyID(String arg0) {
		LogUtil.info("onRequestVerifyID()方法被调用");

	}

	@Override
	public void onReturnApduResult(boolean arg0, String arg1, int arg2) {
		LogUtil.info("onReturnApduResult()方法被调用");

	}

	@Override
	public void onReturnApduResultWithPkcs7Padding(boolean arg0, String arg1) {
		LogUtil.info("onReturnApduResultWithPkcs7Padding()方法被调用");

	}

	@Override
	public void onReturnCAPKDetail(CAPK arg0) {
		LogUtil.info("onReturnCAPKDetail()方法被调用");

	}

	@Override
	public void onReturnCAPKList(List<CAPK> arg0) {
		LogUtil.info("onReturnCAPKList()方法被调用");

	}

	@Override
	public void onReturnCAPKLocation(String arg0) {
		LogUtil.info("onReturnCAPKLocation()方法被调用");

	}

	@Override
	public void onReturnCancelCheckCardResult(boolean arg0) {
		LogUtil.info("onReturnCancelCheckCardResult()方法被调用");

	}

	@Override
	public void onReturnEmvCardBalance(boolean arg0, String arg1) {
		LogUtil.info("onReturnEmvCardBalance()方法被调用");

	}

	@Override
	public void onReturnEmvCardDataResult(boolean arg0, String arg1) {
		LogUtil.info("onReturnEmvCardDataResult()方法被调用");

	}

	@Override
	public void onReturnEmvCardNumber(String arg0) {
		LogUtil.info("onReturnEmvCardNumber()方法被调用");

	}

	@Override
	public void onReturnEmvLoadLog(String[] arg0) {
		LogUtil.info("onReturnEmvLoadLog()方法被调用");

	}

	@Override
	public void onReturnEmvReport(String arg0) {
		LogUtil.info("onReturnEmvReport()方法被调用");

	}

	@Override
	public void onReturnEmvReportList(Hashtable<String, String> arg0) {
		LogUtil.info("onReturnEmvReportList()方法被调用");

	}

	@Override
	public void onReturnEmvTransactionLog(String[] arg0) {
		LogUtil.info("onReturnEmvTransactionLog()方法被调用");

	}

	@Override
	public void onReturnEncryptDataResult(boolean arg0, Hashtable<String, String> arg1) {
		LogUtil.info("onReturnEncryptDataResult()方法被调用");

	}

	@Override
	public void onReturnEncryptPinResult(Hashtable<String, String> arg0) {
		LogUtil.info("onReturnEncryptPinResult()方法被调用");

	}

	@Override
	public void onReturnKsn(Hashtable<String, String> arg0) {
		LogUtil.info("onReturnKsn()方法被调用");

	}

	@Override
	public void onReturnNfcDataResult(EmvSwipeController.NfcDataExchangeStatus arg0, String arg1, int arg2) {
		LogUtil.info("onReturnNfcDataResult()方法被调用");

	}

	@Override
	public void onReturnPowerOffIccResult(boolean arg0) {
		LogUtil.info("onReturnPowerOffIccResult()方法被调用");

	}

	@Override
	public void onReturnPowerOffNfcResult(boolean arg0) {
		LogUtil.info("onReturnPowerOffNfcResult()方法被调用");

	}

	@Override
	public void onReturnPowerOnIccResult(boolean arg0, String arg1, String arg2, int arg3) {
		LogUtil.info("onReturnPowerOnIccResult()方法被调用");

	}

	@Override
	public void onReturnPowerOnNfcResult(boolean arg0, String arg1, int arg2) {
		LogUtil.info("onReturnPowerOnNfcResult()方法被调用");

	}

	@Override
	public void onReturnReadTerminalSettingResult(EmvSwipeController.TerminalSettingStatus arg0, String arg1) {
		LogUtil.info("onReturnReadTerminalSettingResult()方法被调用");

	}

	@Override
	public void onReturnReversalData(String arg0) {
		LogUtil.info("onReturnReversalData()方法被调用");

	}

	@Override
	public void onReturnStartEmvResult(EmvSwipeController.StartEmvResult arg0, String arg1) {
		LogUtil.info("onReturnStartEmvResult()方法被调用");

	}

	@Override
	public void onReturnTransactionLog(String arg0) {
		LogUtil.info("onReturnTransactionLog()方法被调用");

	}

	@Override
	public void onReturnTransactionResult(EmvSwipeController.TransactionResult arg0) {
		LogUtil.info("onReturnTransactionResult()方法被调用");

	}

	@Override
	public void onReturnUpdateCAPKResult(boolean arg0) {
		LogUtil.info("onReturnUpdateCAPKResult()方法被调用");

	}

	@Override
	public void onReturnUpdateTerminalSettingResult(EmvSwipeController.TerminalSettingStatus arg0) {
		LogUtil.info("onReturnUpdateTerminalSettingResult()方法被调用");

	}

	@Override
	public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> arg0) {
		LogUtil.info("onReturnViposBatchExchangeApduResult()方法被调用");

	}

	@Override
	public void onReturnViposExchangeApduResult(String arg0) {
		LogUtil.info("onReturnViposExchangeApduResult()方法被调用");

	}

	@Override
	public void onReversalDataDetected() {
		LogUtil.info("onReversalDataDetected()方法被调用");

	}

}
