/*
 * Success screen after merchant registration whose title-bar back area and login button both use
 * RebackAction with LoginActivity, so either exit leads to the same place.
 */
package com.miradex.mpos.activity.register;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.activity.login.LoginActivity;

/**
 * 商户注册资料已提交,等待审核(提示文字在布局中),返回登录界面
 */
public class RegisterSuccessActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_success);
		((TextView) findViewById(R.id.title_text)).setText("注册成功");
		LinearLayout reback = (LinearLayout) findViewById(R.id.title_reback);
		// Two separate RebackAction instances share this target; change both if the exit
		// destination changes.
		reback.setOnClickListener(new RebackAction(this, LoginActivity.class));
		Button login = (Button) findViewById(R.id.success_login);
		login.setOnClickListener(new RebackAction(this, LoginActivity.class));
	}
}
