/*
 * Shows the sale amount and a SignView for the cardholder's signature. Submit hands the activity
 * and a map of the amount, refno, cardno, termno and datetime extras to SignSubmitAction, and
 * reset clears the drawing.
 */
package com.miradex.mpos.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.miradex.mpos.action.swiper.SignSubmitAction;
import com.miradex.mpos.util.SignView;

import java.util.HashMap;
import java.util.Map;

/**
 * 签名页面
 */
public class SignatureActivity extends Activity {
	private SignView	signView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signature);
		
		Intent	intent	=	this.getIntent();
		String	amount	=	intent.getStringExtra("amount");
		String	refno	=	intent.getStringExtra("refno");
		String	cardno	=	intent.getStringExtra("cardno");
		String	termno	=	intent.getStringExtra("termno");
		String	datetime=	intent.getStringExtra("datetime");
		
		Map<String,String>	param	=	new	HashMap<String,String>();
		param.put("amount",	amount);
		param.put("refno",	refno);
		param.put("cardno",	cardno);
		param.put("termno",	termno);
		param.put("datetime",	datetime);
		
		TextView	amountComp	=	(TextView)this.findViewById(R.id.sign_amount);
		// The amount is wrapped in a font tag so that Html.fromHtml renders it in colour, e.g.
		// amount "50" shows "您本次消费50元" with "50元" highlighted.
		amountComp.setText(Html.fromHtml("您本次消费<font color='#0AB4F1'>"+amount+"元</font>"));
		
		// 签名控件
		signView	=	(SignView)this.findViewById(R.id.sign_image);
		
		// 提交按钮添加事件
		Button	btn_sub	=	(Button)this.findViewById(R.id.sign_confirm);
		btn_sub.setOnClickListener(new SignSubmitAction(this,param));
		
		// 重置按钮添加事件
		Button	btn_reset	=	(Button)this.findViewById(R.id.sign_reset);
		btn_reset.setOnClickListener(new View.OnClickListener()      {
			@Override
			public void onClick(View v) {
				signView.clearScreen();
			}
		});
	}
	
	/**
	 * An empty override that never calls super, so the back key does not close the signature
	 * screen.
	 */
	@Override
	public void onBackPressed() {
		
	}
}
