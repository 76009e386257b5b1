/*
 * Lets a background thread fill in the login form. remember, showUserName and showUserPwd post
 * messages with codes 40 to 42, and handleMessage applies them to the views on the handler's
 * thread. Codes it does not know go to MessageHandler, so progress and alert messages still work.
 */
package com.miradex.mpos.handler.login;

import android.app.Activity;
import android.os.Message;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;

import com.miradex.mpos.activity.R;
import com.miradex.mpos.handler.common.MessageHandler;

/**
 * 登录界面消息处理: 后台线程读取到记住的用户后,在界面线程上填写登录框
 */
public class LoginHandler extends MessageHandler {

	/**
	 * Codes 40 to 42 lie outside the base class's 0, 1, 4 and 10, so they do not collide with
	 * them.
	 */
	public static final int REMEMBER = 40;
	public static final int USER_NAME = 41;
	public static final int USER_PWD = 42;

	public LoginHandler(Activity activity) {
		super(activity);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == REMEMBER) {
			((CheckBox) activity.findViewById(R.id.login_rem)).setChecked(true);
		} else if (msg.what == USER_NAME) {
			((EditText) activity.findViewById(R.id.login_user)).setText((String) msg.obj);
		} else if (msg.what == USER_PWD) {
			EditText pwd = (EditText) activity.findViewById(R.id.login_pwd);
			pwd.setText((String) msg.obj);
			// The password input type shows the filled-in text as masked characters rather than
			// plain text.
			pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			super.handleMessage(msg);
		}
	}

	/**
	 * 勾选记住密码
	 */
	public void remember() {
		sendEmptyMessage(REMEMBER);
	}

	/**
	 * 显示用户名
	 */
	public void showUserName(String userName) {
		sendMessage(obtainMessage(USER_NAME, userName));
	}

	/**
	 * 显示密码
	 */
	public void showUserPwd(String pwd) {
		sendMessage(obtainMessage(USER_PWD, pwd));
	}
}
