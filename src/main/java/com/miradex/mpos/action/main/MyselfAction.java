/*
 * Click handler that starts the about activity from the activity passed in; the caller is not
 * finished, so back returns to it.
 */
package com.miradex.mpos.action.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.miradex.mpos.activity.system.AboutActivity;

/**
 * 关于我们的Action类
 */
public class MyselfAction implements View.OnClickListener {

	private Activity activity;

	public MyselfAction(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, AboutActivity.class);
		activity.startActivity(intent);
	}
}
