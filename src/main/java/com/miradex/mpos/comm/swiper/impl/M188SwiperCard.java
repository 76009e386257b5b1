/*
 * Drives one card read on a Bluetooth card reader through the WisePadController callback interface
 * and turns what the reader returns into the fields of a payment request. swiper() hands the
 * controller to M188Handler to connect. onBTv2Connected asks for device info, onReturnDeviceInfo
 * checks the serial number and starts checkCard, and onReturnCheckCardResult splits into a
 * magnetic-stripe path or a chip (EMV) path that ends in onRequestOnlineProcess. Both paths open
 * the PIN dialog, whose onClick adds the encrypted PIN block to params and starts a PospThread to
 * send it. The flags running, connected, hasCheckCard and status are shared across callbacks so
 * that closeDevice, error reporting and disconnect messages act only once and in the right state.
 */
package com.miradex.mpos.comm.swiper.impl;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Handler;
import android.widget.EditText;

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
import com.miradex.mpos.dao.impl.TermDao;
import com.miradex.mpos.handler.pos.M188Handler;
import com.miradex.mpos.ic.KeyIC;
import com.miradex.mpos.util.UIUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

/**
 * Acts as both the reader's listener and the PIN dialog's button listener, so callbacks from the
 * device and from the UI all write into the same params, ksn and cardno.
 */
public class M188SwiperCard extends AbsSwiperCard implements WisePadControllerListener, OnClickListener {
	private WisePadController controller;
	private BluetoothDevice device;
	protected BlueToothBean blueTooth;
	//发送报文参数
	private Properties params;
	private TermBean term;
	private TermDao termDao;
	
	/**
	 * Lets the catch-all branch of onError report a failure only once per swiper() call; swiper()
	 * sets it to true and that branch clears it.
	 */
	private boolean status = true;
	//是否连接
	private boolean connected = false;
	//是否进入刷卡
	private boolean hasCheckCard = false;
	//连接中失败
	private int connectTime = 0;
	//是否真正进行中
	private boolean running = false;
	
	/**
	 * Holds the first 16 characters of the reader's KSN; the work key for decrypting tracks and
	 * chip data is derived from it.
	 */
	private String ksn;
	/**
	 * Set by whichever card path runs and read later in onClick to build the PIN block, so a card
	 * callback must come before the dialog is confirmed.
	 */
	private String cardno;
	/**
	 * 
	 * 
	 * @param activity
	 * @param handler
	 * @param blueTooth
	 * @param term
	 * @param params
	 * @param transType
	 */
	public M188SwiperCard(Activity activity, Handler handler,
			BlueToothBean blueTooth, TermBean term, 
			Properties params, String transType) {
		super(activity, handler, transType);
		this.blueTooth = blueTooth;
		this.params = params;
		this.term = term;
		this.termDao = new TermDao(activity);
	}

	
	/**
	 * 传递打卡设备
	 * 
	 * @param controller
	 */
	public void setController(WisePadController controller) {
		this.controller = controller;
	}
	
	/**
	 * Returns no key; the PIN key used by this reader comes from the stored terminal record in
	 * onClick.
	 */
	@Override
	public byte[] getPlainMasterKey(String enKey) throws Exception {
		return null;
	}
	
	@Override
	public void updateWorkingKey(byte[] masterkey, String enKey) throws Exception {
	}

	//关闭设备
	private void closeDevice() {
		running = false;
		if (controller != null) {
			boolean devicePresent = controller.isDevicePresent();
			LogUtil.info("设备存在["+ devicePresent +"], 是否刷卡["+ hasCheckCard + "], 是否连接["+ connected + "]");
			if (devicePresent) {
				if (hasCheckCard) {
					LogUtil.info("撤销当前的刷卡动作");
					controller.cancelCheckCard(); 
				}
				LogUtil.info("停止设备的运转");
			}
			controller.stopBTv2();
		} else {
			LogUtil.info("设备未连接,无需关闭");
		}
	}
	
	public void setDevice(BluetoothDevice device) {
		this.device = device;
	}

	//卡号掩码显示
	private static String maskCardNo(String no) {
		if (no == null || no.length() < 10) {
			return "****";
		}
		return no.substring(0, 6) + "****" + no.substring(no.length() - 4);
	}

