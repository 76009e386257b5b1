/*
 * Runs on the thread of its Looper and turns numbered messages into progress-dialog and alert
 * changes, so worker threads can update the screen by sending messages. handleMessage acts on
 * codes 0, 1, 4 and 10 and ignores all others. Subclasses add their own codes and pass the rest on
 * to this method. buildMessageHandler picks a reader-specific subclass from a terminal type
 * string.
 */
package com.miradex.mpos.handler.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.miradex.mpos.handler.pos.I21aHandler;
import com.miradex.mpos.handler.pos.I21bHandler;
import com.miradex.mpos.handler.pos.M188Handler;
import com.miradex.mpos.handler.pos.M368Handler;
import com.miradex.mpos.handler.pos.Me15Handler;
import com.miradex.mpos.handler.pos.Me30Handler;
import com.miradex.mpos.handler.pos.Mi1210Handler;
import com.miradex.mpos.handler.pos.Ry8100Handler;
import com.miradex.mpos.handler.pos.S100Handler;

/**
 * 界面消息处理基类(消息码见UIUtil): 0停止进度条, 1修改进度条文字, 4显示进度条, 10显示提示信息arg1毫秒;
 * 其它消息码由子类处理,这里忽略.
 */
public class MessageHandler extends Handler {

	protected Activity activity;

	/**
	 * 进度条,可以为空
	 */
	protected ProgressDialog progress;

	public MessageHandler(Activity activity) {
		this.activity = activity;
	}

	public MessageHandler(ProgressDialog progress, Activity activity) {
		this.progress = progress;
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// progress is null when the one-argument constructor was used, and then codes 0, 1 and
			// 4 do nothing.
			if (progress != null) {
				progress.dismiss();
			}
			break;
		case 1:
		case 4:
			if (progress != null) {
				progress.setMessage((String) msg.obj);
				// Code 1 only changes the text of a dialog that is already shown; code 4 sets the
				// text and then shows the dialog.
				if (msg.what == 4) {
					progress.show();
				}
			}
			break;
		case 10:
			final AlertDialog dialog = new AlertDialog.Builder(activity).setMessage((String) msg.obj).create();
			dialog.show();
			// The alert closes itself after msg.arg1 milliseconds, e.g. an arg1 of 2000 dismisses
			// it two seconds after it appears; the delayed task runs on this same handler.
			postDelayed(new Runnable() {
				public void run() {
					dialog.dismiss();
				}
			}, msg.arg1);
			break;
		}
	}

	/**
	 * 根据终端型号(不区分大小写)创建刷卡头对应的消息处理类
	 */
	public static MessageHandler buildMessageHandler(ProgressDialog progress, Activity activity, String termType) {
		// String.valueOf turns a null termType into "null", so a null type falls through to
		// PosHandler instead of throwing.
		String type = String.valueOf(termType).toUpperCase();
		// The tests use contains and run in this order, so the first match wins; e.g. "me30x"
		// becomes "ME30X" and yields Me30Handler.
		if (type.contains("ME30")) {
			return new Me30Handler(progress, activity);
		} else if (type.contains("ME15")) {
			return new Me15Handler(progress, activity);
		} else if (type.contains("I21A")) {
			return new I21aHandler(progress, activity);
		} else if (type.contains("I21B")) {
			return new I21bHandler(progress, activity);
		} else if (type.contains("S100")) {
			return new S100Handler(progress, activity);
		} else if (type.contains("RY8100")) {
			return new Ry8100Handler(progress, activity);
		} else if (type.contains("M368")) {
			return new M368Handler(progress, activity);
		} else if (type.contains("M188")) {
			return new M188Handler(progress, activity);
		} else if (type.contains("MI1210")) {
			return new Mi1210Handler(progress, activity);
		}
		// A type that matches none of the listed models gets the generic PosHandler.
		return new PosHandler(progress, activity);
	}
}
