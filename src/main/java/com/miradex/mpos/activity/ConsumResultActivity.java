/*
 * Fills a transaction receipt screen: merchant number and name from the last stored merchant
 * record, and terminal number, reference number, date, amount and card number from the intent
 * extras. The signature image named by the "signature" extra is downloaded on a worker thread and
 * shown through a FileHandler. The finish button is handled by FinishAction.
 */
package com.miradex.mpos.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.action.result.FinishAction;
import com.miradex.mpos.bean.MerchBean;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.MerchDao;
import com.miradex.mpos.handler.common.FileHandler;
import com.miradex.mpos.util.Util;

/**
 * 交易结果页面
 */
public class ConsumResultActivity extends Activity {
	private MerchDao	merchDao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);   
		setContentView(R.layout.activity_consum_result);
		
		merchDao = new MerchDao(this);
		
		try {
			// If this lookup throws or returns null, the first use of merch throws and the outer
			// catch logs it, so nothing further on the screen is filled in or downloaded.
			MerchBean merch = merchDao.getLastMerch();
			getIntent().getStringExtra("signature");
			((TextView)this.findViewById(R.id.title_text)).setText("交易结果");
			LinearLayout	reback	=	(LinearLayout)this.findViewById(R.id.title_reback);
			reback.setOnClickListener(new RebackAction(this));		
			
			final Intent	intent	=	this.getIntent();
			
			// 商户号
			TextView	merchnoComp		=	(TextView)this.findViewById(R.id.ticket_merchno);
			merchnoComp.setText(merch.getMerchno());
			
			// 商户名称
			TextView	merchNameComp	=	(TextView)this.findViewById(R.id.ticket_merch_name);
			merchNameComp.setText(merch.getMerchName());
			
			// 终端号
			TextView	termnoComp	=	(TextView)this.findViewById(R.id.ticket_termno);
			termnoComp.setText(intent.getStringExtra("termno"));
			
			// 参考号
			TextView	refnoComp	=	(TextView)this.findViewById(R.id.ticket_refno);
			refnoComp.setText(intent.getStringExtra("refno"));
			
			// 交易日期
			TextView	datetimeComp	=	(TextView)this.findViewById(R.id.ticket_datetime);
			datetimeComp.setText(intent.getStringExtra("datetime"));
			
			// 消费金额
			TextView	amountComp	=	(TextView)this.findViewById(R.id.ticket_amount);
			// The amount is shown as given with "元" appended, e.g. "100.00" becomes "100.00元".
			amountComp.setText(intent.getStringExtra("amount") + "元");
			
			// 交易卡号
			TextView	cardnoComp	=	(TextView)this.findViewById(R.id.ticket_cardno);
			// The card number is passed through Util.decodeAccountno before it is displayed.
			cardnoComp.setText(Util.decodeAccountno(intent.getStringExtra("cardno")));
			
			// 完成按钮
			Button	btn	=	(Button)this.findViewById(R.id.result_btn);
			btn.setOnClickListener(new FinishAction(this));
			
			// 交易签名图片
			ImageView	signComp	=	(ImageView)this.findViewById(R.id.ticket_signature);
			// The download runs on a worker thread and FileHandler shows the image. Any failure
			// is logged as a signature error, even when an earlier step is the one that failed.
			final FileHandler handler = new FileHandler(this);
			// The ImageView is attached before the thread starts, so the handler already has its
			// target when the downloaded image is passed to it.
			handler.setImage(signComp);
			new Thread() {
				@Override
				public void run() {
					try {
						FileHandler.showImage(handler, PospCommImpl.downloadImage(intent.getStringExtra("signature")));
					} catch (Exception e) {
						LogUtil.error("设置签名信息失败", e);
					}
				}
			}.start();
		}
		catch(Exception e) {
			LogUtil.error("设置签名信息失败",e);
		}
		
	}
}
