/*
 * Click handler that starts the password-change activity from the activity passed in; the caller
 * stays open, so back returns to it.
 */
package com.miradex.mpos.action.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.miradex.mpos.activity.system.ModPwdActivity;

/**
 * 修改密码的Action类
 */
public class PwdAction implements View.OnClickListener {

	private Activity activity;

	public PwdAction(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, ModPwdActivity.class);
		activity.startActivity(intent);
	}
}
