/*
 * Builds the credit card repayment form. It sets the title, wires the back control and attaches a
 * focus listener to each of the three input fields. The submit button is handed to a separate
 * action that receives this activity.
 */
package com.miradex.mpos.activity.repay;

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
import com.miradex.mpos.action.repay.RepaySubmitAction;
import com.miradex.mpos.activity.R;

/**
 * @classDesc: 功能说明：信用卡还款
 */
public class RepayActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_repay_main);
		((TextView) findViewById(R.id.title_text)).setText("信用卡还款");
		LinearLayout reback = (LinearLayout) findViewById(R.id.title_reback);
		reback.setOnClickListener(new RebackAction(this));
		
		EditText accountnoObj = (EditText)findViewById(R.id.repay_accountno);
		// The card number field uses CreditValidAction rather than the generic InputFocusAction.
		// It also receives the activity, and unlike the two fields below it is given no trailing
		// number.
		accountnoObj.setOnFocusChangeListener(new CreditValidAction(this, accountnoObj, "请输入信用卡卡号", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_NORMAL));
		EditText accountNameObj = (EditText)findViewById(R.id.repay_account_name);
		accountNameObj.setOnFocusChangeListener(new InputFocusAction(accountNameObj, "请输入持卡人姓名", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME, 5));
		EditText amountObj =  (EditText)findViewById(R.id.repay_amount);
		// The amount field accepts digits with a decimal point. The last argument is the same
		// per-field number given to InputFocusAction elsewhere: 5 for the name field, 8 here.
		amountObj.setOnFocusChangeListener(new InputFocusAction(amountObj, "请输入还款金额", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, 8));
		
		Button submit = (Button)findViewById(R.id.repay_next);
		// Submission logic lives in RepaySubmitAction, which is given only the activity, not the
		// individual fields.
		submit.setOnClickListener(new RepaySubmitAction(this));
		
	}
}
