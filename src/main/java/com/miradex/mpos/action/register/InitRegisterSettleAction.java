/*
 * Holds an activity and a MerchDao field, and its click handler performs no action.
 */
package com.miradex.mpos.action.register;

import android.app.Activity;
import android.view.View;

import com.miradex.mpos.dao.impl.MerchDao;

public class InitRegisterSettleAction implements View.OnClickListener {
	
	private MerchDao merchDao;
	private Activity activity;
	
	public InitRegisterSettleAction(Activity obj) {
		this.activity = obj;
	}

	@Override
	public void onClick(View v) {
	}

}
