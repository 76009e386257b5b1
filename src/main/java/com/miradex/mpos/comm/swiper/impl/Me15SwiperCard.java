/*
 * Drives a paired Bluetooth card reader through one card payment. swiper() connects, checks the
 * reader's serial number and signs in when the terminal has no key, then waits for either a swipe
 * or a chip insert. A swipe reads the tracks directly. A chip starts the EMV flow, whose
 * onRequestOnline callback puts track 2, expiry, sequence number and field 55 into params. Both
 * paths then either run a card risk check for amounts above 10000 or go straight to PIN entry,
 * where onClick builds the encrypted PIN field and starts PospThread with the shared params.
 * Fields such as device, term, cardno and payType are filled while the card is read and used by
 * later callbacks, so swiper() must run first.
 */
package com.miradex.mpos.comm.swiper.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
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
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;
import com.miradex.mpos.activity.CardInfoValidActivity;
import com.miradex.mpos.activity.CardValidActivity;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.bean.BlueToothBean;
import com.miradex.mpos.bean.TermBean;
import com.miradex.mpos.bean.UserBean;
import com.miradex.mpos.comm.posp.PospComm;
import com.miradex.mpos.comm.posp.PospThread;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.swiper.abs.AbsNewLandSwiperCard;
import com.miradex.mpos.comm.swiper.abs.NewlandCardReader;
import com.miradex.mpos.comm.util.ByteUtil;
import com.miradex.mpos.comm.util.DesUtil;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.TermDao;
import com.miradex.mpos.dao.impl.UserDao;
import com.miradex.mpos.handler.pos.Me15Handler;
import com.miradex.mpos.ic.KeyIC;
import com.miradex.mpos.util.Tools;
import com.miradex.mpos.util.UIUtil;
import com.miradex.mpos.util.Util;

import java.math.BigDecimal;
import java.util.Properties;

/**
 * ME15蓝牙设备读卡器类
 */
public class Me15SwiperCard extends AbsNewLandSwiperCard implements DialogInterface.OnClickListener {
	
	/**
	 * Passed to openCardReader so that a single wait accepts either a magnetic swipe or an IC
	 * insert.
	 */
	private static final OpenCardType[] READ_TYPE = { OpenCardType.SWIPER, 
														OpenCardType.ICCARD};
	/**
	 * Supplies the MAC address to connect to, the name shown in progress text and the serial
	 * number the reader must report.
	 */
	private BlueToothBean blueTooth;
	
	/**
	 * Set in swiper() after connect(); the two screen-message methods check it for null before
	 * using it.
	 */
	private Device device;
	private TermDao termDao;
	/**
	 * Loaded in swiper() by the reader's serial number; onClick reads its TPK and reloads it after
	 * a fresh sign-in.
	 */
	private TermBean term;
	/**
	 * Set to "1" when track 3 bytes are returned and to "2" when field 55 is packed; passed to the
	 * card validation activities.
	 */
	private String payType;
	/**
	 * Text before '=' in track 2; used for the PIN block and as the argument of both risk queries.
	 */
	private String cardno;
	private String traceno;
	/**
	 * Must be set through setPwdObj before the positive button is pressed, because onClick reads
	 * its text.
	 */
	private EditText pwdObj;
	
	private UserDao userDao;
	/**
	 * Shared transaction properties: the amount is read from them, track and IC fields are written
	 * into them, and the whole set is handed to PospThread.
	 */
	private Properties params;
	
	public Me15SwiperCard(Activity activity, Handler handler, BlueToothBean blueTooth, Properties params, String transType) {
		super(activity, handler, transType);
		this.blueTooth = blueTooth;
		this.params = params;
		userDao = new UserDao(activity);
		termDao = new TermDao(activity);
	}

	/**
	 * Returns null and does not use the cipher key.
	 */
	@Override
	public byte[] getPlainMasterKey(String cipherMasterKey) throws Exception {
		return null;
	}

	/**
	 * Does nothing.
	 */
	@Override
	public void updateWorkingKey(byte[] plainTmk, String cipherWorkingKey)throws Exception {
	}

