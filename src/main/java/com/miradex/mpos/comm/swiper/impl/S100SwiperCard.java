/*
 * Drives one card read for a payment or a balance query through an external card reader, then
 * turns the card data and the PIN into request fields. swiper() checks the reader's state and
 * serial number against the stored terminal and signs in if no TPK is stored. It then starts the
 * reader with this object as its callback listener. The reader reports back through
 * onMcrCardComplete, onIcSendMsg or onError. The success paths copy card data into the shared
 * params, close the reader and pass control to S100Handler for PIN entry, and onClick then
 * encrypts the PIN and hands params to a PospThread.
 */
package com.miradex.mpos.comm.swiper.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.EditText;

import com.brivanor.api.PayReadCardInfo;
import com.brivanor.bean.TransCompleteBean;
import com.brivanor.usb.CardInfoCallBackFunctionListener;
import com.newland.mtype.util.ISOUtils;
import com.miradex.mpos.bean.TermBean;
import com.miradex.mpos.comm.posp.PospThread;
import com.miradex.mpos.comm.swiper.abs.AbsSwiperCard;
import com.miradex.mpos.comm.util.ByteUtil;
import com.miradex.mpos.comm.util.DesUtil;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.TermDao;
import com.miradex.mpos.handler.pos.S100Handler;
import com.miradex.mpos.ic.KeyIC;
import com.miradex.mpos.util.S100Util;
import com.miradex.mpos.util.UIUtil;

import java.math.BigDecimal;
import java.util.Properties;

public class S100SwiperCard extends AbsSwiperCard implements DialogInterface.OnClickListener, CardInfoCallBackFunctionListener{

	private TermBean term = null;
	/**
	 * Transaction fields shared with PospThread; the callbacks add track2, track3, validate,
	 * field23, field55 and field52 to it.
	 */
	private Properties params = null;
	
	private TermDao termDao = null;
	private PayReadCardInfo mPayReadCardInfo;
	/**
	 * Card number taken from track 2 by getCardno; onClick needs it to build the PIN block.
	 */
	private String cardno = null;
	
	/**
	 * onClick reads this field's text on the positive button, so setPwdObj must have been called
	 * before then.
	 */
	private EditText pwdObj;
	
	public static boolean inputPassword = false;
	
	AlertDialog alertDialog;
	
	/**
	 * Set true once a card has been read; onError then does nothing, so a later reader error
	 * cannot end the transaction a second time.
	 */
	private boolean isSuccess = false;
	
	public S100SwiperCard(Activity activity, Handler handler, TermBean term,
			Properties params, String transType) {
		super(activity, handler, transType);
		this.term = term;
		this.params = params;
		this.termDao = new TermDao(activity);
	}

	@Override
	protected void showMessageOnScreen(String str, int delay, boolean tip) {
	}

	@Override
	public byte[] getPlainMasterKey(String cipherMasterKey) throws Exception {
		 return null;
	}

	@Override
	public void updateWorkingKey(byte[] plainTmk, String cipherWorkingKey) throws Exception {
		
	}

	@Override
	public void swiper() throws Exception {
		try{
			// Reset on every attempt so that onError reports failures for this read.
			this.isSuccess = false;
			// 连接读卡器
			UIUtil.showProgressText(handler, "开始连接读卡器[" + term.getSerialno() + "]...");
			// A STATUS of zero counts as an uninitialised device and aborts before any reader
			// call.
			if(S100Util.STATUS == 0){
				throw new Exception("设备未初始化...");
			}
			UIUtil.showProgressText(handler, "连接成功,获取设备信息...");
			
			String sn = S100Util.readSerialno(); 
			if (sn == null) {
				throw new Exception("获取设备机身号失败!");
			}
			LogUtil.info("获取设备成功");
			
			UIUtil.showProgressText(handler, "连接成功,验证设备信息...");
			// 校验机身号
			if (!term.getSerialno().equals(sn)) {
				throw new Exception("机身号[" + sn + "/"+term.getSerialno()+"]不匹配");
			}
			UIUtil.showProgressText(handler, "设备信息验证成功,开始进行交易...");

			LogUtil.info("获取设备成功");

			//  获取终端管理密钥信息
			if (term.getTpk() == null || term.getTpk().trim().equals("")) {
				if (!this.initTermKey(params)) {
					throw new Exception("签到失败");
				}
			}
			LogUtil.info("请刷卡/插卡...");
			String msg = "请刷/插银行卡...";
			// Only a card query leaves the amount out of the prompt.
			if (!"cardQuery".equals(transType)) {
				String amount = params.getProperty("amount");
				msg = "金额(元):" + amount+"\r\n"+msg;
			}

			UIUtil.showProgressText(handler, msg);
			
			this.mPayReadCardInfo = new PayReadCardInfo(this);
			this.mPayReadCardInfo.init();

		}catch(Exception e){
			this.transResult("E1", "刷卡失败," +e.getMessage(), null);
		}
	}

