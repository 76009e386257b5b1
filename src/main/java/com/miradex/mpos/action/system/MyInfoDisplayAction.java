/*
 * Click handler that starts the personal-information activity from the activity passed in; the
 * caller stays open, so back returns to it.
 */
package com.miradex.mpos.action.system;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.miradex.mpos.activity.system.MyInfoActivity;

/**
 * 个人信息显示的Action类
 */
public class MyInfoDisplayAction implements View.OnClickListener {

	private Activity activity;

	public MyInfoDisplayAction(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, MyInfoActivity.class);
		activity.startActivity(intent);
	}
}
