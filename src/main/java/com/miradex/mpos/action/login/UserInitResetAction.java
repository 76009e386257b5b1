/*
 * Click handler that starts the find-password activity on top of the activity it was built with.
 */
package com.miradex.mpos.action.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.miradex.mpos.activity.system.FindPwdActivity;

/**
 * 找回密码的Action类,登录界面不关闭(找回密码界面返回时回到登录界面)
 */
public class UserInitResetAction implements View.OnClickListener {

	private Activity activity;

	public UserInitResetAction(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, FindPwdActivity.class);
		// No finish() follows, so the calling activity stays on the back stack.
		activity.startActivity(intent);
	}
}
