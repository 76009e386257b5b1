/*
 * Drives a Bluetooth card terminal through one card transaction, building on the inherited Newland
 * swiper base. swiper() loads the driver and connects, checks the device serial against the paired
 * record, and signs in when no PIN key is stored, then waits for a swipe or a chip insert. A swipe
 * goes straight to track reading and PIN entry. A chip insert starts the EMV flow, and its
 * onRequestOnline callback gathers chip fields before the same track and PIN steps. Results
 * collect in the shared params Properties and go to a PospThread, while failures are reported
 * through transResult with codes E1, E2 or E3.
 */
package com.miradex.mpos.comm.swiper.impl;

import android.app.Activity;
import android.os.Handler;

import com.newland.me.ConnUtils;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.CardResultType;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.cardreader.OpenCardType;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;
import com.miradex.mpos.bean.BlueToothBean;
import com.miradex.mpos.bean.TermBean;
import com.miradex.mpos.comm.posp.PospThread;
import com.miradex.mpos.comm.swiper.abs.AbsNewLandSwiperCard;
import com.miradex.mpos.comm.swiper.abs.NewlandCardReader;
import com.miradex.mpos.comm.util.ByteUtil;
import com.miradex.mpos.comm.util.DesUtil;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.ic.KeyIC;
import com.miradex.mpos.util.UIUtil;

import java.math.BigDecimal;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * 蓝牙读卡设备(ME30)进行刷卡签到
 * <br>签到/刷卡/获取密码/上送数据等的获取和处理
 */
public class Me30SwiperCard  extends AbsNewLandSwiperCard {
	/**
	 * The magnetic swiper and the chip slot are opened together, and the reader event later names
	 * whichever one the card used.
	 */
	private static final OpenCardType[] READ_TYPE = new OpenCardType[] { OpenCardType.SWIPER, OpenCardType.ICCARD };

	/**
	 * Stays null until swiper() connects. Every module lookup through it, except in the two screen
	 * helpers, assumes swiper() has already run.
	 */
	private Device device;
	private BlueToothBean blueTooth;
	/**
	 * Shared request data. The caller supplies amount, and the card steps add track2, track3,
	 * validate, field23, field55 and field52 before it is handed to PospThread.
	 */
	private Properties params;
	