	@Override
	public void onError(String message) {
		if(!this.isSuccess){
			LogUtil.info("调用onError("+message+") -- ["+S100Util.RESP_CODE.get(message)+"]");
			// Known reader codes are replaced by their text from RESP_CODE; unknown ones are shown
			// as received.
			if(S100Util.RESP_CODE.containsKey(message)){
				message = S100Util.RESP_CODE.get(message);
			}
			
			// The reader is closed before the failure is reported.
			if(this.mPayReadCardInfo != null){
				LogUtil.info("关闭刷卡设备");
				this.mPayReadCardInfo.onDestroy();
			}
			UIUtil.stopProgressDialog(handler);
			this.transResult("E1", "刷卡失败," +message, null);
		}
	}


	@Override
	public void onIcCardComplete() {
		// Starts chip processing with the amount in minor units, so "12.34" becomes 1234 by moving
		// the point two places; a missing amount gives 0.
		System.out.println("调用onIcCardComplete()");
		// 初始化PBOC流程
		this.mPayReadCardInfo.processIc(new BigDecimal(params.getProperty("amount", "0")).movePointRight(2).longValue(), 6L);
	}

	@Override
	public String onIcSendMsg(TransCompleteBean sendMsg) {
		System.out.println("调用onIcSendMsg()");
		LogUtil.info("检测到插卡交易...");
		UIUtil.showProgressText(handler, "检测到芯片,开启PBOC流程...");
		if (this.mPayReadCardInfo.getMcrTrack() != null) {
			try {
				String track2 = this.mPayReadCardInfo.getIcTrack2();
				// Padding f/F characters are dropped and the d/D separator becomes '=', the form
				// getCardno expects, e.g. "1234D5678F" becomes "1234=5678".
				track2 = track2.replace("f", "").replace("F", "").replace("d", "=").replace("D", "=");
				LogUtil.info("二磁道长度:" + track2.length());
				params.put("track2", track2);
				cardno = this.getCardno(track2);
				LogUtil.info("卡号[******]");
			} catch (Exception e) {
				LogUtil.error("获取二磁道数据失败", e);
			}
		} else {
			LogUtil.error("获取磁道数据失败");
		}
		
		String exp = this.mPayReadCardInfo.getIcExpDate();
		if(exp != null){
			LogUtil.info("有效期:"+exp);
			// Pads, then cuts to exactly four characters: "12" becomes "1200", and a longer value
			// keeps its first four.
			exp = (exp+"0000").substring(0, 4);
			params.put("validate", exp);
		}
		String field23 = this.mPayReadCardInfo.getIcPANSequenceNumber();
		if(field23 != null){
			// Left-pads to three digits: "1" becomes "0001" and then "001".
			field23 = "000"+field23;
			field23 = field23.substring(field23.length()-3);
			LogUtil.info("序列号:"+field23);
			params.put("field23", field23);
		}
		String field55 = this.mPayReadCardInfo.getIcField55();
		if(field55 != null){
			LogUtil.info("55域数据:"+field55);
			params.put("field55", field55);
		}
		
		LogUtil.info("刷卡成功!");
		// The reader is closed once the chip data is copied, before the PIN step.
		if(this.mPayReadCardInfo != null){
			LogUtil.info("关闭刷卡设备");
			this.mPayReadCardInfo.onDestroy();
			
		}
		UIUtil.stopProgressDialog(handler);
		UIUtil.showProgressText(handler, "请持卡人输入密码...");
		
		this.isSuccess = true;
		S100Handler.inputPassword(handler, this);
		
		return "0";
	}

	@Override
	public Dialog onInitDialog() {
		UIUtil.showProgressText(handler, "正在读卡，请稍候...");
		return null;
	}

