/*
 * Builds the login screen by wiring listeners for register, reset, remember-password, the phone
 * and password fields and the submit button. It then initialises the card reader when that is
 * supported, starts a background login-initialisation thread and queues an update check. Back
 * presses open an exit prompt instead of closing the screen.
 */
package com.miradex.mpos.activity.login;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.miradex.mpos.action.common.CheckCommonAction;
import com.miradex.mpos.action.common.InputFocusAction;
import com.miradex.mpos.action.login.LoginPwdFocusAction;
import com.miradex.mpos.action.login.UserInitResetAction;
import com.miradex.mpos.action.login.UserLoginAction;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.handler.login.LoginHandler;
import com.miradex.mpos.launch.action.InitUserRegisterAction;
import com.miradex.mpos.launch.handler.UpdateHandler;
import com.miradex.mpos.thread.login.LoginInitThread;
import com.miradex.mpos.util.S100Util;
import com.miradex.mpos.util.UIUtil;

@SuppressWarnings("deprecation")
public class LoginActivity extends Activity {

	/**
	 * 功能说明:注册相关组件
	 */
	private void registerCompant() {
		//用户注册:动作监听(跳转)
        TextView reg = (TextView) findViewById(R.id.login_user_register);
        reg.setOnClickListener(new InitUserRegisterAction(this));
        
        //设置输入框 焦点变化监听
        EditText user = (EditText) findViewById(R.id.login_user);
        // The focus listener receives the field, its hint text, the phone input type and the value
        // 11 as given.
        user.setOnFocusChangeListener(new InputFocusAction(user,"手机号码",InputType.TYPE_CLASS_PHONE,11));
        
        //设置密码框 焦点变化监听
        EditText pass = (EditText)findViewById(R.id.login_pwd);
        ScrollView scroll = (ScrollView)findViewById(R.id.login_scroll);
        // The password focus listener is also handed the enclosing ScrollView, not just the field.
        pass.setOnFocusChangeListener(new LoginPwdFocusAction(scroll,pass,"登录密码"));
        
        //登录相关动作监听
        Button btn = (Button) findViewById(R.id.login_submit);
        btn.setOnClickListener(new UserLoginAction(this));
        
        //重置密码按钮监听
        TextView findPwdext=(TextView) findViewById(R.id.login_reset);
        findPwdext.setOnClickListener(new UserInitResetAction(this));
        
        //记住密码监听
        CheckBox check = (CheckBox) findViewById(R.id.login_rem);
        // The click listener goes on the label, not the checkbox; CheckCommonAction is given the
        // checkbox so that tapping the text acts on it.
        TextView remember = (TextView) findViewById(R.id.login_remember);
        //记住密码动作监听：动作事件点击后：记住
        remember.setOnClickListener(new CheckCommonAction(check));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        
        //注册登录相关组件(最先执行)
        registerCompant();
        
        //刷卡头初始化
        if (S100Util.SUPPORT_S100) {
			// Reader initialisation runs only when the S100Util.SUPPORT_S100 flag is set, on the
			// UI thread, before the background thread starts.
			S100Util.initS100();
		}
        
        //启动后台线程-登录初始化
        LoginHandler handler = new LoginHandler(this);		
		// LoginInitThread runs off the UI thread with the handler built just above, after every
		// listener has been registered.
		Thread thread = new Thread(new LoginInitThread(this, handler));
		thread.start();
		new UpdateHandler(this).sendEmptyMessage(UpdateHandler.TYPE_UPDATE);
	}


	/**
	 * super is not called, so Back never finishes this screen directly; UIUtil.existPrompt handles
	 * leaving.
	 */
	@Override
	public void onBackPressed() {
		
		//退出APP，弹出提示信息
		UIUtil.existPrompt(this);
	}
}
