/*
 * Base for card-reader drivers that runs the shared server side of a transaction: signing in to
 * get keys, submitting card data, and showing the result. initTermKey sends a sign-in request and,
 * on code 00, stores the returned TPK through TermDao and reloads the reader's keys. requestPosp
 * submits a transaction and passes the response to one of two transResult overloads. Those show
 * text on the reader through the subclass's showMessageOnScreen and open the next screen, while
 * the handler carries progress and message updates to the UI.
 */
package com.miradex.mpos.comm.swiper.abs;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Handler;

import com.miradex.mpos.activity.CardResultActivity;
import com.miradex.mpos.activity.SignatureActivity;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.swiper.SwiperCard;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.TermDao;
import com.miradex.mpos.util.UIUtil;

import java.util.Properties;

public abstract class AbsSwiperCard implements SwiperCard{
	protected Handler handler;
	protected Activity activity;
	protected BluetoothAdapter adapter;
	protected TermDao dao;
	/**
	 * Fixed at construction; both transResult overloads pick screens and messages from this field,
	 * not from the transType passed to requestPosp.
	 */
	protected String transType;

	protected AbsSwiperCard(Activity activity, Handler handler, String transType) {
		adapter = BluetoothAdapter.getDefaultAdapter();
		this.activity = activity;
		this.handler = handler;
		this.transType = transType;
		// Keeps the stored TPK ciphertext per device serial number.
		dao=new TermDao(activity);
	}

	/**
	 * 判断是否IC卡
	 * @param track2
	 */
	protected boolean isIcCard(String track2) {
		boolean isIc=false;
		if(track2!=null) {
			// Reads the service code from track 2: the four expiry digits follow the '='
			// separator, and the service code's first digit comes after them.
			int index = track2.indexOf("=");
			if (index != -1 && track2.length() - index >6) {
				// Example: for "1234=25122010", '=' is at index 4, characters 5..8 are "2512", and
				// index 9 holds '2', so the card counts as IC. A leading '2' or '6' means IC; any
				// other digit, a missing '=' or too short a tail gives false.
				String serviceCode = track2.substring(index + 5, index + 6);
				LogUtil.info("serviceCode = " + serviceCode);
				if ("2".equals(serviceCode)) {
					isIc = true;
				} else if ("6".equals(serviceCode)) {
					isIc = true;
				}
			}
		}

		return isIc;
	}

	/**
	 * 通用的签到提交，签到成功后保存工作密钥，并以工作密钥重新初始化刷卡器
	 * @throws Exception
	 */
	@Override
	public boolean initTermKey(Properties params) throws Exception {
		boolean result = true;
		UIUtil.showProgressText(handler, "连接POSP系统进行签到...");
		LogUtil.info("向POSP系统进行签到");
		String deviceID=params.getProperty("serialno");
		PospCommImpl posp = new PospCommImpl(handler);
		// A failed exchange throws out of this method instead of returning false.
		Properties response = posp.receiveBySend("signIn", params, true);
		String respCode = response.getProperty("respCode");
		if ("00".equals(respCode)) {
			UIUtil.showProgressText(handler, "签到成功");
			String respTmk = response.getProperty("TMK");
			String respTpk = response.getProperty("TPK");
			LogUtil.info("响应的ZMK密文:", respTmk);
			LogUtil.info("响应的ZPK密文:", respTpk);
			LogUtil.info("保存设备[" + deviceID + "]的工作密钥密文[" + respTpk + "]");
			// The TPK ciphertext is saved under the request's serialno before the reader is
			// reloaded.
			dao.setTpk(respTpk,deviceID);
			// getPlainMasterKey turns the TMK ciphertext into plain bytes, and updateWorkingKey
			// pairs them with the TPK ciphertext to reinitialise the reader.
			byte[] plainTmk = getPlainMasterKey(respTmk);
			updateWorkingKey(plainTmk, respTpk);
		} else {
			UIUtil.showProgressText(handler, "签到失败[" + respCode + "]");
			// Any code other than 00 leaves the keys and the stored TPK unchanged.
			result = false;
		}
		return result;
	}

	/**
	 * POSP系统交易请求，将刷卡器获取的信息提交POSP系统
	 * @param params
	 * @throws Exception
	 */
	@Override
	public void requestPosp(Properties params, String transType) throws Exception {
		//先显示正在交易消息，再交易
		showMessageOnScreen("       正在交易\r\n        请稍候", 0, false);
		PospCommImpl posp = new PospCommImpl(handler);
		Properties response = posp.receiveBySend(transType, params, true);
		String respCode = response.getProperty("respCode");

		// For these two codes the stored TPK for this device is set to the empty string.
		if("A0".equals(respCode)
				||"96".equals(respCode)){
			String deviceID=params.getProperty("serialno");
			//清TPK
			dao.setTpk("",deviceID);
		}

		String amount = params.getProperty("amount");
		String message = response.getProperty("message");

		//余额查询，交易金额取自响应结果
		if ("00".equals(respCode)) {
			// A successful balance query shows the amount from the response; in every other case
			// the request's amount is shown.
			if (transType.equals("cardQuery")) {
				amount = response.getProperty("amount");
			}
			transResult(respCode, message, amount, response);
		} else {
			transResult(respCode, message, amount);
		}
	}

