/*
 * Click handler that starts the terminal-binding activity from the activity passed in; the caller
 * stays open, so back returns to it.
 */
package com.miradex.mpos.action.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.miradex.mpos.activity.term.TermBindActivity;

/**
 * 设备绑定的Action类
 */
public class TermBindInitAction implements View.OnClickListener {

	private Activity activity;

	public TermBindInitAction(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, TermBindActivity.class);
		activity.startActivity(intent);
	}
}