	//设备连接断开事件
	@Override
	public void onBTv2Disconnected() {
		LogUtil.info("方法onBTv2Disconnected()被调用");
		LogUtil.info("设备连接被断开");
		if (!connected) {
			UIUtil.stopProgressDialog(handler);
			if (running) {
				UIUtil.showMessage(handler, "连接设备失败,请重试!");
			}
		}
	}

	//异常
	@Override
	public void onError(Error error, String message) {
		LogUtil.info("方法onError()被调用");
		LogUtil.info("失败原因:" + error.name());
		LogUtil.info("错误信息:" + message);
		// An already-started link is treated as usable, so the flow carries on by asking for
		// device info again.
		if(error.compareTo(Error.BTV2_ALREADY_STARTED) == 0) {
			controller.getDeviceInfo();
		} else if (error.compareTo(Error.TIMEOUT) == 0) {
			transResult("E0","刷卡失败,连接超时.",null);
			closeDevice();
		} else if (error.compareTo(Error.DEVICE_BUSY) == 0) {
			transResult("E0","刷卡失败,设备忙.",null);
			closeDevice();
		} else {
			// Other errors end the swipe only once a connection exists and the swipe is live, and
			// only the first time, because status is cleared here.
			if (connected && status && running) {
				closeDevice();
				status = false;
				transResult("E0","刷卡失败," + error.name(),null);
			}
		}
	}

	@Override
	public void swiper() throws Exception {
		try {
			// Resets the per-swipe flags before connecting so earlier errors or closes do not
			// block this run's reporting.
			status = true;
			running = true;
			UIUtil.showProgressText(handler, "初始化设备...");
			((M188Handler)handler).setWisepadParam(controller, this, blueTooth);
			M188Handler.swiperM188Wisepad(handler);
			UIUtil.showProgressText(handler, "连接读卡器[" + blueTooth.getTermName() +"]...");
		} catch (Exception e) {
			LogUtil.error("刷卡失败", e);
			closeDevice();
			UIUtil.stopProgressDialog(handler);
			UIUtil.showMessage(handler, e.getMessage());
		}
	}

	private EditText pwdObj;
	public void setPwdObj(EditText pwdObj) {
		this.pwdObj = pwdObj;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		LogUtil.info("dialog=" + dialog);
		LogUtil.info("which=" + which);
		String password = null;
		if (which ==  DialogInterface.BUTTON_POSITIVE) {
			password = pwdObj.getText().toString();
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			transResult("E1","用户取消刷卡",null);
			return;
		}
		
		try {
			// A stored TPK is expected as 32 hex characters (16 bytes); otherwise the terminal
			// signs in again and the record is reloaded so the new key is picked up.
			if (term.getTpk() == null || term.getTpk().length() != 32) {
				initTermKey(params);
				term = termDao.getBySerialno(term.getSerialno());
				if (term.getTpk() == null) {
					throw new Exception("签到失败");
				}
			}
			
			LogUtil.info("TPK[" + term.getTpk()+ "][" + (term.getTpk() == null ? 0 : term.getTpk().length()) +"]");

			// Only a six-digit PIN is encrypted; an empty PIN sends no field52, and any other
			// length fails the transaction.
			if (password.length() == 6) {
				LogUtil.info("卡号["+ maskCardNo(cardno) + "]");
				// Builds the PIN field: "0", the length, the digits and F padding cut to 16 hex
				// digits, e.g. "123456" gives "06123456FFFFFFFF".
				String pad1 = "0" + password.length() + password + "FFFFFFFFFFFFFFFF";
				// Takes the 12 PAN digits before the last one, e.g. "1234567890123456" gives
				// "0000456789012345"; the card number must have at least 13 characters.
				String pad2 = "0000" + cardno.substring(cardno.length() - 13, cardno.length() - 1);
				pad1 = pad1.substring(0, 16);
				
				// The stored TPK is kept encrypted under KeyIC.ENCRYPT_KEY and is decrypted here
				// only to encrypt the PIN block.
				byte[] plainTpk = DesUtil.decrypt(KeyIC.ENCRYPT_KEY, ByteUtil.hex2byte(term.getTpk()));

				byte[] pinBlock = ByteUtil.xor(ByteUtil.hex2byte(pad1), ByteUtil.hex2byte(pad2));
				byte[] field52 = DesUtil.encrypt(plainTpk, pinBlock);
				params.put("field52", ByteUtil.byte2hex(field52));
			} else if (password.length() > 0) {
				throw new Exception("密码的长度["+password.length() + "]有误");
			}
		} catch (Exception e) {
			LogUtil.error("密码加密失败", e);
			closeDevice();
			transResult("E1","密码加密失败",null);
			return;
		} finally {
			// The dialog is dismissed on both the success and failure paths.
			if (dialog != null) {
				dialog.dismiss();
			}
		}
		// The transaction is sent on a new thread only after the PIN step succeeds, carrying all
		// fields collected in params.
		Thread thread = new Thread(new PospThread(this, this.handler, this.params, this.transType));
		thread.start();
	}
	
