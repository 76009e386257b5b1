/*
 * Adds no message codes: both constructors pass straight to PosHandler, which handles every
 * message.
 */
package com.miradex.mpos.handler.pos;

import android.app.Activity;
import android.app.ProgressDialog;

import com.miradex.mpos.handler.common.PosHandler;

/**
 * ME30Handler
 * 
 */
public class Me30Handler extends PosHandler {

	public Me30Handler(Activity activity) {
		super(activity);
	}

	public Me30Handler(ProgressDialog dialog, Activity activity) {
		super(dialog, activity);
	}

}
