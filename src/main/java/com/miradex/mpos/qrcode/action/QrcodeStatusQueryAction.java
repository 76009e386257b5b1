/*
 * Queries the status of a QR-code order when its view is clicked. If the server reports the order
 * paid, it opens QrcodeResultActivity and finishes the current screen. The click starts a thread
 * that shows a progress dialog via the Handler and sends the user name and order number through a
 * PospCommImpl bound to "orderQuery". The response then leads either to the result screen or to a
 * message.
 */
package com.miradex.mpos.qrcode.action;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.qrcode.activity.QrcodeResultActivity;
import com.miradex.mpos.util.UIUtil;

import java.util.Properties;

/**
 * 类描述：二维码交易结果查询
 */
public class QrcodeStatusQueryAction implements View.OnClickListener {
	private Handler handler;
	private String amount;
	private String refno;
	private String userName;
	private Activity activity;
	private String transType;

	public QrcodeStatusQueryAction(Activity activity,Handler handler, String userName, String amount, String refno,String transType) {
		
		this.activity = activity;
		this.handler = handler;
		this.userName = userName;
		this.amount = amount;
		this.refno = refno;
		this.transType = transType;
	}
	
	@Override
	public void onClick(View v) {
		// 网络请求会阻塞，因此放到新线程中执行
		new Thread() {
			public void run() {
				try {
					UIUtil.startProgress(handler, "开始连接POSP后台...");
					// The transaction name is fixed in the constructor, so receiveBySend below
					// takes only the fields and the flag.
					PospCommImpl comm = new PospCommImpl(handler,"orderQuery");
					Properties props = new Properties();
					props.put("userName", userName);
					props.put("orderno", refno);
					System.out.println("userName = "+userName);
					System.out.println("orderno = "+refno);
					Properties dataProp = comm.receiveBySend(props, true);
					String respCode = dataProp.getProperty("respCode"); //响应码
					String status = dataProp.getProperty("status"); //订单状态
					String bankType = dataProp.getProperty("bankType"); //发卡(或发行方)名称
					String transactionId = dataProp.getProperty("transactionId"); //平台订单号
					String outTransactionId = dataProp.getProperty("outTransactionId"); //外部订单号
					System.out.println("respCode = "+respCode);
					System.out.println("status = "+status);
					UIUtil.stopProgressDialog(handler);
					// When respCode is "00" but the status is not "success" (compared ignoring
					// case), nothing is shown beyond the progress dialog closing above.
					if ("00".equals(respCode)) {
						if ("00".equals(respCode) && "success".equalsIgnoreCase(status)) {
							Intent intent = new Intent(activity, QrcodeResultActivity.class);
							// The result screen receives a fixed "00", the order number as
							// "message" and the bank name as "payType"; transType is passed
							// through unchanged.
							intent.putExtra("respCode", "00");
							intent.putExtra("message", refno);
							intent.putExtra("amount", amount);
							intent.putExtra("payType", bankType);
							intent.putExtra("transactionId", transactionId);
							intent.putExtra("channelOrderno", outTransactionId);
							intent.putExtra("transType", transType);
							activity.startActivity(intent);
							activity.finish();
					
						}
					}else {
						UIUtil.stopProgressDialog(handler);
						// For example, respCode "05" shows "支付失败,响应码[05]", and a missing respCode
						// prints as "null".
						UIUtil.showMessage(handler, "支付失败,响应码[" + respCode + "]");
					}
				} catch (Exception e) {
					// Network or parsing errors close the progress dialog and show the exception's
					// own text.
					UIUtil.stopProgressDialog(handler);
					UIUtil.showMessage(handler, e.getMessage());
					LogUtil.error("二维码支付失败", e);
				}
			}
		}.start();
	}

}