	/**
	 * 显示交易结果，通过回掉显示POS交易结果
	 *
	 * @param respCode
	 *            响应码
	 * @param message
	 *            响应码描述
	 * @param amount
	 *            交易金额
	 */
	@Override
	public void transResult(String respCode, String message, String amount) {
		if ("00".equals(respCode)) {
			if ("cardQuery".equals(transType)) {
				showMessageOnScreen("余额: " + amount, 5, true);
			} else {
				showMessageOnScreen("       交易成功",
						5, true);
			}
		} else {
			showMessageOnScreen("      交易失败[" + respCode + "]\r\n" + message,
					5, true);
		}

		Intent intent = null;
		UIUtil.stopProgressDialog(handler);
		// On success the result goes to SignatureActivity for consum and mobileRecharge, and to
		// CardResultActivity for cardQuery. The current activity then finishes.
		if ("00".equals(respCode)) {
			if (transType.equals("consum")) {
				intent = new Intent(activity, SignatureActivity.class);
			} else if (transType.equals("cardQuery")) {
				intent = new Intent(activity, CardResultActivity.class);
			}else if(transType.equals("mobileRecharge")){
				intent = new Intent(activity, SignatureActivity.class);
			}
			intent.putExtra("respCode", respCode);
			intent.putExtra("message", message);
			intent.putExtra("amount", amount);
			intent.putExtra("transType", transType);
			activity.startActivity(intent);
			activity.finish();
		}else{
			LogUtil.info("响应码：：：" + respCode);
			// Each known failure code maps to its own user message; any other code gets the
			// generic one.
			if ("55".equals(respCode)) {
				UIUtil.showMessage(handler, "密码输入错误！请重新交易");
			} else if ("51".equals(respCode)) {
				UIUtil.showMessage(handler, "余额不足，请查询余额或请换卡重试！");
			} else if ("45".equals(respCode)) {
				UIUtil.showMessage(handler, "芯片卡不允许刷卡交易，请插卡重试！");
			} else if ("96".equals(respCode)) {
				UIUtil.showMessage(handler, "交易失败，请重试或联系客服！");
			} else if ("T3".equals(respCode)) {
				UIUtil.showMessage(handler, "此卡交易过于频繁，请1小时后再试或换卡交易！");
			} else if ("T2".equals(respCode)) {
				UIUtil.showMessage(handler, "系统维护,正常交易时间 D0:9:00-21:00;T1:8:00-22:00");
			} else if ("B6".equals(respCode)) {
				UIUtil.showMessage(handler, "刷卡金额超过银行卡单笔交易限额,请重试！");
			} else if ("54".equals(respCode)) {
				UIUtil.showMessage(handler, "卡片已过期,请使用其他卡片！");
			} else if ("A0".equals(respCode)) {
				UIUtil.showMessage(handler, "签到失败，请重试或联系客服！");
			} else {
				UIUtil.showMessage(handler, "交易失败,请联系客服！");
			}
		}
	}


	/**
	 * 显示交易结果，通过回掉显示POS交易结果
	 *
	 * @param respCode
	 *            响应码
	 * @param message
	 *            响应码描述
	 * @param amount
	 *            交易金额
	 */
	public void transResult(String respCode, String message, String amount, Properties response) {

		// Only called for code 00, so no response code is checked here.
		if ("cardQuery".equals(transType)) {
			showMessageOnScreen("余额: " + amount, 5, true);
		} else {
			showMessageOnScreen("       交易成功",
					5, true);
		}

		Intent intent = null;
		UIUtil.stopProgressDialog(handler);
		if (transType.equals("consum")) {
			intent = new Intent(activity, SignatureActivity.class);
		} else if (transType.equals("cardQuery")) {
			intent = new Intent(activity, CardResultActivity.class);
		} else if(transType.equals("mobileRecharge")){
			intent = new Intent(activity, SignatureActivity.class);
		}
		intent.putExtra("respCode", respCode);
		intent.putExtra("message", message);
		intent.putExtra("amount", amount);
		// Unlike the three-argument overload, this also forwards receipt details from the response
		// to the next screen.
		intent.putExtra("refno", response.getProperty("refno"));
		intent.putExtra("cardno", response.getProperty("cardno"));
		intent.putExtra("termno", response.getProperty("termno"));
		intent.putExtra("datetime", response.getProperty("datetime"));
		intent.putExtra("bankName", response.getProperty("bankName"));
		intent.putExtra("transType", transType);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * 在屏幕显示消息
	 *
	 * @param message
	 */
	protected abstract void showMessageOnScreen(String message, int style, boolean isDelay);
}
