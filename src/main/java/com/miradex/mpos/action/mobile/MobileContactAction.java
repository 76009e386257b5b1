/*
 * Launches the system contact picker for a result under request code PICK_CONTACT, so the picked
 * contact's URI comes back through the activity's onActivityResult.
 */
package com.miradex.mpos.action.mobile;

import android.app.Activity;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;

/**
 * 从通讯录选择手机号码,结果由MobileActivity.onActivityResult(请求码2000)处理
 */
public class MobileContactAction implements View.OnClickListener {

	/**
	 * The receiving onActivityResult must compare against this value to recognise the picker's
	 * reply.
	 */
	public static final int PICK_CONTACT = 2000;

	private Activity activity;

	public MobileContactAction(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		activity.startActivityForResult(intent, PICK_CONTACT);
	}
}