	public Me30SwiperCard(Activity owner, Handler initHandler,BlueToothBean blueTooth,Properties params,String transType) {
		super(owner,initHandler,transType);
		this.blueTooth = blueTooth;
		this.params = params;
	}
	/**
	 * 对保存在本地的主密钥进行解密，当前实现为DES解密
	 * @param cipherMasterKey 对称加密后的主密钥，HEX
	 * @return 解密后的主密钥
	 */
	@Override
	public byte[] getPlainMasterKey(String cipherMasterKey) throws Exception {
		// The stored hex is turned into bytes and DES-decrypted under KeyIC.ENCRYPT_KEY, the same
		// key that protects the stored working key in updateWorkingKey.
		return DesUtil.decrypt(KeyIC.ENCRYPT_KEY, ISOUtils.hex2byte(cipherMasterKey));
	}
	/**
	 * 把主密钥、工作密钥写入POS设备
	 * <br>根据数据加密密钥将密钥进行解密，用保密密钥加密后写入POS设备
	 * @param plainTmk 解密后的主密钥
	 * @param cipherWorkingKey 加密的工作密钥
	 */
	@Override
	public void updateWorkingKey(byte[] plainTmk, String cipherWorkingKey) throws Exception {
		UIUtil.showProgressText(handler, "准备将密钥写入POS设备...");
		
		LogUtil.info("获取密码键盘模块");
		// The PIN pad comes from the connected device, so this can only run after swiper() has set
		// device.
		PinInput pinInput = (PinInput) device.getStandardModule(ModuleType.COMMON_PININPUT);
		if(pinInput == null) throw new Exception("密码键盘模块获取失败");
		LogUtil.info("密码键盘模块获取成功");
		
		//加密主密钥，把主密钥-》保密密钥加密
		byte[] cipherTmk = DesUtil.encrypt(KeyIC.TRANSFER_ME30,plainTmk);	
		// The check value is KeyIC.ZERO encrypted under the plain master key, and it is passed
		// alongside the key to loadMainKeyAndVerify.
		byte[] tmkcv = DesUtil.encrypt(plainTmk, KeyIC.ZERO);
		int mkIndex = 1;//主密钥索引号
		LogUtil.info("加载主密钥,主密钥校验值:"+ByteUtil.byte2hex(tmkcv));
		// Loads master key slot 1, marked as encrypted by the transfer key; the returned value is
		// only logged.
		byte[] result = pinInput.loadMainKeyAndVerify(KekUsingType.ENCRYPT_TMK, mkIndex, cipherTmk, tmkcv, -1);
		LogUtil.info("返回的校验值:"+ByteUtil.byte2hex(result));
		UIUtil.showProgressText(handler, "主密钥写入成功");
		showScreenMessage("密钥装载成功!", 5);

		// The working key is stored encrypted under ENCRYPT_KEY, so it is decrypted first and then
		// re-encrypted under the plain master key, letting the device unwrap it with master slot
		// 1.
		byte[] plainTpk = DesUtil.decrypt(KeyIC.ENCRYPT_KEY, ISOUtils.hex2byte(cipherWorkingKey));
		//加密工作密钥，把工作密钥-》主密钥加密
		byte[] cipherTpk = DesUtil.encrypt(plainTmk,plainTpk);	
		byte[] tpkcv = DesUtil.encrypt(plainTpk, KeyIC.ZERO);
		int pinIndex = 1;//PIN 密钥索引号		
		LogUtil.info("加载工作密钥,工作密钥校验值:"+ByteUtil.byte2hex(tpkcv));
		// PIN key slot 1 under master slot 1 is the key that inputPassword later selects with new
		// WorkingKey(1).
		result = pinInput.loadWorkingKeyAndVerify(WorkingKeyType.PININPUT, mkIndex, pinIndex, cipherTpk, tpkcv);
		LogUtil.info("返回的校验值:"+ByteUtil.byte2hex(result));
		UIUtil.showProgressText(handler, "工作密钥写入成功");
		showScreenMessage("签到成功!", 5);
	}
	/**
	 * 启动签到流程
	 * 获取本地保存的签到信息
	 * <br>刷卡或插卡获取发送上送的数据
	 * <br>发送服务器交易上送消息
	 */
	@Override
	public void swiper() throws Exception {
		try{
			String driver = "com.newland.me.ME30Driver";
			BlueToothV100ConnParams connParams = new BlueToothV100ConnParams(blueTooth.getMacAddress());
			// The driver is loaded by class name with the paired MAC address as its Bluetooth
			// connection parameter.
			loadLibrary(driver, connParams);
			UIUtil.showProgressText(handler, "连接读卡器["+blueTooth.getTermName()+"]...");
			connect();
			device = deviceManager.getDevice();
			if(device == null) throw new Exception("获取设备失败!");
			LogUtil.info("获取设备成功");
			UIUtil.showProgressText(handler, "连接成功,验证设备信息...");
			DeviceInfo deviceInfo = device.getDeviceInfo();
			String sn = deviceInfo.getSN();
			// A device whose reported serial differs from the paired record is rejected, so key
			// loading and card reading run only against the paired terminal.
			if(!blueTooth.getSerialno().equals(sn)) {
				throw new Exception("机身号["+sn+"/"+blueTooth.getSerialno()+"]不匹配");
			}
			UIUtil.showProgressText(handler, "设备信息验证成功");
			LogUtil.info("获取设备成功");
			TermBean term = dao.getBySerialno(blueTooth.getSerialno());
			// A missing or blank PIN key for this terminal means it has not signed in, so
			// initTermKey runs first, and a false result aborts the transaction.
			if(term.getTpk()==null || term.getTpk().trim().equals("")) {
				//签到
				if(!initTermKey(params)) throw new Exception("签到失败");
				showScreenMessage("       签到成功", 5);
			}
			// Card queries carry no amount, so only the swipe/insert prompt is shown.
			if("cardQuery".equals(transType))
				UIUtil.showProgressText(handler, "请刷/插银行卡...");
			else
				UIUtil.showProgressText(handler, "交易金额(元):"+params.getProperty("amount")+"\r\n请刷/插银行卡...");
			CardReader cardReader = (CardReader) device.getStandardModule(ModuleType.COMMON_CARDREADER);  
			if(cardReader == null) throw new Exception("获取读卡器模块失败!");
			LogUtil.info("获取读卡器模块成功, ModuleType="+cardReader.getStandardModuleType());
			NewlandCardReader listener = new NewlandCardReader();
			if("cardQuery".equals(transType))
				cardReader.openCardReader(READ_TYPE, 30000,TIME_UNIT,"请刷/插银行卡---->", READ_RULER, listener);
			else {
				cardReader.openCardReader(READ_TYPE, 30000,TIME_UNIT,"金额(元):"+params.getProperty("amount")+"\r\n请刷/插银行卡---->", READ_RULER, listener);
			}
			try {
				// Blocks until the listener receives a reader event. If waiting throws, the read
				// is cancelled and the null-event check below turns this into error 1003.
				listener.startWait();
			}catch (Exception e) {
				cardReader.cancelCardRead();
			}
			OpenCardReaderEvent event = listener.event;
			if (event == null) {
				throw new DeviceRTException(1003, "未接收到任何事件.");
			}
			CardResultType cardResultType = event.getCardResultType();
			if (cardResultType == CardResultType.SWIPE_CARD_FAILED) {
				throw new Exception("刷卡失败,请重试!");
			}
			ModuleType[] openedModuleTypes = event.getOpenedCardReaders();
			if (openedModuleTypes == null) {
				throw new Exception("请重新交易!");
			}
			// A null array and an empty array are told apart: empty means the user cancelled on
			// the terminal.
			if (openedModuleTypes.length == 0) {
				throw new Exception("用户取消刷卡!");
			}
			// Only the first opened module decides which path is taken.
			if (openedModuleTypes[0] == ModuleType.COMMON_SWIPER) {
				SwipResult swipResult = getSwiperTrackResult(READ_MODEL, params);
				UIUtil.showProgressText(handler, "请持卡人输入密码...");
				inputPassword(device,swipResult.getAccount().getAcctHashId(), params);
			} 
			else if (openedModuleTypes[0] == ModuleType.COMMON_ICCARD) {
				// The rest of the chip flow continues in the onRequestOnline callback.
				startIcTransfer();//插IC卡自动进行刷卡信息的校验处理				
			}
		}catch (Exception e) {
			// Any failure above, including connection or sign-in, shows a message on the device
			// for 10 seconds and reports E1 with the exception text.
			showScreenMessage("刷卡失败!", 10);
			transResult("E1",e.getMessage(), null);
		}
	}
	/**
	 * 显示消息，设备未连接时不显示
	 * @param msg 消息内容
	 * @param showtime 显示时间(秒)
	 */
	private void showScreenMessage(String msg,int showtime) {
		try{
			// Skips quietly when no device is connected, and display errors are only logged so
			// they cannot replace the caller's own outcome.
			if(device != null) {
				LCD lcd = (LCD) device.getStandardModule(ModuleType.COMMON_LCD);
				if(lcd != null) {
					lcd.clearScreen();
					lcd.drawWithinTime(msg, showtime);
				}
			}
		}catch (Exception e) {
			LogUtil.error("显示信息失败",e);
		}
		
	}
	/**
	 * 日志中只记录敏感数据的长度
	 */
	private static String maskData(String data) {
		// For example, a 37-character track string is logged as "****(37)".
		return data == null ? "null" : "****(" + data.length() + ")";
	}
	private void startIcTransfer() throws Exception {
		LogUtil.info("插卡交易");
		EmvModule module = (EmvModule) device
				.getStandardModule(ModuleType.COMMON_EMV);
		if(module==null) throw new Exception("获取芯片卡读卡器模块失败!");
		LogUtil.info("获取芯片卡读卡器模块成功");
		// Defaults to 0 when amount is absent. A non-numeric amount throws NumberFormatException,
		// which swiper() reports as E1.
		BigDecimal amount = new BigDecimal(params.getProperty("amount", "0"));
		EmvTransController controller = module
				.getEmvTransController(this);
		LogUtil.info("执行IC卡交易");
		controller.startEmv(amount, BigDecimal.ZERO, true);
	}
	/**
	 * EMV流程处理请求联机
	 * 获取有效期、卡序号、芯片数据
	 * 然后进行密码输入、上送数据
	 */
	@Override
	public void onRequestOnline(EmvTransController transController, EmvTransInfo transInfo)
			throws Exception {
		try {
			//插卡参数：55域、卡密码(本次交易录入)、卡序号、二磁道、IC卡有效期
			//23域：卡片序列号，取后3位
			LogUtil.info("卡号:"+maskData(transInfo.getCardNo()));
			byte[] track2Byte = transInfo.getTrack_2_eqv_data();
			if(track2Byte!=null) {
				String track2 = ByteUtil.byte2hex(track2Byte);
				LogUtil.info("二磁道:"+maskData(track2));
			}
			String validate = transInfo.getCardExpirationDate();
			if(validate != null) {
				LogUtil.info("有效期:"+validate);
				// Keeps the first four characters: "251231" becomes "2512". A value shorter than
				// four characters throws, which ends in E2.
				validate = validate.substring(0, 4);
				params.put("validate", validate);
			}
			String field23 = transInfo.getCardSequenceNumber();
			if(field23 != null) {
				// Left-pads and keeps the last three characters: "1" becomes "00001" and then
				// "001", and "12" becomes "012".
				field23 = "0000"+field23;
				field23 = field23.substring(field23.length() - 3);
				LogUtil.info("序列号:"+field23);
				params.put("field23", field23);
			}
			// Packs the chip tags listed in the inherited TAG into TLV bytes, which are sent as
			// hex in field55.
			TLVPackage packager = transInfo.setExternalInfoPackage(TAG);
			byte[] icByte = packager.pack();
			if(icByte!=null) {
				String field55 = ByteUtil.byte2hex(icByte);
				LogUtil.info("55域数据:"+field55);
				params.put("field55", field55);
			}
			// Even for a chip card, the plain track read supplies track2 and the account hash that
			// PIN entry needs.
			SwipResult swipResult = getSwiperTrackResult(READ_MODEL, params);
			UIUtil.showProgressText(handler, "请持卡人输入密码...");
			inputPassword(device,swipResult.getAccount().getAcctHashId(), params);
		} catch (Exception e) {
			LogUtil.error("刷卡失败", e);
			transResult("E2","刷卡失败,"+e.getMessage(),null);
		}finally {
			// Runs on success and failure alike, so the progress dialog closes and the link drops
			// after PIN entry has handed sending to its thread.
			UIUtil.stopProgressDialog(handler);
			ConnUtils.getDeviceManager().disconnect();
		}
	}

