/*
 * Shows a PIN entry dialog for the RY8100 reader when its swiper listener posts INPUT_PASS_RY8100
 * through inputPassword. The dialog holds a masked numeric field capped at six digits. The field
 * is passed to the listener with setPwdObj, and the same listener handles both buttons, so it
 * reads and submits the PIN.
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

import com.miradex.mpos.comm.swiper.impl.Ry8100SwiperCard;
import com.miradex.mpos.handler.common.PosHandler;

/**
 * RY8100Handler
 * 
 */
public class Ry8100Handler extends PosHandler {

	public static final int INPUT_PASS_RY8100 = 35;

	public Ry8100Handler(Activity activity) {
		super(activity);
	}

	public Ry8100Handler(ProgressDialog dialog, Activity activity) {
		super(dialog, activity);
	}

	@Override
	public void handleMessage(Message msg) {
		// PosHandler handles every message before the PIN code check.
		super.handleMessage(msg);

		// 回调输入密码
		if (msg.what == INPUT_PASS_RY8100) {
			// obj must be the Ry8100SwiperCard given to inputPassword, or the cast throws.
			Ry8100SwiperCard ry8100Listener = (Ry8100SwiperCard) msg.obj;
			// 密码输入框
			final EditText ry8100Pwd = new EditText(activity);
			// LengthFilter stops input at six characters.
			ry8100Pwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			ry8100Pwd.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
			ry8100Pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			ry8100Listener.setPwdObj(ry8100Pwd);

			// 对话框
			AlertDialog.Builder ry8100PwdBuild = new AlertDialog.Builder(activity);
			ry8100PwdBuild.setTitle("请持卡人输入密码:");
			ry8100PwdBuild.setView(ry8100Pwd);
			ry8100PwdBuild.setPositiveButton("确定", ry8100Listener);
			ry8100PwdBuild.setNegativeButton("取消", ry8100Listener);
			ry8100PwdBuild.show();
		}

	}
	
	// RY8100回调输入密码
	public static void inputPassword(Handler handler, Ry8100SwiperCard listener) {
			// Queuing the message moves dialog creation onto this handler's thread.
			Message msg = handler.obtainMessage();
			msg.what = INPUT_PASS_RY8100;
			msg.obj = listener;
			handler.sendMessage(msg);
	}
}