	//连接成功事件
	@Override
	public void onBTv2Connected(BluetoothDevice device) {
		LogUtil.info("已连接到BBPOS设备");
		UIUtil.showProgressText(handler, "连接成功,验证设备信息...");
		// Marks the link as up so that a later disconnect is no longer treated as a failed
		// connection.
		connected = true;
		controller.getDeviceInfo();
	}

	@Override
	public void onReturnDeviceInfo(Hashtable<String, String> data) {
		//校验机身号,未签到时先签到,然后开始检卡
		try {
			// The device's csn is cut to 14 characters before it is compared with the paired
			// device's serial number.
			String serialno = "";
			if (data.containsKey("csn")) {
				serialno = data.get("csn");
				if(serialno.length() > 14) {
					serialno = serialno.substring(0, 14);
				}
			}
			LogUtil.info("获取设备信息成功,机身号[" + serialno + "]");
			UIUtil.showProgressText(handler, "获取成功,设备机身号[" + serialno + "]");
			
			if (!blueTooth.getSerialno().equals(serialno)) {
				throw new Exception( "机身号["+serialno + "/" + blueTooth.getSerialno() +"]不匹配");
			}
			UIUtil.showProgressText(handler, "设备信息验证成功");

			TermBean term = dao.getBySerialno(blueTooth.getSerialno());
			
			// Signs in first when no TPK is stored, so that a key exists before the card is read.
			if (term.getTpk() == null || term.getTpk().trim().equals("")) {
				if (!initTermKey(params)) {
					throw new Exception("签到失败");
				}
			}
			
			Hashtable<String,Object> param = new Hashtable<String,Object>();
			param.put("checkCardMode",CheckCardMode.SWIPE_OR_INSERT);
			controller.checkCard(param);
			// Set only after checkCard has been issued, so closeDevice knows it has a card read to
			// cancel.
			hasCheckCard = true;
		} catch (Exception e) {
			closeDevice();
			transResult("E2","刷卡失败," + e.getMessage(), null);
		}
	}
	
	//等待卡数据
	@Override
	public void onWaitingForCard(CheckCardMode mode) {
		LogUtil.info("请刷卡/插卡...");
		String message ;
		// Balance queries show no amount; every other transaction type shows the amount from
		// params.
		if(!"cardQuery".equals(this.transType)){
			String amount = this.params.getProperty("amount");
			message = "金额(元):"+amount+"\r\n请刷/插银行卡...";
		}else{
			message = "请刷/插银行卡...";
		}
		UIUtil.showProgressText(handler, message);
	}

	//用户取消
	@Override
	public void onReturnCancelCheckCardResult(boolean isSuccess) {
		LogUtil.info("用户取消刷卡["+isSuccess + "]");
		closeDevice();
		transResult("E3","刷卡失败,",null);
	}

