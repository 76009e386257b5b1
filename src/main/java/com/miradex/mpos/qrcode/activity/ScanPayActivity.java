/*
 * Shows the QR code for the customer to scan. It reads the transaction type and amount from the
 * launching intent, fills the title, amount and instructions, then hands the image view to a
 * FileHandler and starts a ScanPayThread on a new thread. That thread fetches the code from the
 * server, draws it through the handler and polls for payment. For that reason onCreate must run
 * registerCompant before startTestStatus, or the image field would still be null.
 */
package com.miradex.mpos.qrcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.handler.common.FileHandler;
import com.miradex.mpos.qrcode.thread.ScanPayThread;

/**
 * 扫码支付
 * 
 * 
 */
public class ScanPayActivity extends Activity {
	private ImageView image;
	private String amount;
	private String transType;

	/**
	 * 注册控件
	 */
	private void registerCompant() {
		// 设置标题
		TextView title = (TextView) findViewById(R.id.title_text);
		// transType must be present in the intent, because equals is called on it directly. Both
		// known values set the same title and memo, and any other value leaves them at the layout
		// defaults.
		if (transType.equals("aliScan")) {
			title.setText("扫码支付");
		} else if (transType.equals("wxScan")) {
			title.setText("扫码支付");
		}

		// 返回按钮
		LinearLayout reback = (LinearLayout) findViewById(R.id.title_reback);
		reback.setOnClickListener(new RebackAction(this));

		// 收款金额
		TextView wxpay_amount = (TextView) findViewById(R.id.wxpay_amount);
		wxpay_amount.setText(Html.fromHtml("收款金额: <font color='red'>" + amount
				+ "元</font>"));

		// 显示的说明
		TextView wxpay_memo = (TextView) findViewById(R.id.wxpay_memo);
		if (transType.equals("aliScan")) {
			wxpay_memo.setText(Html.fromHtml("请顾客使用支付宝或微信扫描<br/>二维码以完成支付"));
		} else if (transType.equals("wxScan")) {
			wxpay_memo.setText(Html.fromHtml("请顾客使用支付宝或微信扫描<br/>二维码以完成支付"));
		}

		// 二维码
		image = (ImageView) findViewById(R.id.wxpay_code);
	}

	/**
	 * create
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_qrcode_pay);

		// 取出数据
		Intent intent = getIntent();
		transType = intent.getStringExtra("transType");
		amount = intent.getStringExtra("amount");

		registerCompant();
		startTestStatus();
	}

	/**
	 * 启动扫码支付及状态查询线程
	 */
	private void startTestStatus() {
		// The handler carries the image view, so the worker thread can pass the generated bitmap
		// to it through FileHandler.showImage. The wxpay_finish view becomes the manual
		// status-query button.
		FileHandler handler = new FileHandler(ScanPayActivity.this);
		handler.setImage(image);
		TextView btn = (TextView) findViewById(R.id.wxpay_finish);
		ScanPayThread task = new ScanPayThread(this, handler, btn, amount,
				transType);
		Thread thread = new Thread(task);
		thread.start();
	}

}
