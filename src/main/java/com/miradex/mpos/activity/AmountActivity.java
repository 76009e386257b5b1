/*
 * Sets up the amount-entry screen. The title follows the incoming "transType" extra, the back area
 * gets a RebackAction, and the submit button gets an AmountSubmitAction carrying the same
 * transType and a MessageHandler. Twelve keypad buttons each write into one shared amount EditText
 * through their own AmountSetAction, told apart only by an integer code, and each also gets its
 * own NumberTouchAction.
 */
package com.miradex.mpos.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.action.amount.AmountSetAction;
import com.miradex.mpos.action.amount.AmountSubmitAction;
import com.miradex.mpos.action.amount.NumberTouchAction;
import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.handler.common.MessageHandler;

/***
 * 输入金额页面
 * 
 *
 */
public class AmountActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be inflated first, since every findViewById below returns null before
		// it.
		setContentView(R.layout.activity_amount);

		// 交易类型
		String transType = getIntent().getStringExtra("transType");

		TextView titleText = (TextView) this.findViewById(R.id.title_text);

		// Constant-first equals keeps a missing (null) extra safe; an unknown or null type leaves
		// the layout's title untouched, and "wxScan" and "aliScan" share the same title.
		if ("qrcodeSwiper".equals(transType)) {
			titleText.setText("微信/支付宝支付");
		} else if ("wxScan".equals(transType)) {
			titleText.setText("扫码支付");
		} else if ("aliScan".equals(transType)) {
			titleText.setText("扫码支付");
		} else if ("consum".equals(transType)) {
			titleText.setText("POS收款");
		}

		LinearLayout reback = (LinearLayout) this
				.findViewById(R.id.title_reback);
		reback.setOnClickListener(new RebackAction(this));

		Button submit = (Button) this.findViewById(R.id.amount_submit);

		// One handler, bound to this activity, is handed to the submit action for its messages.
		MessageHandler handler = new MessageHandler(this);
		submit.setOnClickListener(new AmountSubmitAction(this, handler,
				transType));

		// All keypad actions share this field, so every button edits the same amount text.
		EditText amount = (EditText) this.findViewById(R.id.consum_amount);

		Button consumOne = (Button) this.findViewById(R.id.consum_one);
		// Digit buttons pass their own digit as the code, 0 to 9, which keeps them apart from the
		// 11 and 12 codes used for clear and delete.
		consumOne.setOnClickListener(new AmountSetAction(amount, 1));
		// A separate NumberTouchAction is created for each button rather than one being shared.
		consumOne.setOnTouchListener(new NumberTouchAction());

		Button consumTwo = (Button) this.findViewById(R.id.consum_two);
		consumTwo.setOnClickListener(new AmountSetAction(amount, 2));
		consumTwo.setOnTouchListener(new NumberTouchAction());

		Button consumThree = (Button) this.findViewById(R.id.consum_three);
		consumThree.setOnClickListener(new AmountSetAction(amount, 3));
		consumThree.setOnTouchListener(new NumberTouchAction());

		Button consumFour = (Button) this.findViewById(R.id.consum_four);
		consumFour.setOnClickListener(new AmountSetAction(amount, 4));
		consumFour.setOnTouchListener(new NumberTouchAction());

		Button consumFive = (Button) this.findViewById(R.id.consum_five);
		consumFive.setOnClickListener(new AmountSetAction(amount, 5));
		consumFive.setOnTouchListener(new NumberTouchAction());

		Button consumSix = (Button) this.findViewById(R.id.consum_six);
		consumSix.setOnClickListener(new AmountSetAction(amount, 6));
		consumSix.setOnTouchListener(new NumberTouchAction());

		Button consumSeven = (Button) this.findViewById(R.id.consum_seven);
		consumSeven.setOnClickListener(new AmountSetAction(amount, 7));
		consumSeven.setOnTouchListener(new NumberTouchAction());

		Button consumEight = (Button) this.findViewById(R.id.consum_eight);
		consumEight.setOnClickListener(new AmountSetAction(amount, 8));
		consumEight.setOnTouchListener(new NumberTouchAction());

		Button consumNine = (Button) this.findViewById(R.id.consum_nine);
		consumNine.setOnClickListener(new AmountSetAction(amount, 9));
		consumNine.setOnTouchListener(new NumberTouchAction());

		Button consumZero = (Button) this.findViewById(R.id.consum_zero);
		consumZero.setOnClickListener(new AmountSetAction(amount, 0));
		consumZero.setOnTouchListener(new NumberTouchAction());

		// 11: 清空
		Button consumReset = (Button) this.findViewById(R.id.consum_reset);
		consumReset.setOnClickListener(new AmountSetAction(amount, 11));
		consumReset.setOnTouchListener(new NumberTouchAction());

		// 12: 删除
		Button consumDelete = (Button) this.findViewById(R.id.consum_delete);
		consumDelete.setOnClickListener(new AmountSetAction(amount, 12));
		consumDelete.setOnTouchListener(new NumberTouchAction());

	}

}