	//刷卡结果
	@Override
	public void onReturnCheckCardResult(
			CheckCardResult checkCardResult,
			Hashtable<String, String> decodeData) {
		// The card read has ended whatever its result, so closeDevice must not cancel it again.
		hasCheckCard = false;
		// A chip card moves into the EMV flow; the reader then calls onRequestSetAmount,
		// onRequestTerminalTime, onRequestFinalConfirm and onRequestOnlineProcess.
		if (checkCardResult.compareTo(CheckCardResult.ICC) == 0) {
			UIUtil.showProgressText(handler, "检测到芯片,开启PBOC流程...");
			LogUtil.info("检测到芯片卡");
			Hashtable<String,Object> param = new Hashtable<String,Object>();
			param.put("emvOption",EmvOption.START);
			param.put("checkCardMode",CheckCardMode.SWIPE_OR_INSERT);
			controller.startEmv(param);
		} else if (checkCardResult.compareTo(CheckCardResult.MCR) == 0) {
			try {
				LogUtil.info("检测到刷卡交易");
				LogUtil.info("刷卡成功[" + checkCardResult.name() + "]");
				if (!decodeData.containsKey("ksn")) {
					throw new Exception("获取KSN失败");
				}
				ksn = decodeData.get("ksn");
				// Needs at least 16 characters; only the first 16 are kept for deriving the work
				// key.
				if (ksn.length() < 16) {
					throw new Exception("KSN的长度["+ ksn.length() + "]有误");
				}
				ksn = ksn.substring(0, 16);
				String randomNumber = decodeData.get("randomNumber");
				if (randomNumber == null) {
					throw new Exception("获取随机数失败");
				}

				cardno = decodeData.get("PAN");
				LogUtil.info("卡号:" + maskCardNo(cardno));
				byte[] wk = BbposUtil.getWK(ksn, randomNumber);
				
				String encTrack2 = decodeData.get("encTrack2");
				if (encTrack2 != null && !encTrack2.equals("")) {
					byte[] track2 = DesUtil.decrypt(wk, ByteUtil.hex2byte(encTrack2));
					// Turns decrypted bytes into track text: lowercase hex, every 'f' removed and
					// 'd' changed to '=', e.g. "1234d5678f" becomes "1234=5678".
					String track2str = ByteUtil.byte2hex(track2).toLowerCase().replace("f", "").replace("d", "=");
					LogUtil.info("二磁道长度:" + track2str.length());
					// A stripe read from a card that isIcCard flags is refused with E9, so such
					// cards must go through the chip path.
					if (this.isIcCard(track2str)){
						closeDevice();
						transResult("E9","刷卡失败,禁止降级交易!",null);
						return;
					}
					params.put("track2", track2str);
				}
				String encTrack3 = decodeData.get("encTrack3");
				if (encTrack3 != null && !encTrack3.equals("")) {
					byte[] track3 = DesUtil.decrypt(wk, ByteUtil.hex2byte(encTrack3));
					String track3str = ByteUtil.byte2hex(track3).toLowerCase().replace("f", "").replace("d", "=");
					LogUtil.info("三磁道长度:" + track3str.length());
					params.put("track3", track3str);
				}
				// Opens the PIN dialog; the transaction continues in onClick.
				M188Handler.inputPassword(handler, this);
			} catch (Exception e) {
				closeDevice();
				transResult("E4","刷卡失败," + e.getMessage(), null);
			}
		} else if (checkCardResult.compareTo(CheckCardResult.BAD_SWIPE) == 0) {
			closeDevice();
			transResult("E5","刷卡失败,请重试!", null);
		} else {
			LogUtil.info("未知的交易类型["+checkCardResult + "]");
			closeDevice();
			transResult("E5","刷卡失败," + checkCardResult, null);
		}
	}

	@Override
	public void onRequestPinEntry(PinEntrySource pinEntrySource) {
		LogUtil.info("方法onRequestPinEntry()被调用");
		controller.sendPinEntryResult("111111");
	}

	@Override
	public void onReturnPinEntryResult(PinEntryResult pinEntryResult, Hashtable<String, String> result) {
		LogUtil.info("方法onReturnPinEntryResult()被调用");
	}

	@Override
	public void onRequestTerminalTime() {
		Date date = new Date();
		// Sends the time as 12 characters in yyMMddHHmmss form.
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		String terminalTime = sdf.format(date);
		LogUtil.info("终端时间:" + terminalTime);
		controller.sendTerminalTime(terminalTime);
	}

