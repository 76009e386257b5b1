/*
 * Runs the flow where the merchant scans the customer's code. onCreate fills the amount screen and
 * at once opens QrcodeCaptureActivity for a result, and onActivityResult takes the scanned
 * authorization code and preview bitmap from the returned intent. A successful scan starts a
 * SwiperPayThread, which submits the charge and polls its status through a MessageHandler tied to
 * this activity. A cancelled scan closes this screen instead.
 */
package com.miradex.mpos.qrcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.qrcode.thread.SwiperPayThread;

/**
 * 扫码刷卡支付
 * 
 */
public class SwiperPayActivity extends Activity {
	/**
	 * Request code checked in onActivityResult to recognise the capture result.
	 */
	public static final int SCANNIN_GREQUEST_CODE = 1;
	private String amount;
	private ImageView mImageView;

	/**
	 * 注册控件
	 */
	private void registerCompant() {
		// 设置标题
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("二维码刷卡支付");

		// 返回按钮
		LinearLayout reback = (LinearLayout) findViewById(R.id.title_reback);
		reback.setOnClickListener(new RebackAction(this));

		// 收款金额
		TextView wxpay_amount = (TextView) findViewById(R.id.wxpay_amount);
		wxpay_amount.setText(Html.fromHtml("收款金额: <font color='red'>" + amount
				+ "元</font>"));

		// 显示的说明
		TextView wxpay_memo = (TextView) findViewById(R.id.wxpay_memo);
		wxpay_memo.setText(Html.fromHtml("请顾客打开支付宝或微信钱包的刷卡<br/>界面,扫描后完成支付"));

		// 二维码
		mImageView = (ImageView) findViewById(R.id.wxpay_code);
	}

	/**
	 * create.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_qrcode_pay);

		// 取出数据
		Intent intent = getIntent();
		amount = intent.getStringExtra("amount");

		registerCompant();
		// Capture starts before any user action, so the result callback is the only place the
		// payment thread is started.
		startCapture();
	}

	/**
	 * 打开摄像头
	 */
	private void startCapture() {
		Intent intent = new Intent();
		intent.setClass(this, QrcodeCaptureActivity.class);
		// With FLAG_ACTIVITY_CLEAR_TOP, if a capture activity is already running in the task, the
		// activities above it are closed and it receives the intent, rather than a second copy
		// being stacked.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
	}

	/**
	 * 处理扫码返回的结果
	 */
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			LogUtil.info("resultCode = " + resultCode);
			if (resultCode == RESULT_OK) {
				// With RESULT_OK the returned intent must hold the scanned text under "result" and
				// a Bitmap under "bitmap". The intent and bundle are used without null checks.
				Bundle bundle = intent.getExtras();
				// 扫描到的内容
				String authCode = bundle.getString("result");
				// The authorization code is masked in the log; only whether it is null is
				// recorded.
				LogUtil.info("授权号[" + (authCode == null ? "null" : "******") + "]");
				mImageView.setImageBitmap((Bitmap) intent.getParcelableExtra("bitmap"));

				// 发起支付宝或微信交易
				MessageHandler handler = new MessageHandler(SwiperPayActivity.this);
				TextView btn = (TextView) findViewById(R.id.wxpay_finish);

				SwiperPayThread task = new SwiperPayThread(this, handler, btn,
						amount, authCode);
				Thread thread = new Thread(task);
				thread.start();
			} else if (resultCode == RESULT_CANCELED) {
				finish();
			}
			break;
		}
	}

}
