/*
 * Click listener that opens ProtocolDisplayActivity from the given activity and then finishes that
 * activity.
 */
package com.miradex.mpos.launch.action;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.miradex.mpos.activity.register.ProtocolDisplayActivity;

/**
 * 用户注册:显示注册协议并关闭登录界面(协议界面返回时重新打开登录界面)
 */
public class InitUserRegisterAction implements View.OnClickListener {

	private Activity activity;

	public InitUserRegisterAction(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, ProtocolDisplayActivity.class);
		activity.startActivity(intent);
		// finish runs after startActivity, so the calling screen leaves the back stack once the
		// protocol screen has been launched.
		activity.finish();
	}
}