	@Override
	public String onMcrCardComplete() {
		System.out.println("调用onMcrCardComplete()");
		LogUtil.info("检测到刷卡交易...");
		LogUtil.info("卡号:******");
		if (this.mPayReadCardInfo.getMcrTrack() != null) {
			String[] track = this.mPayReadCardInfo.getMcrTrack();
			// Only track lengths are logged, never their contents.
			for(int i=0 ; i< track.length ;i++){
				LogUtil.info("磁道["+(i+1)+"] 长度 = "+(track[i] == null ? "null" : String.valueOf(track[i].length())));
			}
			String track2 = null ;
			// Track 2 is the second array element and yields both the track2 field and the card
			// number.
			if(track.length >= 2){
				track2 = track[1];
				if(track2 != null ){
					try {
						track2 = track2.replace("f", "").replace("F", "").replace("d", "=").replace("D", "=");
						LogUtil.info("二磁道长度:" + track2.length());
						params.put("track2", track2);
						cardno = this.getCardno(track2);
						LogUtil.info("卡号[******]");
					} catch (Exception e) {
						LogUtil.error("获取卡号信息出错", e);
					}
				}
			}
			// Track 3 is used only when the reader returns exactly three tracks.
			if(track.length == 3 ){
				String track3 = track[2];
				if(track3 != null ){
					try {
						track3 = track3.replace("f", "").replace("F", "").replace("d", "=").replace("D", "=");
						LogUtil.info("三磁道长度:" + track3.length());
						params.put("track3", track3);
					} catch (Exception e) {
						LogUtil.error("获取三磁道信息出错", e);
					}
				}
			}else{
				LogUtil.info("找不到三磁道数据["+track.length+"]");
			}
		} else {
			LogUtil.error("获取磁道数据失败");
			// Without track data a non-zero code goes back to the reader and no PIN step follows.
			return "-10001";
		}

		LogUtil.info("刷卡成功!");
		if(this.mPayReadCardInfo != null){
			LogUtil.info("关闭刷卡设备");
			this.mPayReadCardInfo.onDestroy();
			
		}
		isSuccess = true;
		UIUtil.stopProgressDialog(handler);
		UIUtil.showProgressText(handler, "请持卡人输入密码...");
		S100Handler.inputPassword(handler, this);
		return "0";
	}
	
	private String getCardno(String track2) throws Exception {
		// The card number is everything before the first '=': "1234=5678" gives "1234"; a track
		// without '=' throws.
		if (track2 == null || track2.indexOf("=") == -1) {
			throw new Exception("获取不到磁道数据");
		}
		int index = track2.indexOf("=");
		return track2.substring(0, index);
	}

	public void setPwdObj(EditText pwdObj) {
		this.pwdObj = pwdObj;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which){
		inputPassword = false;
		LogUtil.info("dialog=" + dialog);
		LogUtil.info("which=" + which);
		String password = null;
		// Positive reads the entered password; negative cancels with E1 before any encryption.
		if(which == DialogInterface.BUTTON_POSITIVE){
			password = pwdObj.getText().toString();
		}else if(which == DialogInterface.BUTTON_NEGATIVE){
			transResult("E1", "用户取消刷卡", null);
			return;
		}

		try {
			// A TPK that is not 32 hex characters (16 bytes) triggers a fresh sign-in, then the
			// terminal is reloaded by serial number to pick up the new key.
			if (term.getTpk() == null || term.getTpk().length() != 32) {
				// 重新签到
				this.initTermKey(params);
				term = this.termDao.getBySerialno(term.getSerialno());
				if (term.getTpk() == null) {
					throw new Exception("签到失败");
				}
				
			}
			LogUtil.info("TPK[******][" + (term.getTpk() == null ? "0" : term.getTpk().length()) + "]");
			// A six-digit password is encrypted; an empty one skips field52 and the request is
			// still sent; any other length fails.
			if(password.length() == 6){
				LogUtil.info("卡号[******]");

				// PIN field: "0" + length + PIN + F padding, cut to 16 hex digits, so "123456"
				// gives "06123456FFFFFFFF".
				String pad1 = "0" + password.length() + password + "FFFFFFFFFFFFFFFF";
				// PAN field: four zeros plus the 12 card digits before the last one, so
				// "1234567890123456" gives "0000456789012345"; a card number under 13 digits makes
				// substring throw and lands in the failure branch.
				String pad2 = "0000" + cardno.substring(cardno.length() - 13, cardno.length() - 1);
				pad1 = pad1.substring(0, 16);
				// PAD1 含明文密码，日志中只保留长度位
				LogUtil.info("PAD1[" + pad1.substring(0, 2) + "**************]");
				LogUtil.info("PAD2[******]");
				
				// The stored TPK is encrypted under KeyIC.ENCRYPT_KEY and is decrypted here just
				// for this operation.
				byte[] plainTpk = DesUtil.decrypt(KeyIC.ENCRYPT_KEY, ISOUtils.hex2byte(term.getTpk()));
		
				// XOR of the two 8-byte fields forms the PIN block, which DesUtil encrypts with
				// the plain TPK before it is stored as hex in field52.
				byte[] pin = ByteUtil.xor(ByteUtil.hex2byte(pad1), ByteUtil.hex2byte(pad2));

				byte[] pindes = DesUtil.encrypt(plainTpk, pin);
				
				params.put("field52", ByteUtil.byte2hex(pindes));
			}else if(password.length() > 0){
				throw new Exception("密码的长度["+password.length()+"]有误");
			}
		} catch (Exception e) {
			LogUtil.error("密码加密失败", e);
			transResult("E1", "密码加密失败", null);
			return;
		}finally{
			// Runs after the try block whether encryption succeeded or failed.
			if(dialog != null ){
				dialog.dismiss();
			}
		}
		// Reached only after successful encryption or an empty password; PospThread sends params
		// on a new thread rather than in the click handler.
		Thread t = new Thread(new PospThread(this, handler, params, transType));
		t.start();
		
	}
	
	
	
}