	@Override
	public void onRequestDisplayText(DisplayText displayText) {
		LogUtil.info(displayText.name());
	}

	@Override
	public void onRequestSetAmount() {
		String amount = "0";
		String cash = "0";
		TransactionType type;
		// With an amount in params the reader is told it is a goods sale; without one it is an
		// inquiry with amount "0". Cashback is always "0".
		if (params.containsKey("amount")) {
			amount = params.getProperty("amount");
			type = TransactionType.GOODS;
		} else {
			type = TransactionType.INQUIRY;
		}
		CurrencyCharacter[] currencies = new CurrencyCharacter[]{CurrencyCharacter.YUAN};
		boolean flag = controller.setAmount(amount, cash, "156", type, currencies);
		LogUtil.info("输入交易金额["+ amount + "][" + flag + "]");
	}

	@Override
	public void onReturnAmountConfirmResult(boolean isSuccess) {
		LogUtil.info("用户已经确认交易金额["+isSuccess + "]");
		// Declining the amount on the reader ends the transaction with E8; confirming it needs no
		// action here.
		if (!isSuccess) {
			LogUtil.info("用户未确认金额,交易结束!");
			closeDevice();
			transResult("E8","用户未确认金额,交易结束!", null);
		}
		
	}

	@Override
	public void onRequestFinalConfirm() {
		// Always confirms the transaction to the reader without asking the user.
		controller.sendFinalConfirmResult(true);
		LogUtil.info("程序已经确认了交易");
	}

	@Override
	public void onRequestOnlineProcess(String tlv) {
		Hashtable<String, String> tlvFields = WisePadController.decodeTlv(tlv);
		try {
			Hashtable<String, String> decodeData = tlvFields;
			cardno = decodeData.get("maskedPAN");
			LogUtil.info("卡号:" + maskCardNo(cardno));
			// Keeps the first 16 characters of the message KSN, as on the stripe path.
			ksn = decodeData.get("onlineMessageKsn").substring(0, 16);
			String randomNumber = decodeData.get("encTrack2EqRandomNumber");
			String encTrack2Eq = decodeData.get("encTrack2Eq");
			
			byte[] wk = BbposUtil.getWK(ksn, randomNumber);
		
			if (encTrack2Eq != null && !encTrack2Eq.equals("")) {
				byte[] track2 = DesUtil.decrypt(wk, ByteUtil.hex2byte(encTrack2Eq));
				String track2str = ByteUtil.byte2hex(track2).toLowerCase().replace("f", "").replace("d", "=");
				LogUtil.info("二磁道长度:" + track2str.length());
				params.put("track2", track2str);
				// The card number is replaced by the track-2 part before '='.
				cardno = track2str.substring(0, track2str.indexOf("="));
			}
		
			if (decodeData.containsKey("5F34")) {
				// Adds a leading zero, e.g. "01" becomes "001".
				params.put("field23", "0" + decodeData.get("5F34"));
			}
			
			String field55 = decodeData.get("encOnlineMessage");
			
			byte[] field55Byte = DesUtil.decrypt(wk, ByteUtil.hex2byte(field55));
			field55 = ByteUtil.byte2hex(field55Byte).toUpperCase();
			LogUtil.info("芯片卡数据长度:" + field55.length());
			int index = field55.indexOf("9F4104");
			if (index == -1) {
				throw new Exception("获取芯片数据异常");
			}
			// Keeps everything up to 14 hex characters past the start of the marker: the 6 marker
			// characters plus 8 more. For example, a marker at index 100 gives substring(0, 114).
			field55 = field55.substring(0, index + 14);
			LogUtil.info("55域长度:" + field55.length());
			params.put("field55", field55);
		
			// Returns a fixed online result to the reader and closes it before the PIN dialog, so
			// the host request is sent after the reader is closed.
			controller.sendOnlineProcessResult("8A023030");
			closeDevice();
		
			M188Handler.inputPassword(handler, this);
		} catch (Exception e) {
			closeDevice();
			transResult("E9","用户未确认金额,交易结束!", null);
		}
	}

