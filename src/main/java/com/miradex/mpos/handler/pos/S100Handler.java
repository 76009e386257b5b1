/*
 * Takes the cardholder's PIN for the S100 reader from both an on-screen dialog and the device
 * keypad, which is read through the vpos Key library. INPUT_PASS_S100 shows the masked dialog and
 * starts a thread that polls the keypad while S100SwiperCard.inputPassword is true. That thread
 * posts INPUT_PASS_S100_PWD for a digit and INPUT_PASS_S100_PWD_DEL for a clear key, so the field
 * is edited on this handler's thread. Before each post it stores the target field in pwdObj. The
 * ENT key posts a positive-button click.
 */
package com.miradex.mpos.handler.pos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.miradex.mpos.comm.swiper.impl.S100SwiperCard;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.handler.common.PosHandler;

import vpos.apipackage.Key;

/**
 * S100Handler
 * 
 */
public class S100Handler extends PosHandler {

	public static final int INPUT_PASS_S100 = 10034;
	public static final int INPUT_PASS_S100_PWD = 10035;
	public static final int INPUT_PASS_S100_PWD_DEL = 10036;

	public S100Handler(Activity activity) {
		super(activity);
	}
	/**
	 * Target field for the PWD and PWD_DEL codes; setPasswordEditText and delPasswordEditText set
	 * it before sending, so those codes are meant to come through them.
	 */
	private EditText pwdObj;

	public S100Handler(ProgressDialog dialog, Activity activity) {
		super(dialog, activity);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		if (msg.what == INPUT_PASS_S100_PWD) {
			String ch = (String) msg.obj;
			// The field's six-character LengthFilter applies to appends too, so keypad digits past
			// six are dropped.
			pwdObj.append(ch);
		}

		if (msg.what == INPUT_PASS_S100_PWD_DEL) {
			String pwdText = pwdObj.getText().toString();
			// On an empty field the text stays empty, which avoids substring(0, -1).
			if (pwdText.length() > 0) {
				pwdText = pwdText.substring(0, pwdText.length() - 1);
			}
			pwdObj.setText(pwdText);
			// setText puts the cursor back at the start, so it is moved to the end; "123" becomes
			// "12" with the cursor at 2.
			pwdObj.setSelection(pwdText.length());
		}

		// 回调输入密码
		if (msg.what == INPUT_PASS_S100) {
			final S100SwiperCard s100Listener = (S100SwiperCard) msg.obj;
			// 密码输入框
			final EditText s100Pwd = new EditText(activity);
			s100Pwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			s100Pwd.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
			s100Pwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			s100Listener.setPwdObj(s100Pwd);

			// 对话框
			AlertDialog.Builder s100PwdBuild = new AlertDialog.Builder(activity);
			s100PwdBuild.setTitle("请持卡人输入密码:");
			s100PwdBuild.setView(s100Pwd);
			s100PwdBuild.setPositiveButton("确定", s100Listener);
			s100PwdBuild.setNegativeButton("取消", s100Listener);
			final AlertDialog alertDialog = s100PwdBuild.show();
			// The flag is raised before the thread starts so its loop runs; the loop stops only
			// when the flag is cleared or ENT is pressed.
			S100SwiperCard.inputPassword = true;
			// Captured because inside the anonymous Thread, this refers to the thread.
			final Handler handler = this;
			new Thread() {
				public void run() {
					// Flushing drops any keys pressed before the dialog opened.
					int ret = Key.Lib_KbFlush();
					LogUtil.info("Kb_Flush = " + ret);
					while (S100SwiperCard.inputPassword)
					{
						// Only a return of 0 leads to reading a key; any other value sleeps 300 ms
						// and polls again.
						ret = Key.Lib_KbCheck();
						if(ret == 0) {
							ret = Key.Lib_KbGetKey();
							String ch = KeyValue2String(ret);
							// Digits map to one character. Labels are matched by substring after
							// lowercasing: ESC gives "cancelclear", which contains "clear" and so
							// also deletes one character. An unknown code gives "", which matches
							// neither label and is ignored.
							if(ch.length() == 1)
							{
								// The thread never touches the view; it posts a message so the
								// edit happens on the handler's thread.
								setPasswordEditText(handler, s100Pwd, ch);
							}
							else
							{
								ch = ch.toLowerCase();
								if(ch.indexOf("clear") > -1)
								{
									delPasswordEditText(handler, s100Pwd);
								}
								else if(ch.indexOf("sure") > -1)
								{
									// ENT confirms the same way the positive button does, posted
									// after the digits above so the field holds them all; the
									// polling ends here.
									handler.post(new Runnable() {
										public void run() {
											s100Listener.onClick(alertDialog, DialogInterface.BUTTON_POSITIVE);
										}
									});
									break;
								}
							}

						}
						else
						{
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}.start();
		}

	}

	public void setPwdObj(EditText pwdObj) {
		this.pwdObj = pwdObj;
	}

	// 按键值转字符串
	public String KeyValue2String(int keyValue)
	{
		// Codes not listed return "", which the polling loop ignores.
		String string = "";
		switch (keyValue)
		{
			case 48: // 0
				string = "0";
				break;
			case 49: // 1
				string = "1";
				break;
			case 50: // 2
				string = "2";
				break;
			case 51: // 3
				string = "3";
				break;
			case 52: // 4
				string = "4";
				break;
			case 53: // 5
				string = "5";
				break;
			case 54: // 6
				string = "6";
				break;
			case 55: // 7
				string = "7";
				break;
			case 56: // 8
				string = "8";
				break;
			case 57: // 9
				string = "9";
				break;
			case 28: // CLEAR
				string = "Clear";
				break;
			case 27: // ESC
				string = "CancelClear";
				break;
			case 13: // ENT
				string = "sure";
				break;
		}
		return string;
	}

	/**
	 * Queues INPUT_PASS_S100 so the dialog and polling thread are started from this handler's
	 * thread.
	 */
	public static void inputPassword(Handler handler, S100SwiperCard listener) {
			Message msg = handler.obtainMessage();
			msg.what = INPUT_PASS_S100;
			msg.obj = listener;
			handler.sendMessage(msg);
	}

	/**
	 * The cast requires an S100Handler. pwdObj is assigned from the calling thread before the
	 * message is queued, so handleMessage finds it set.
	 */
	public static void setPasswordEditText(Handler handler, EditText pwdObj, String ch) {
		Message msg = handler.obtainMessage();
		msg.what = INPUT_PASS_S100_PWD;
		msg.obj = ch;
		((S100Handler) handler).setPwdObj(pwdObj);
		handler.sendMessage(msg);
	}

	/**
	 * Same as setPasswordEditText but sends no character; handleMessage removes the last one.
	 */
	public static void delPasswordEditText(Handler handler, EditText pwdObj) {
		Message msg = handler.obtainMessage();
		msg.what = INPUT_PASS_S100_PWD_DEL;
		((S100Handler) handler).setPwdObj(pwdObj);
		handler.sendMessage(msg);
	}
}
