/*
 * Builds the real-time transfer screen: after inflating the layout it sets the title, wires the
 * back area to RebackAction, and gives each of the four input fields a focus listener carrying its
 * hint text, input type and, for three fields, an extra numeric argument. The card number field is
 * handled by CreditValidAction rather than the generic InputFocusAction. The next button passes
 * the activity itself to TransferSubmitAction for submission.
 */
package com.miradex.mpos.activity.transfer;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.action.common.InputFocusAction;
import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.action.repay.CreditValidAction;
import com.miradex.mpos.action.transfer.TransferSubmitAction;
import com.miradex.mpos.activity.R;

/**
 * 金流转账
 */
public class TransferActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call, otherwise those lookups return null
		// and the casts and listener calls below would fail.
		this.setContentView(R.layout.activity_transfer_main);

		((TextView) this.findViewById(R.id.title_text)).setText("实时转账");

		LinearLayout layout = (LinearLayout) this.findViewById(R.id.title_reback);
		layout.setOnClickListener(new RebackAction(this));

		EditText cardnoComp = (EditText) this.findViewById(R.id.transfer_accountno);
		cardnoComp.setOnFocusChangeListener(new CreditValidAction(this, cardnoComp, "请输入银行卡卡号", InputType.TYPE_CLASS_NUMBER));

		EditText nameComp = (EditText) this.findViewById(R.id.transfer_account_name);
		nameComp.setOnFocusChangeListener(new InputFocusAction(nameComp, "请输入收款人姓名", InputType.TYPE_CLASS_TEXT, 5));

		EditText amountComp = (EditText) this.findViewById(R.id.transfer_amount);
		// Combining TYPE_CLASS_NUMBER with TYPE_NUMBER_FLAG_DECIMAL lets the amount keyboard
		// accept a decimal point, for example 100.50.
		amountComp.setOnFocusChangeListener(new InputFocusAction(amountComp, "请输入转账金额", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, 8));

		EditText mobilComp = (EditText) this.findViewById(R.id.transfer_mobile);
		// Only the hint marks the mobile number as optional; nothing in this activity checks
		// whether it was filled in.
		mobilComp.setOnFocusChangeListener(new InputFocusAction(mobilComp, "请输入收款人手机号码(可选)", InputType.TYPE_CLASS_PHONE, 11));

		Button nextAction = (Button) this.findViewById(R.id.transfer_next);
		nextAction.setOnClickListener(new TransferSubmitAction(this));

	}
}