	@Override
	public void onReturnBatchData(String tlv) {
		LogUtil.info(tlv);		
	}

	
	@Override
	public void onReturnTransactionResult(TransactionResult transactionResult) {
		LogUtil.info("方法onReturnTransactionResult()被调用");
		LogUtil.info("result = " + transactionResult.name());
		closeDevice();
	}

	@Override
	public void onAudioDeviceNotFound() {
		LogUtil.info("方法onAudioDeviceNotFound()被调用");
	}

	@Override
	public void onBTv2Detected() {
		LogUtil.info("方法onBTv2Detected()被调用");
	}

	@Override
	public void onBTv2DeviceListRefresh(List<BluetoothDevice> foundDevices) {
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
	public void onBTv4DeviceListRefresh(List<BluetoothDevice> foundDevices) {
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

	@Override
	public void onBatteryLow(BatteryStatus status) {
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
	public void onRequestAdviceProcess(String tlv) {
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
	public void onRequestPrintData(int index, boolean isReprint) {
		LogUtil.info("方法onRequestPrintData()被调用");
	}

	@Override
	public void onRequestReferProcess(String referData) {
		LogUtil.info("方法onRequestReferProcess()被调用");
	}

	@Override
	public void onRequestSelectApplication(ArrayList<String> aidList) {
		LogUtil.info("方法onRequestSelectApplication()被调用");
	}

	@Override
	public void onRequestVerifyID(String wisepadVerifyIdData) {
		LogUtil.info("方法onRequestVerifyID()被调用");
	}

	@Override
	public void onReturnAmount(Hashtable<String, String> decodeData) {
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
	public void onReturnDisableInputAmountResult(boolean isSuccess) {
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
	public void onReturnEmvCardNumber(String cardNumber) {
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
	public void onReturnEnableInputAmountResult(boolean isSuccess) {
		LogUtil.info("方法onReturnEnableInputAmountResult()被调用");
	}

	@Override
	public void onReturnEncryptDataResult(boolean isSuccess,
			Hashtable<String, String> arg1) {
		LogUtil.info("方法onReturnEncryptDataResult()被调用");
	}

	@Override
	public void onReturnEncryptPinResult(Hashtable<String, String> decodeData) {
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
	public void onReturnPowerOnIccResult(
			boolean isSuccess,
			String atr, String atrLength,
			int dataAdditionalLength) {
		LogUtil.info("方法onReturnPowerOnIccResult()被调用");
	}

	@Override
	public void onReturnPrintResult(PrintResult arg0) {
		LogUtil.info("方法onReturnPrintResult()被调用");
	}

	@Override
	public void onReturnReadTerminalSettingResult(TerminalSettingStatus arg0,
			String arg1) {
		LogUtil.info("方法onReturnReadTerminalSettingResult()被调用");
	}

	@Override
	public void onReturnReversalData(String arg0) {
		LogUtil.info("方法onReturnReversalData()被调用");
	}

	@Override
	public void onReturnStartEmvResult(StartEmvResult arg0, String arg1) {
		LogUtil.info("方法onReturnStartEmvResult()被调用");
	}

	@Override
	public void onReturnTransactionLog(String arg0) {
		LogUtil.info("方法onReturnTransactionLog()被调用");
	}

	@Override
	public void onReturnTransactionResult(TransactionResult arg0, Hashtable<String, String> arg1) {
		LogUtil.info("方法onReturnTransactionResult()被调用");
	}

	@Override
	public void onReturnUpdateTerminalSettingResult(TerminalSettingStatus arg0) {
		LogUtil.info("方法onReturnUpdateTerminalSettingResult()被调用");
	}

	@Override
	public void onReturnViposBatchExchangeApduResult(
			Hashtable<Integer, String> arg0) {
		LogUtil.info("方法onReturnViposBatchExchangeApduResult()被调用");
	}

	@Override
	public void onReturnViposExchangeApduResult(String arg0) {
		LogUtil.info("方法onReturnViposExchangeApduResult()被调用");
	}

	@Override
	public void onWaitingReprintOrPrintNext() {
		LogUtil.info("方法onWaitingReprintOrPrintNext()被调用");
	}


	@Override
	protected void showMessageOnScreen(String message, int keepGap,
			boolean isValue) {
	}
}
