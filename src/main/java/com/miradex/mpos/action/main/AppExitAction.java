/*
 * Click handler that delegates to UIUtil.existPrompt with the activity given at construction; all
 * exit behaviour lives there.
 */
package com.miradex.mpos.action.main;

import android.app.Activity;
import android.view.View;

import com.miradex.mpos.util.UIUtil;

/**
 * 退出应用的Action类
 */
public class AppExitAction implements View.OnClickListener {

	private Activity activity;

	public AppExitAction(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		UIUtil.existPrompt(activity);
	}
}
