/*
 * Collects settlement details. The account number is handled by AccountValidAction on focus
 * change. Province, city and bank are each picked on a selection screen that
 * InitCommonSelectAction opens with one of the TYPE_ request codes, and onActivityResult copies
 * the returned "value" extra into the matching text view. Next continues through
 * InitRegisterFileAction.
 */
package com.miradex.mpos.activity.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.action.common.InitCommonSelectAction;
import com.miradex.mpos.action.common.InputFocusAction;
import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.action.register.AccountValidAction;
import com.miradex.mpos.action.register.InitRegisterFileAction;
import com.miradex.mpos.activity.R;

/**
 * 注册结算信息
 */
public class RegisterSettleActivity extends Activity{

	/**
	 * Request codes for the selection screen; they must stay distinct because onActivityResult
	 * picks the target view by comparing against them.
	 */
	public static final int TYPE_PROVINCE = 1;
	
	public static final int TYPE_CITY = 2;
	
	public static final int TYPE_BANK = 3;

	private TextView province;
	private TextView city;
	private TextView bank ;
	
	private void registerCompant(){
		
		TextView textView = (TextView)findViewById(R.id.title_text);
		textView.setText("结算信息");
		LinearLayout reback = (LinearLayout)findViewById(R.id.title_reback);
		reback.setOnClickListener(new RebackAction(this));
		
		EditText accountNameObj = (EditText)findViewById(R.id.register_account_name);
		accountNameObj.setOnFocusChangeListener(new InputFocusAction(accountNameObj,"请输入帐户户名",InputType.TYPE_CLASS_TEXT,5));
		
		EditText accountnoObj = (EditText)findViewById(R.id.register_accountno);
		accountnoObj.setOnFocusChangeListener(new AccountValidAction(this,accountnoObj,"请输入结算卡号",InputType.TYPE_CLASS_NUMBER));
		
		TextView provinceObj = (TextView)findViewById(R.id.register_province);
		provinceObj.setOnClickListener(new InitCommonSelectAction(this,TYPE_PROVINCE));
		
		TextView cityObj = (TextView)findViewById(R.id.register_city);
		cityObj.setOnClickListener(new InitCommonSelectAction(this,TYPE_CITY));
		
		TextView bankObj = (TextView)findViewById(R.id.register_bank);
		bankObj.setOnClickListener(new InitCommonSelectAction(this,TYPE_BANK));
		
		Button btn = (Button)findViewById(R.id.settle_next);
		btn.setOnClickListener(new InitRegisterFileAction(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_settle);
		this.registerCompant();
		// Looks up the same view ids whose click listeners were set in registerCompant, so each
		// picked value lands on the view the user tapped.
		province = (TextView)findViewById(R.id.register_province);
		city = (TextView)findViewById(R.id.register_city);
		bank = (TextView)findViewById(R.id.register_bank);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results without data or without a "value" extra leave the text unchanged. resultCode is
		// not checked, so any result carrying a value is applied, and an unknown request code is
		// ignored.
		if (data != null && data.hasExtra("value")){
			if (requestCode == TYPE_PROVINCE){
				this.province.setText(data.getStringExtra("value"));
			}else if (requestCode == TYPE_CITY){
				this.city.setText(data.getStringExtra("value"));
			}else if (requestCode == TYPE_BANK){
				this.bank.setText(data.getStringExtra("value"));
			}
		}
	}
}