	/**
	 * 刷卡，磁条卡、IC卡都是走这里<br>
	 * 此处是读取规定模式的数据，还有一种是带有加密信息的、返回情况有变化的。<br>
	 * 具体要看刷卡器设备情况
	 * @param readModel
	 * @param params
	 * @throws Exception
	 */
	public SwipResult getSwiperTrackResult(SwiperReadModel[] readModel,Properties params) throws Exception {
		Swiper swiper = (Swiper) device.getStandardModule(ModuleType.COMMON_SWIPER);
		if (swiper  == null) throw new Exception("获取磁条卡读卡器模块失败");
		SwipResult swipResult = swiper.readPlainResult(readModel);
		if (swipResult == null) throw new Exception("读取磁道数据失败");
		// Any result type other than SUCCESS, such as a timeout or a bad read, aborts with the
		// type shown in the message.
		if(SwipResultType.SUCCESS != swipResult.getRsltType()) {
			throw new Exception("读取磁道数据失败["+swipResult.getRsltType()+"]");
		}
		byte[] track2Byte = swipResult.getSecondTrackData();
		if (track2Byte != null) {
			// Track 2 is stored even when it is empty. Track 3, below, is stored only when it is
			// non-empty, so an earlier track3 value in params can remain.
			String track2 = new String(track2Byte, "UTF-8");
			LogUtil.info("二磁道数据:"+maskData(track2));
			params.put("track2", track2);			
		}
		byte[] track3Byte = swipResult.getThirdTrackData();
		if(track3Byte != null) {
			String track3 = new String(track3Byte, "UTF-8");
			if(track3.length()>0) {
				LogUtil.info("三磁道数据:"+maskData(track3));
				params.put("track3", track3);
			}
		}
		return swipResult;
	}

