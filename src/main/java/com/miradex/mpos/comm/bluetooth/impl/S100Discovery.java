package com.miradex.mpos.comm.bluetooth.impl;

import android.app.Activity;
import android.os.Handler;

import com.miradex.mpos.bean.BlueToothBean;
import com.miradex.mpos.bean.TermBindBean;
import com.miradex.mpos.comm.bluetooth.abs.AbsDiscovery;
import com.miradex.mpos.util.S100Util;

/**
 * Discovery for the S100 reader; in binding it needs no Bluetooth bean, so null is passed to the
 * base class.
 */
public class S100Discovery extends AbsDiscovery {
	private Activity activity;
	
	public S100Discovery(Activity activity, Handler handler, BlueToothBean blueTooth) {
		super(activity, handler, blueTooth);
		this.activity = activity;
	}

	public S100Discovery(Activity activity, Handler handler, TermBindBean termBind) {
		super(activity, handler, null, termBind);
		this.activity = activity;
	}

	@Override
	public void validate() throws Exception {
		// The serial number is read synchronously and handed straight to found(), with no length
		// check here.
		String sn14digit = S100Util.readSerialno();
		found(sn14digit);
	}
}
