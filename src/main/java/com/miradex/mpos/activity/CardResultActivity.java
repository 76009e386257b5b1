/*
 * Shows a bank card's balance taken from the Intent extras bankName, cardno and amount, with
 * cardno passed through Util.decodeAccountno and amount prefixed with "￥". The title's back area
 * uses RebackAction, and the query button uses FinishAction.
 */
package com.miradex.mpos.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.action.result.FinishAction;
import com.miradex.mpos.util.Util;

public class CardResultActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_card_result);	
		TextView tv = (TextView) this.findViewById(R.id.title_text);
		tv.setText("银行卡余额");
		LinearLayout back = (LinearLayout) this.findViewById(R.id.title_reback);
		back.setOnClickListener(new RebackAction(this));
		
		Intent it=this.getIntent();
		
		tv = (TextView) this.findViewById(R.id.query_bank);
		tv.setText(it.getStringExtra("bankName"));
		
		tv = (TextView) this.findViewById(R.id.query_cardno);
		tv.setText(Util.decodeAccountno(it.getStringExtra("cardno")));
		
		tv = (TextView) this.findViewById(R.id.query_amount);
		// The amount is shown as received; a missing extra concatenates as "￥null".
		tv.setText("￥"+it.getStringExtra("amount"));
		
		Button b = (Button) this.findViewById(R.id.query_btn);
		b.setOnClickListener(new FinishAction(this));
	}
	
}
