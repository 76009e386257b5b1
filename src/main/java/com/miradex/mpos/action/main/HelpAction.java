/*
 * Click handler that starts the help activity from the activity passed in; the caller is not
 * finished, so back returns to it.
 */
package com.miradex.mpos.action.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.miradex.mpos.activity.system.HelpActivity;

/**
 * 使用帮助的Action类
 */
public class HelpAction implements View.OnClickListener {

	private Activity activity;

	public HelpAction(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, HelpActivity.class);
		activity.startActivity(intent);
	}
}