	/**
	 * 获取持卡人输入的交易密码
	 */
	public void inputPassword(Device device,String acctHash,Properties params) throws Exception {
		PinInput pinInput = (PinInput) device.getStandardModule(ModuleType.COMMON_PININPUT);
		if (pinInput  == null) throw new Exception("获取密码键盘模块失败");
		PinManageType pinType = PinManageType.MKSK;
		//AccountInputType.USE_ACCT，使用明文帐号的方式计算密码、USE_ACCT_HASH使用accountHash计算密码
		AccountInputType usertype = AccountInputType.USE_ACCT_HASH;
		int maxLen = 6;//密码最大输入长度6
		//用'F'字符填充
		byte[] pinPadding ={70,70,70,70,70,70,70,70,70,70};
		boolean isEnterEnabled =true;
		// MKSK with the account hash ties the PIN block to the card account. Up to 6 digits, Enter
		// allowed, with a 30-second timeout on the pad.
		PinInputEvent event = pinInput.startStandardPinInput(new WorkingKey(1), pinType, usertype, acctHash, maxLen, pinPadding, isEnterEnabled,
				"请持卡人输入密码:", 30, TimeUnit.SECONDS);
		// A null event ends the flow with E3, and no request is sent.
		if(event == null) {
			LogUtil.info("取消密码输入");
			transResult("E3","用户取消刷卡",null);
		}
		else {
			byte[] pwdByte = event.getEncrypPin();
			if(pwdByte != null) {
				String field52 = ByteUtil.byte2hex(pwdByte);
				//为16个0或者F都是没有输入密码
				if(!field52.equals("0000000000000000") && !field52.equals("FFFFFFFFFFFFFFFF")) {
					LogUtil.info("卡密码数据:"+maskData(field52));
					params.put("field52", field52);
				}
			}
			// Sending runs on a new thread, so the caller (swiper() or the EMV callback) returns
			// at once. Without field52, the request goes out with no PIN.
			new Thread(new PospThread(this,handler,params,transType)).start();
		}
	}
	/**
	 * Logs the callback and returns without acting on the controller.
	 */
	@Override
	public void onRequestPinEntry(EmvTransController arg0, EmvTransInfo arg1) throws Exception {
		LogUtil.info("onRequestPinEntry()方法被调用");
	}

	@Override
	public void onRequestSelectApplication(EmvTransController arg0, EmvTransInfo arg1) throws Exception {
		LogUtil.info("onRequestSelectApplication()方法被调用");
	}

	@Override
	public void onRequestTransferConfirm(EmvTransController arg0, EmvTransInfo arg1) throws Exception {
		LogUtil.info("onRequestTransferConfirm()方法被调用");
	}
	@Override
	protected void showMessageOnScreen(String msg, int showtime,boolean isdisconnect) {
		try{
			// Returns early when not connected, but the finally block below still runs.
			if(device == null) return;
			LCD lcd = (LCD) device.getStandardModule(ModuleType.COMMON_LCD);
			if(lcd != null) {
				lcd.clearScreen();
				lcd.drawWithinTime(msg, showtime);
			}
		}catch (Exception e) {
			LogUtil.error("显示信息失败",e);
		}finally {
			// The disconnect sits in finally so a requested disconnect happens even when drawing
			// fails or there is no device.
			if(isdisconnect) {
				this.disconnect();
			}
		}
	}

}
