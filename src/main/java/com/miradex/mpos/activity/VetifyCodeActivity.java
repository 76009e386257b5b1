/*
 * Shows a phone number passed in the launching intent and checks a typed verification code against
 * the code passed with it, reporting a match or a mismatch through a MessageHandler when the
 * submit button is tapped.
 */
package com.miradex.mpos.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.util.UIUtil;

public class VetifyCodeActivity extends Activity {

	private TextView tv_phone;
	
	private EditText et_code;
	
	private Button btn_sub;
	
	private String codeString;
	
	private String phoneString;
	
	private Activity activity = this;
	
	private MessageHandler handler;
	
	private String code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vetify_code);
		
		//获取传递过来的参数
		codeString = getIntent().getStringExtra("code");
		// If the intent carries no "code" extra, codeString stays null and tapping submit shows
		// nothing.
		phoneString = getIntent().getStringExtra("phone");
		handler = new MessageHandler(activity);
		
		initView();
	}

	private void initView() 
	{
		tv_phone = (TextView)findViewById(R.id.code_phone);
		tv_phone.setText(phoneString);
		
		et_code = (EditText)findViewById(R.id.code_code);
		
		btn_sub = (Button)findViewById(R.id.code_sub);
		
		btn_sub.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimmed so that spaces around the typed code don't cause a mismatch; the
				// comparison itself is exact and case-sensitive.
				code = et_code.getText().toString().trim();
				if(code != null && codeString != null)
				{
					if(code.equals(codeString))
					{
						//表示验证码相同
						UIUtil.showMessage(handler, "验证码匹配");
					}else
					{
						//表示验证码不同
						UIUtil.showMessage(handler, "验证码不匹配");
					}
				}
				
			}
		});
		
		
	}

	
}
