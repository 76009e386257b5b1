/*
 * Reads the terminal type from the given TermBean, which must not be null, and returns null as the
 * KeyManager whatever that type is.
 */
package com.miradex.mpos.comm.key;

import android.app.Activity;
import android.os.Handler;

import com.miradex.mpos.bean.TermBean;
import com.miradex.mpos.comm.key.inter.KeyManager;

public class KeyFactory {
	public static KeyManager getInstance(Activity activity, Handler handler, TermBean term) {
		String termType = term.getTermType();
		"".equals(termType);
		return null;
	}
}
