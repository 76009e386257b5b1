/*
 * Queries a QR-code order's payment status on a background thread and opens QrcodeResultActivity
 * once the server reports the order paid. run pauses three seconds, then sends one
 * "qrcodeOrderQuery" request with the user name, order number and amount through PospCommImpl. Any
 * other outcome is shown on screen through the Handler via UIUtil. Each click starts its own
 * thread, so repeated clicks send concurrent queries.
 */
package com.miradex.mpos.qrcode.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.miradex.mpos.comm.posp.PospComm;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.qrcode.activity.QrcodeResultActivity;
import com.miradex.mpos.util.UIUtil;

import java.util.Properties;

/**
 * 类描述：二维码交易结果查询
 */
public class NewQrcodeStatusQueryAction implements View.OnClickListener,Runnable {
	private Handler handler;
	private String amount;
	private String refno;
	private String userName;
	private Activity activity;
	private String transType;

	public NewQrcodeStatusQueryAction(Activity activity,Handler handler, String userName, String amount, String refno,String transType) {
		
		this.activity = activity;
		this.handler = handler;
		this.userName = userName;
		this.amount = amount;
		this.refno = refno;
		this.transType = transType;
	}
	
	@Override
	public void onClick(View v) {
		// Runs the blocking query off the UI thread.
		Thread thread = new Thread(this);
		thread.start();
	}

	@Override
	public void run() {
		try {
			if (transType.equals("aliScan")) {
			}
			
			for (int i = 0; i < 1; i++) {
				// Stops before querying if the screen is closing; the "waiting for payment"
				// message below is still posted.
				if (activity.isFinishing()) {
					LogUtil.info("二维码扫描已经被取消");
					break;
				}
				// Gives the payer three seconds before the status is requested.
				Thread.sleep(3000);
				PospComm conn = new PospCommImpl(handler);
				Properties requestProps = new Properties();
				requestProps.put("userName", userName);
				requestProps.put("orderno", refno);
				requestProps.put("amount", amount);
				Properties responseProps = conn.receiveBySend("qrcodeOrderQuery", requestProps,true);
				String respCode = responseProps.getProperty("respCode");
				responseProps.getProperty("message");
				if ("00".equals(respCode)) {
					LogUtil.info("00");
					String status = responseProps.getProperty("status");
					// Status "0" leaves the loop and status "1" means paid. Any other status or a
					// non-"00" respCode is only logged, and every outcome except paid ends with
					// the user seeing the waiting message.
					if ("0".equals(status)){
						LogUtil.info("等待支付");
						break;
					}else if ("1".equals(status)) {
						String payType = responseProps.getProperty("payType");
						String channelOrderno = responseProps.getProperty("channelOrderno");
						// 跳转二维码支付结果界面
						Intent intent = new Intent(activity, QrcodeResultActivity.class);
						intent.putExtra("channelOrderno", channelOrderno);
						intent.putExtra("amount",amount);
						intent.putExtra("payType", payType);
						activity.startActivity(intent);
						// Returns without posting any message, since this screen finishes and the
						// result screen takes over.
						activity.finish();
						return;
					}else {
						LogUtil.info("支付失败!");
					}
				} else {
					LogUtil.info("支付失败!");
				}
			}
			
		
			UIUtil.stopProgressDialog(handler);
			UIUtil.showMessage(handler, "等待支付中...");
		} catch (Exception e) {
			// Any error, including a null transType or a failed request, closes the progress
			// dialog and shows the exception text.
			UIUtil.stopProgressDialog(handler);
			UIUtil.showMessage(handler, e.getMessage());
			LogUtil.error("二维码支付失败", e);
		}
	}
}
