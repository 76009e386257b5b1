/*
 * Worker for the flow where the merchant scans the customer's code. It submits a swiperPay charge
 * with the last user's login name, the amount and the scanned authorization code, then reuses the
 * same PospCommImpl and request properties to poll orderQuery. Polling runs up to 20 rounds, 5
 * seconds apart, about 100 seconds in all. Success opens QrcodeResultActivity and finishes the
 * calling activity, while a non-"00" query response stops with an error message. The wxpay_finish
 * view gets a QrcodeStatusQueryAction for checking the same order by hand.
 */
package com.miradex.mpos.qrcode.thread;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.widget.TextView;

import com.miradex.mpos.bean.UserBean;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.UserDao;
import com.miradex.mpos.qrcode.action.QrcodeStatusQueryAction;
import com.miradex.mpos.qrcode.activity.QrcodeResultActivity;
import com.miradex.mpos.util.UIUtil;

import java.util.Properties;

/**
 * 扫码刷卡线程
 * 
 */
public class SwiperPayThread implements Runnable {
	private Activity activity;
	private Handler handler;
	private String amount;
	private String authCode;
	private TextView btn;

	// 数据库操作数据
	private UserDao userDao;

	/**
	 * 构造方法
	 * 
	 * @param activity
	 * @param handler
	 * @param btn
	 * @param amount
	 * @param authCode
	 */
	public SwiperPayThread(Activity activity, Handler handler, TextView btn,
			String amount, String authCode) {
		this.activity = activity;
		this.handler = handler;
		this.btn = btn;
		this.amount = amount;
		this.authCode = authCode;
	}

	/**
	 * 接口调用
	 */
	public void run() {
		userDao = new UserDao(activity);

		try {
			UserBean userBean = userDao.getLastUser();
			LogUtil.info("userName = " + userBean.getLoginName());
			LogUtil.info("authCode = " + (authCode == null ? "null" : "******"));

			// 发送
			PospCommImpl pospCommImpl = new PospCommImpl(handler, "swiperPay");

			Properties sData = new Properties();
			sData.put("userName", userBean.getLoginName());
			sData.put("amount", amount);
			sData.put("authCode", authCode);

			// 取得收的数据
			Properties rData = pospCommImpl.receiveBySend(sData, true);
			// 解析报文包数据
			String respCode = rData.getProperty("respCode");
			String orderno = rData.getProperty("refno");

			// 判断获取是否正常
			if ("00".equals(respCode) && orderno != null
					&& !"".equals(orderno.trim())) {
				// Because orderno is added to the same sData, each status query also carries
				// userName, amount and authCode.
				sData.put("orderno", orderno);

				UIUtil.showProgressText(handler, "获取订单号成功");
				LogUtil.info("respCode = " + respCode);
				LogUtil.info("refno = " + orderno);

				// 启动扫码支付状态查询监听器
				btn.setOnClickListener(new QrcodeStatusQueryAction(activity,
						handler, userBean.getLoginName(), amount, orderno,
						"qrcodeSwiper"));

				// 显示提示信息
				UIUtil.showProgressText(handler, "等待用户完成支付...");
				// 等待用户支付
				for (int i = 0; i < 20; i++) {
					// 1. 检查activity是否被异常退出退出
					if (activity.isFinishing()) {
						LogUtil.info("二维码扫描已经被取消");
						break;
					}

					// 2. 准备发送请求
					Thread.sleep(5 * 1000);

					// The finishing check runs before the 5 second sleep, so one more query may be
					// sent after the user leaves.
					Properties rdata2 = pospCommImpl.receiveBySend("orderQuery",
							sData, true);
					String respCode2 = rdata2.getProperty("respCode");
					String status = rdata2.getProperty("status");
					String bankType = rdata2.getProperty("bankType");
					String transactionId = rdata2.getProperty("transactionId");
					String outTransactionId = rdata2
							.getProperty("outTransactionId");
					LogUtil.info("validRespCode = " + respCode2);
					LogUtil.info("status = " + status);

					// Unlike ScanPayThread, a non-"00" response ends polling at once. A "00"
					// response whose status is not "success" (compared case-insensitively) keeps
					// the loop going.
					if (!"00".equals(respCode2)) {
						UIUtil.stopProgressDialog(handler);
						UIUtil.showMessage(handler, "支付失败,响应码[" + respCode2
								+ "]");
						break;
					} else if ("00".equals(respCode2)
							&& "success".equalsIgnoreCase(status)) {
						// 启动结果显示的界面
						Intent intent = new Intent(activity,
								QrcodeResultActivity.class);
						// QrcodeResultActivity reads only amount, payType (the issuer's wallet
						// type) and channelOrderno (the channel's order number).
						intent.putExtra("respCode", "00");
						// message carries the server refno. bankType is passed on as payType, so
						// the result screen names a wallet only if it equals "1" or "2".
						intent.putExtra("message", orderno);
						intent.putExtra("amount", this.amount);
						intent.putExtra("payType", bankType);
						intent.putExtra("transactionId", transactionId);
						intent.putExtra("channelOrderno", outTransactionId);
						intent.putExtra("transType", "qrcodeSwiper");
						activity.startActivity(intent);
						activity.finish();
						break;
					}
				}

				// 取消进度
				UIUtil.stopProgressDialog(handler);
			} else {
				UIUtil.showMessage(handler, "订单号[" + orderno + "]获取失败");
			}
		} catch (Exception e) {
			// Any exception, including a missing user or an interrupted sleep, stops the progress
			// dialog and shows the exception message.
			UIUtil.stopProgressDialog(handler);
			UIUtil.showMessage(handler, e.getMessage());
			LogUtil.error("二维码刷卡支付失败", e);
		}
	}

}
