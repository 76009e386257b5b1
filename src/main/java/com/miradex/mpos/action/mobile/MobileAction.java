/*
 * Click listener that opens MobileActivity from the given activity, but only when
 * UIUtil.hadRegister reports true for it; otherwise the click does nothing.
 */
package com.miradex.mpos.action.mobile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.miradex.mpos.activity.mobile.MobileActivity;
import com.miradex.mpos.util.UIUtil;

public class MobileAction implements View.OnClickListener {

	private Activity activity;

	public MobileAction(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if(UIUtil.hadRegister(activity)){
			Intent intent = new Intent(this.activity, MobileActivity.class);
			activity.startActivity(intent);
		}
	}
}