	/**
	 * PIN dialog callback. The positive button takes the typed PIN. The negative button reports E1
	 * and returns without sending anything.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		LogUtil.info("dialog=" + dialog);
		LogUtil.info("which=" + which);
		
		//输入的密码
		String password = null;
		if (which == DialogInterface.BUTTON_POSITIVE) {
			password = pwdObj.getText().toString();
		} else if (which == DialogInterface.BUTTON_NEGATIVE) {
			//取消
			transResult("E1", "用户取消刷卡", null);
			return;
		}
		
		try {
			// The stored TPK must be 32 hex characters (16 bytes). Otherwise the terminal signs in
			// again and term is reloaded from the database, because the cached bean would still
			// hold the old key.
			if (term.getTpk() == null || term.getTpk().length() != 32) {
				//自动签到
				initTermKey(params);
				term = termDao.getBySerialno(term.getSerialno());
				if (term.getTpk() == null) {
					throw new Exception("签到失败");
				}
			}
			
			LogUtil.info("TPK["+(term.getTpk() == null ? "0" : term.getTpk().length())+"]");
			
			// Only a six-digit PIN produces field52. An empty entry skips it and the transaction
			// is still sent. Any other length fails.
			if (password.length() == 6) {
				// Example: PIN 123456 gives "06123456FFFFFFFF" after the cut to 16 characters. For
				// card 6222021234567890123, substring(6, 18) takes the 12 digits before the last
				// one, so pad2 is "0000123456789012". A card number shorter than 13 characters
				// throws here.
				String pad1 = "0" + password.length() + password + "FFFFFFFFFFFFFFFF";
				String pad2 = "0000" + cardno.substring(cardno.length() - 13, cardno.length() - 1);
				pad1 = pad1.substring(0, 16);
				
				//密钥PIK明文
				byte[] plainTpk = DesUtil.decrypt(KeyIC.ENCRYPT_KEY, ISOUtils.hex2byte(term.getTpk()));
				//经过算法异或之后的密码
				byte[] pinBlock = ByteUtil.xor(ByteUtil.hex2byte(pad1), ByteUtil.hex2byte(pad2));

				//用TPK对异或的结果进行加密
				byte[] field52 = DesUtil.encrypt(plainTpk, pinBlock);
				// The stored TPK is decrypted with KeyIC.ENCRYPT_KEY, the two 8-byte pads are
				// XORed, and that block is DES-encrypted under the plain TPK; its hex is stored as
				// field52.
				params.put("field52", ByteUtil.byte2hex(field52));
			} else if (password.length() > 0) {
				throw new Exception("密码的长度["+password.length()+"]有误");
			}
			
		} catch (Exception e) {
			// Any failure, such as a failed sign-in, a wrong length or a short card number,
			// reports E1 and returns before PospThread starts; the finally still dismisses the
			// dialog.
			LogUtil.error("密码加密失败", e);
			transResult("E1", "密码加密失败", null);
			return;
		} finally {
			//关闭密码对话框
			if (dialog != null) {
				dialog.dismiss();
			}
		}
		
		// Sends the transaction off the UI thread once field52 has been built or skipped.
		Thread thread = new Thread(new PospThread(this, handler, params, transType));
		thread.start();
	}

	/**
	 * Connection sequence: load the driver, connect, fetch the device, verify its serial number,
	 * make sure a key exists, then open the reader and wait for a card event.
	 */
	@Override
	public void swiper() throws Exception {
		try {
			String driver = "com.newland.me.ME3xDriver";
			
			BlueToothV100ConnParams connParams = new BlueToothV100ConnParams(blueTooth.getMacAddress());
			
			//加载驱动
			loadLibrary(driver, connParams);
			
			UIUtil.showProgressText(handler, "连接读卡器["+blueTooth.getTermName()+"]...");
			
			//进行连接
			connect();
			
			//通过设备管理模块（DeviceManager），获得设备对象
			device = deviceManager.getDevice();
			if (device == null) {
				throw new Exception("获取设备失败!");
			}
			LogUtil.info("获取设备成功");
			UIUtil.showProgressText(handler, "连接成功,验证设备信息...");
			
			//验证蓝牙设备号，是否是合法的蓝牙设备
			DeviceInfo deviceInfo = device.getDeviceInfo();
			String serialno = deviceInfo.getCSN();
			// The reader's CSN must equal the serial number stored for the paired device; a
			// mismatch aborts before any card is read.
			if (!blueTooth.getSerialno().equals(serialno)) {
				throw new Exception("机身号["+serialno+"/"+blueTooth.getSerialno()+"]不匹配");
			}
			UIUtil.showProgressText(handler, "设备信息验证成功");
			
			LogUtil.info("获取设备成功");
			
			//拿到当前保存的付款终端，根据付款终端的SN判断是否进行签到
			term = dao.getBySerialno(blueTooth.getSerialno());
			//检测pos信息
			if (term.getTpk() == null || term.getTpk().trim().equals("")) {
				// Signs in only when the TPK is blank; a wrong-length key is handled later in
				// onClick.
				if (!initTermKey(params)) {
					throw new Exception("签到失败");
				}
				showScreenMessage("       签到成功", 5);
			}
			
			// Card queries carry no amount, so both the phone prompt and the reader prompt leave
			// it out.
			if (!"cardQuery".equals(transType)) {
				UIUtil.showProgressText(handler, "交易金额(元):"+params.getProperty("amount")+"\r\n请刷/插银行卡...");
			} else {
				UIUtil.showProgressText(handler, "请刷/插银行卡...");
			}
			
			CardReader cardReader = (CardReader) device.getStandardModule(ModuleType.COMMON_CARDREADER);
			if (cardReader == null) {
				throw new Exception("获取读卡器模块失败!");
			}
			LogUtil.info("获取读卡器模块成功, ModuleType="+cardReader.getStandardModuleType());
			
			NewlandCardReader listener = new NewlandCardReader();
			if (!"cardQuery".equals(transType)) {
				// Opens the reader for 30000 units of TIME_UNIT with READ_RULER; the listener
				// records the resulting event.
				cardReader.openCardReader(READ_TYPE, 
						30000L, TIME_UNIT, "金额(元):"+params.getProperty("amount")+"\r\n请刷/插银行卡---->",
						READ_RULER, listener);
			} else {
				cardReader.openCardReader(READ_TYPE, 
						30000L, TIME_UNIT, "请刷/插银行卡---->",
						READ_RULER, listener);
			}
			
			// If waiting throws, the read is cancelled and the flow carries on; a missing event is
			// then turned into DeviceRTException 1003 below.
			try {
				listener.startWait();
			} catch (Exception e) {
				//取消读卡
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
			// A null list asks the user to retry. An empty list is treated as a user cancel.
			if (openedModuleTypes == null) {
				throw new Exception("请重新交易!");
			} else if (openedModuleTypes.length == 0) {
				throw new Exception("用户取消刷卡!");
			} 
			
			// The first opened module picks the path. Swiped cards are read with swiperCard true,
			// so a chip card that is swiped is refused.
			if(openedModuleTypes[0] == ModuleType.COMMON_SWIPER) {
				getSwiperTrackResult(READ_MODEL, params, true);
				//金额
				BigDecimal amount = new BigDecimal(params.getProperty("amount", "0"));
				//判断是否需要风控检查
				if(amount.compareTo(new BigDecimal("10000")) == 1) {
					//检查卡号(风控)
					try {
						LogUtil.info("BIZTYPE:"+params.getProperty("bizType"));
						checkCardno();
					} catch (Exception e) {
						transResult("E1", e.getMessage(), null);
					}
				} else {
					UIUtil.showProgressText(handler, "请持卡人输入密码...");
					Me15Handler.inputPassword(handler, this);
				}
			} else if(openedModuleTypes[0] == ModuleType.COMMON_ICCARD) {
				// Only starts EMV; the rest of the chip flow continues in onRequestOnline.
				startIcTransfer();
			}
		} catch (Exception e) {
			// Any failure shows a message on the reader for 10 and reports E1 with the exception
			// text.
			showScreenMessage("刷卡失败!", 10);
			transResult("E1", e.getMessage(), null);
		}
	}
	
	/**
	 * 设备上显示消息
	 * @param msg
	 * @param showtime
	 */
	private void showScreenMessage(String msg, int showtime) {	
		// Display errors are only logged, so a message on the reader never interrupts the
		// transaction.
		try {
			if (device != null) {
				LCD lcd = (LCD) device.getStandardModule(ModuleType.COMMON_LCD);
				if(lcd != null) {
					lcd.clearScreen();
					lcd.drawWithinTime(msg, showtime);
				}
			}
			
		} catch (Exception e) {
			LogUtil.error("显示信息失败", e);
		}
		
	}
	
	/**
	 * 从二磁数据中获取卡号
	 * @param track 二磁道数据
	 * @return 卡号
	 */
	private String getCardno(String track) throws Exception {
		//查找分隔符
		int index = track.indexOf("=");
		// Returns everything before the first '='; for example, "6222021234567890123=2512" gives
		// "6222021234567890123".
		if (track == null || index == -1) {
			throw new Exception("获取不到磁道数据");
		}
		//获取卡号
		return track.substring(0, index);
	}

	public void setPwdObj(EditText pwdObj) {
		this.pwdObj = pwdObj;
	}
		
	/**
	 * Gets the EMV module, registers this object as the controller listener and starts EMV with
	 * the amount from params and a zero second amount.
	 */
	private void startIcTransfer() throws Exception {
		LogUtil.info("插卡交易");
		
		//获取emv模块
		EmvModule module = (EmvModule) device.getStandardModule(ModuleType.COMMON_EMV);
		if (module == null) {
			throw new Exception("获取芯片卡读卡器模块失败!");
		}
		LogUtil.info("获取芯片卡读卡器模块成功");
		
		BigDecimal amount = new BigDecimal(params.getProperty("amount", "0"));
		EmvTransController controller = module.getEmvTransController(this);
		LogUtil.info("执行IC卡交易");
		
		//启动EMV流程
		controller.startEmv(amount, BigDecimal.ZERO, true);
	}
	

	/**
	 * IC卡请求联机时回调
	 * @param controller EMV控制器
	 */
	@Override
	public void onRequestOnline(EmvTransController controller, EmvTransInfo context) throws Exception {
		try {
			// 读取信息
			byte[] track2Byte = context.getTrack_2_eqv_data();
			// Track 2 from the chip comes as bytes and is hex-encoded; dropping F padding and
			// turning the D separator into '=' lets getCardno split it.
			if (track2Byte != null) {
				String track2 = ByteUtil.byte2hex(track2Byte); 
				track2.toUpperCase();
				track2 = track2.replace("F", "").replace("D", "=");
				
				cardno = getCardno(track2);
			}
			
			
			//获取有效期
			String validate = context.getCardExpirationDate();  
			if(validate != null) {
				LogUtil.info("有效期:"+validate);
				// Keeps the first four characters of the expiry date as validate.
				validate = validate.substring(0, 4);
				params.put("validate", validate);
			}
			
			//获取卡序列号
			String field23 = context.getCardSequenceNumber();  
			if(field23 != null) {
				// Left-pads with zeros and keeps the last three characters: "1" becomes "00001",
				// then "001".
				field23 = "0000" + field23;
				field23 = field23.substring(field23.length() - 3);
				LogUtil.info("序列号:"+field23);
				params.put("field23", field23);
			}

			//获取上送55域
			byte[] icByte = context.setExternalInfoPackage(TAG).pack();
			if (icByte != null) {
				payType = "2";
				String field55 = ByteUtil.byte2hex(icByte); 
				LogUtil.info("55域数据:"+field55);
				params.put("field55", field55);
			}
			
			//获取二、三磁道的信息
			getSwiperTrackResult(READ_MODEL, params, false);
			
			//金额
			BigDecimal amount = new BigDecimal(params.getProperty("amount", "0"));
			//判断是否需要风控检查
			if(amount.compareTo(new BigDecimal("10000")) == 1) {
				//检查卡号(风控)
				try {
					LogUtil.info("BIZTYPE:"+params.getProperty("bizType"));
					checkCardno();
				} catch (Exception e) {
					transResult("E2", "刷卡失败,"+e.getMessage(), null);
				}
				
			} else {
				UIUtil.showProgressText(handler, "请持卡人输入密码...");
				Me15Handler.inputPassword(handler, this);
			}

		} catch (Exception e) {
			LogUtil.error("刷卡失败", e);
			// Chip-path failures use code E2 rather than E1.
			transResult("E2", "刷卡失败,"+e.getMessage(), null);
			return;
		} finally {
			// Runs on success and on failure, so the reader connection is closed before the PIN
			// dialog is answered.
			UIUtil.stopProgressDialog(handler);
			//取消设备连接
			ConnUtils.getDeviceManager().disconnect();
		}
	}
	
	/**
	 * Risk check by card number. Query 3204 with result > 0 goes to PIN entry; otherwise query
	 * 3206 returns an audit record that decides between a wait message, PIN entry, a failure
	 * dialog, or moving to card validation.
	 */
	private void checkCardno() throws Exception {
		// An empty card number only shows a message, and no query is sent.
		if (Util.isEmpty(cardno)) {
			UIUtil.showMessage(handler, "卡号读取失败");
		} else {
			//显示进度条
			UIUtil.showProgressText(handler, "正在进行风控检测...");
			
			Properties request = new Properties();
			UserBean user = userDao.getLastUser();
			request.put("userName", user.getLoginName());
			request.put("queryType", "3204");
			request.put("arg1", cardno);
			PospComm comm = new PospCommImpl(handler, "param");
			Properties response = comm.receiveBySend(request, true);
			
			//请求后台成功，并进行后面的操作
			if ("00".equals(response.getProperty("respCode"))) {
				int result = Integer.parseInt(response.getProperty("result"));
				if (result > 0) {
					UIUtil.stopProgressDialog(handler);
					//请求持卡人输入密码
					UIUtil.showProgressText(handler, "请持卡人输入密码...");
					Me15Handler.inputPassword(handler, this);
				} else {
					Properties param = new Properties();
					param.put("userName", user.getLoginName());
					param.put("queryType", "3206");
					param.put("arg1", cardno);
					PospComm comm1 = new PospCommImpl(handler, "param");
					Properties resp = comm1.receiveBySend(param, true);
					if ("00".equals(resp.getProperty("respCode"))) {
						// The result is JSON. Status "1" means the card is pending and the user
						// must wait; "2" allows PIN entry; any other status shows the reason and
						// leads to CardInfoValidActivity.
						final String audit = resp.getProperty("result");
						final JSONObject object = JSONObject.parseObject(audit);
						final String status = object.getString("status");
						if ("1".equals(status)) {
							UIUtil.stopProgressDialog(handler);
							UIUtil.showMessage(handler, "该银行卡还在审核中,请稍候再试或使用其他卡片支付!");
						} else if ("2".equals(status)) {
							UIUtil.stopProgressDialog(handler);
							//请求持卡人输入密码
							UIUtil.showProgressText(handler, "请持卡人输入密码...");
							Me15Handler.inputPassword(handler, this);
						} else {
							UIUtil.stopProgressDialog(handler);
							// 对话框须在UI线程上创建
							activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
							AlertDialog dialog = new AlertDialog.Builder(activity).create();
							dialog.show();
							Window win = dialog.getWindow();
							win.setContentView(R.layout.dialog_singlebutton);
							TextView title = (TextView) win.findViewById(R.id.dialog_title);
							title.setText("审核失败");
							TextView context = (TextView) win.findViewById(R.id.dialog_context);
							context.setText("审核失败，原因："+object.getString("reason"));
							Button okBtn = (Button) win.findViewById(R.id.dialog_btn_ok);
							okBtn.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									//生成唯一交易流水号
									traceno = Tools.generateTraceno();
									Intent intent = new Intent(activity, CardInfoValidActivity.class);
									intent.putExtra("userName", params.getProperty("userName"));
									intent.putExtra("bizType", params.getProperty("bizType"));
									intent.putExtra("amount", params.getProperty("amount"));
									intent.putExtra("payType", payType);
									intent.putExtra("cardno", cardno);
									intent.putExtra("traceno", traceno);
									activity.startActivity(intent);
									activity.finish();
								}
							});
							}
							});
						}
					} else {
						//生成唯一交易流水号
						traceno = Tools.generateTraceno();
						Intent intent = new Intent(activity, CardValidActivity.class);
						intent.putExtra("userName", params.getProperty("userName"));
						intent.putExtra("bizType", params.getProperty("bizType"));
						intent.putExtra("amount", params.getProperty("amount"));
						intent.putExtra("payType", payType);
						intent.putExtra("cardno", cardno);
						intent.putExtra("traceno", traceno);
						LogUtil.info("payType："+payType+"traceno:"+traceno);
						activity.startActivity(intent);
						activity.finish();
					}
				}
			} else {
				// If query 3204 fails, the server's message is shown in place of the progress
				// text.
				UIUtil.stopProgressDialog(handler);
				UIUtil.showProgressText(handler, response.getProperty("message"));
			}
		
		}
	}
	
	/**
	 * 获取二磁，三磁道数据
	 * @param readModel 读取模式
	 * @param params 交易参数
	 * @param swiperCard 是否为刷磁条卡
	 * @return 读卡结果
	 */
	public SwipResult getSwiperTrackResult(SwiperReadModel[] readModel, Properties params, 
			boolean swiperCard) throws Exception {

		//获取磁条卡模块
		Swiper swiper = (Swiper) device.getStandardModule(ModuleType.COMMON_SWIPER);
		// Reads plain track data from the swiper module; any result other than SUCCESS throws and
		// includes the result type.
		if (swiper == null) {
			throw new Exception("获取磁条卡读卡器模块失败");
		}
		
		//读取磁道数据
		SwipResult swipResult = swiper.readPlainResult(readModel);
		if (swipResult == null) {
			throw new Exception("读取磁道数据失败");
		}
		if (SwipResultType.SUCCESS != swipResult.getRsltType()) {
			throw new Exception("读取磁道数据失败["+swipResult.getRsltType()+"]");
		}

		//获取二磁道
		byte[] track2Byte = swipResult.getSecondTrackData();
		if (track2Byte != null) {
			
			// Swiper tracks arrive as text bytes, unlike the chip's track 2 which is hex-encoded,
			// but they get the same F and D rewrite.
			String track2 = new String(track2Byte, "UTF-8"); 
			track2.toUpperCase();
			track2 = track2.replace("F", "").replace("D", "=");
			
			//判断是否是降级交易
			if (swiperCard && isIcCard(track2)) {
				throw new Exception("禁止降级交易!");
			}
			params.put("track2", track2);	
			//从二磁道中获取卡号
			cardno = getCardno(track2);
		}
		
		//获取三磁道
		byte[] track3Byte = swipResult.getThirdTrackData();
		if (track3Byte != null) {
			
			// Set whenever track 3 bytes are present, even when they decode to an empty string.
			payType = "1";//非IC卡交易
			
			String track3 = new String(track3Byte, "UTF-8");
			if (track3.length() > 0) {
				track3.toUpperCase();
				track3 = track3.replace("F", "").replace("D", "=");
				
				params.put("track3", track3);	
			}
		}
		
		return swipResult;
	}
	
	 /**
     * 在请求输入密码的情况下，回调此方法。
     */
	@Override
	public void onRequestPinEntry(EmvTransController controller, EmvTransInfo context) throws Exception {
		// Only logs the call.
		LogUtil.info("onRequestPinEntry()方法被调用");
	}

	 /**
     * 在选择应用程序的情况下，回调此方法。
     */
	@Override
	public void onRequestSelectApplication(EmvTransController controller, EmvTransInfo context) throws Exception {
		// Only logs the call.
		LogUtil.info("onRequestSelectApplication()方法被调用");
	}
	
	@Override
	public void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo context) throws Exception {
		// Only logs the call.
		LogUtil.info("onRequestTransferConfirm()方法被调用");
	}

	/**
	 * 在设备屏幕上显示消息
	 * @param msg 显示的信息
	 * @param time 显示信息的时间
	 * @param close 显示后是否断开连接
	 */
	@Override
	protected void showMessageOnScreen(String msg, int time, boolean close) {
		// Same display as showScreenMessage, but when close is true the finally disconnects even
		// if drawing failed.
		try {
			if (device != null) {
				LCD lcd = (LCD) device.getStandardModule(ModuleType.COMMON_LCD);
				if(lcd != null) {
					lcd.clearScreen();
					lcd.drawWithinTime(msg, time);
				}
			}
			
		} catch (Exception e) {
			LogUtil.error("显示信息失败", e);
		} finally {
			if (close) {
				disconnect();
			}
		}
	
	}
}
