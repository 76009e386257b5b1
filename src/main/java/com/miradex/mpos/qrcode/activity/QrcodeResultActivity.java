/*
 * Shows the outcome of a completed QR code payment. It reads the amount, pay type and channel
 * order number from the launching intent, looks up the latest merchant record for the merchant
 * name, and fills the labels on the result screen. ScanPayThread and SwiperPayThread both start it
 * when their status poll reports success, and then finish their own screen.
 */
package com.miradex.mpos.qrcode.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.action.result.FinishAction;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.bean.MerchBean;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.MerchDao;

/**
 * 二维码支付结果显示
 * 
 */
public class QrcodeResultActivity extends Activity {
	private MerchDao merchDao;

	/**
	 * create
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_result);

		// 设置标题
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("交易结果");

		// 返回按钮
		LinearLayout reback = (LinearLayout) findViewById(R.id.title_reback);
		reback.setOnClickListener(new RebackAction(this));

		// 取出数据
		Intent intent = getIntent();
		// getExtras is used outside the try block without a null check, so the activity must be
		// started with extras. A missing single key only yields null: for example, a missing
		// amount shows as "￥null".
		Bundle extras = intent.getExtras();
		String payType = extras.getString("payType");
		String amount = extras.getString("amount");
		String channelOrderno = extras.getString("channelOrderno");
		LogUtil.info("amount = " + amount);

		try {
			// 交易金额
			TextView amount_label = (TextView) findViewById(R.id.qrcode_amount);
			amount_label.setText("￥" + amount);

			// 商户名称
			TextView merch_name_label = (TextView) findViewById(R.id.qrcode_merch_name);
			merchDao = new MerchDao(QrcodeResultActivity.this);
			// The merchant name comes from the most recent merchant row in the database, not from
			// the intent. An exception here is caught below and leaves the remaining labels and
			// the button unset.
			MerchBean merchBean = merchDao.getLastMerch();
			merch_name_label.setText(merchBean.getMerchName());

			// 交易类型
			TextView qrcode_type = (TextView) findViewById(R.id.qrcode_type);
			// Only "1" and "2" are mapped to a wallet name. Any other value, including a null
			// payType, falls through to the unknown-type label.
			if ("1".equals(payType)) {
				qrcode_type.setText("支付宝支付");
			} else if ("2".equals(payType)) {
				qrcode_type.setText("微信支付");
			} else {
				qrcode_type.setText("未知交易类型");
			}

			// 订单号
			TextView pay_orderno_label = (TextView) findViewById(R.id.qrcode_trans_orderno);
			pay_orderno_label.setText(channelOrderno);

			Button btn = (Button) findViewById(R.id.result_btn);
			btn.setOnClickListener(new FinishAction(this));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
