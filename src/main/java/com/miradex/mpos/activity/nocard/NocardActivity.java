/*
 * Card-not-present payment form. onCreate loads the layout, sets the title and back action,
 * attaches a focus listener to each of the five input fields and hands the next button to
 * RepaySubmitAction together with the activity.
 */
package com.miradex.mpos.activity.nocard;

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

public class NocardActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nocard_main);
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("无卡收款");
		LinearLayout reback = (LinearLayout) findViewById(R.id.title_reback);
		reback.setOnClickListener(new RebackAction(this));
		// 注册事件
		EditText accountnoObj = (EditText) findViewById(R.id.nocard_accountno);
		// Only the card number field uses CreditValidAction, which unlike the InputFocusAction
		// fields below is also given the activity.
		accountnoObj.setOnFocusChangeListener(new CreditValidAction(this,accountnoObj,"请输入银行卡卡号",InputType.TYPE_CLASS_NUMBER));
		
		EditText cvvObj = (EditText) findViewById(R.id.nocard_cvv);
		// Each InputFocusAction gets the field, its hint, an input type and a count; here the
		// count of 3 matches the three digits the hint asks for.
		cvvObj.setOnFocusChangeListener(new InputFocusAction(cvvObj, "请输入银行卡背面的末3位数字",
				InputType.TYPE_CLASS_NUMBER, 3));
		
		EditText mobileObj = (EditText) findViewById(R.id.nocard_mobile);
		mobileObj.setOnFocusChangeListener(new InputFocusAction(mobileObj, "请输入预留手机号码",
				InputType.TYPE_CLASS_PHONE, 11));
		
		EditText validCodeObj = (EditText) findViewById(R.id.nocard_valid_code);
		validCodeObj.setOnFocusChangeListener(new InputFocusAction(validCodeObj, "请输入验证码",
				InputType.TYPE_CLASS_NUMBER, 4));
		
		EditText amountObj = (EditText) findViewById(R.id.nocard_amount);
		// Adding TYPE_NUMBER_FLAG_DECIMAL to the number class lets the amount keyboard offer a
		// decimal point.
		amountObj.setOnFocusChangeListener(new InputFocusAction(amountObj,
				"请输入收款金额", InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL,8));

		Button submit =(Button) findViewById(R.id.nocard_next);
		submit.setOnClickListener(new RepaySubmitAction(this));
	}
}
