/*
 * Shows a PIN entry dialog for the ME15 reader when its swiper listener posts INPUT_PASS_ME15
 * through inputPassword. The dialog holds a masked numeric field of at most six digits. The field
 * is handed to the listener through setPwdObj so it can read the PIN, and the same listener
 * handles both buttons.
 */
package com.miradex.mpos.handler.pos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.miradex.mpos.comm.swiper.impl.Me15SwiperCard;
import com.miradex.mpos.handler.common.PosHandler;

/**
 * ME15Handler
 * 
 */
public class Me15Handler extends PosHandler {

	public static final int INPUT_PASS_ME15 = 25;

	public Me15Handler(Activity activity) {
		super(activity);
	}

	public Me15Handler(ProgressDialog dialog, Activity activity) {
		super(dialog, activity);
	}

	@Override
	public void handleMessage(Message msg) {
		// PosHandler sees every message first, including INPUT_PASS_ME15.
		super.handleMessage(msg);

		// 回调输入密码
		if (msg.what == INPUT_PASS_ME15) {
			// obj must be the Me15SwiperCard that inputPassword put there; any other object throws
			// ClassCastException.
			Me15SwiperCard me15listener = (Me15SwiperCard) msg.obj;
			// 密码输入框
			final EditText me15pwd = new EditText(activity);
			me15pwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			me15pwd.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
			me15pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			// The listener keeps the field so its onClick can read the typed digits.
			me15listener.setPwdObj(me15pwd);

			// 对话框
			AlertDialog.Builder me15pwdpwdBuild = new AlertDialog.Builder(activity);
			me15pwdpwdBuild.setTitle("请持卡人输入密码:");
			me15pwdpwdBuild.setView(me15pwd);
			me15pwdpwdBuild.setPositiveButton("确定", me15listener);
			me15pwdpwdBuild.setNegativeButton("取消", me15listener);
			me15pwdpwdBuild.show();
		}

	}
	
	// ME15回调输入密码
	public static void inputPassword(Handler handler, Me15SwiperCard listener) {
			// Posting builds the dialog on this handler's thread, whichever thread the listener
			// calls from.
			Message msg = handler.obtainMessage();
			msg.what = INPUT_PASS_ME15;
			msg.obj = listener;
			handler.sendMessage(msg);
	}
}
