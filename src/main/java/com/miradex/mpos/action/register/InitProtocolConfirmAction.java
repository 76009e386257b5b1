/*
 * Click handler that moves from the protocol screen to the confirmation screen and finishes the
 * protocol screen.
 */
package com.miradex.mpos.action.register;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.miradex.mpos.activity.register.ProtocolConfirmActivity;

/**
 * 签署协议:进入协议确认界面并关闭协议界面(确认界面返回时重新打开协议界面)
 */
public class InitProtocolConfirmAction implements View.OnClickListener {

	private Activity activity;

	public InitProtocolConfirmAction(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, ProtocolConfirmActivity.class);
		activity.startActivity(intent);
		// Finishing after the start leaves only the confirmation screen on the stack for this
		// flow.
		activity.finish();
	}
}
