/*
 * Mobile top-up screen. onCreate loads the layout and wires listeners through registerCompant. A
 * contact picked from the address book comes back through onActivityResult, which gets the
 * contact's phone number from getContactPhone and writes it, formatted, into the mobile field.
 * That field is the one piece of state shared across methods, and registerCompant must set it
 * before any result arrives.
 */
package com.miradex.mpos.activity.mobile;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.action.mobile.MobileContactAction;
import com.miradex.mpos.action.mobile.MobileFocusAction;
import com.miradex.mpos.action.mobile.MobileKeyAction;
import com.miradex.mpos.action.mobile.RechargeTypeAction;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.handler.common.MessageHandler;

/**
 * 功能描述：手机充值界面
 */
public class MobileActivity extends Activity {

	/**
	 * 手机号码
	 */
	private EditText mobile;

	/**
	 * 组件初始化
	 */
	private void registerCompant() {
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("手机充值");
		LinearLayout reback = (LinearLayout) findViewById(R.id.title_reback);
		reback.setOnClickListener(new RebackAction(this));

		ImageView mobileContact = (ImageView)findViewById(R.id.mobile_contact);
		mobileContact.setOnClickListener(new MobileContactAction(this));

		MessageHandler handler = new MessageHandler(this);
		TextView charge50 = (TextView) findViewById(R.id.recharge_50);
		TextView charge100 = (TextView) findViewById(R.id.recharge_100);
		TextView charge300 = (TextView) findViewById(R.id.recharge_300);
		Button btn = (Button) findViewById(R.id.mobile_btn);
		// All three recharge actions share one MessageHandler and receive the same three option
		// views and the button, differing only in the type constant, so whichever option is tapped
		// has the whole group available.
		charge50.setOnClickListener(new RechargeTypeAction(this, handler,
				charge50, charge100, charge300, btn, RechargeTypeAction.TYPE_50));
		charge100.setOnClickListener(new RechargeTypeAction(this, handler,
				charge50, charge100, charge300, btn, RechargeTypeAction.TYPE_100));
		charge300.setOnClickListener(new RechargeTypeAction(this, handler,
				charge50, charge100, charge300, btn, RechargeTypeAction.TYPE_300));
		mobile = (EditText) findViewById(R.id.mobile_number);
		TextView mobileType = (TextView) findViewById(R.id.mobile_type);
		mobile.setOnClickListener(new MobileFocusAction());
		// MobileKeyAction watches edits to the number field and is also handed the mobileType
		// label.
		mobile.addTextChangedListener(new MobileKeyAction(mobile, mobileType));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mobile);
		registerCompant();
	}

	/**
	 * 回调回来数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Only the contact-pick request is handled; results for any other request code fall
			// through and are ignored.
			case MobileContactAction.PICK_CONTACT:
				if (resultCode == RESULT_OK) {
					// 拿到联系人的Uri
					Uri contactData = data.getData();

					// The picked contact's row is queried and moved to its first row, which is the
					// row getContactPhone reads HAS_PHONE_NUMBER and _ID from.
					Cursor cursor = managedQuery(contactData, null, null, null, null);
					cursor.moveToFirst();

					// 拿到手机
					String num = getContactPhone(cursor);
					// Formats the number as 3-4-rest, e.g. "13812345678" becomes "138-1234-5678".
					// The number is used exactly as the contact stores it, so any spaces or
					// separators in it shift the split points. A shorter number, or none, is shown as it is.
					if (num.length() >= 7) {
						num = num.substring(0, 3) + "-" + num.substring(3, 7) + "-"
								+ num.substring(7);
					}
					mobile.setText(num);
					// A number filled in from a contact is shown in red at size 30, in scaled
					// pixels, the default unit of TextView.setTextSize.
					mobile.setTextColor(Color.parseColor("#FF0000"));
					mobile.setTextSize(30);
				}
		}
	}

	/**
	 * 读取联系人的电话号码
	 * @param cursor 联系人cursor
	 * @return 电话号码，没有时为空串
	 */
	private String getContactPhone(Cursor cursor) {
		int hasPhoneColumn = cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER);
		// HAS_PHONE_NUMBER is read as an int; when it is zero no phone query runs and the empty
		// string is returned.
		int hasPhoneNumber = cursor.getInt(hasPhoneColumn);
		String result = "";
		if (hasPhoneNumber > 0) {
			// 获得联系人的ID号
			int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
			String contactId = cursor.getString(idColumn);
			// 获得联系人电话的cursor
			Cursor phone = getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?", new String[] { contactId }, null);
			if (phone.moveToFirst()) {
				// Every phone row for the contact is visited and each overwrites result, so a
				// contact with several numbers yields the last one the query returns.
				for (; !phone.isAfterLast(); phone.moveToNext()) {
					int index = phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
					String phoneNumber = phone.getString(index);
					result = phoneNumber;
				}
				if (!phone.isClosed()) {
					phone.close();
				}
			}
		}
		return result;
	}
}
