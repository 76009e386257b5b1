/*
 * Shows the app's dialogs, drives progress and message display by posting Message objects to a
 * caller-supplied Handler, and decides at login whether the merchant may go on. The progress and
 * message methods never touch views themselves. They set what (0, 1, 4 or 10), obj and arg1 and
 * leave the work to the Handler, so they can be called from a worker thread. Progress text goes
 * through getMessage first, so it is padded to 60 bytes. hadRegister combines a cached refusal
 * reason, the local merchant record and, for status "2", a server query.
 */
package com.miradex.mpos.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.activity.system.MyCertInfoActivity;
import com.miradex.mpos.bean.MerchBean;
import com.miradex.mpos.bean.UserBean;
import com.miradex.mpos.comm.posp.PospComm;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.MerchDao;
import com.miradex.mpos.dao.impl.UserDao;
import com.miradex.mpos.handler.common.MessageHandler;

import java.util.Properties;

/**
 * 界面工具类
 * 
 */
public class UIUtil {

	/**
	 * 退出程序提示框。
	 * 
	 * @param activity
	 */
	public static void existPrompt(final Activity activity) {
		// The custom layout is put on the window after show(), because AlertDialog builds its
		// default content when first shown and would otherwise replace it.
		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		dialog.show();
		Window win = dialog.getWindow();
		win.setContentView(R.layout.dialog_confirm);
		TextView title = (TextView) win.findViewById(R.id.dialog_title);
		title.setText("温馨提醒");

		TextView text = (TextView) win.findViewById(R.id.dialog_context);
		text.setText("\u8bf7\u786e\u8ba4\u662f\u5426\u9700\u8981\u9000\u51fa\u7a0b\u5e8f!                                ");
		// 确认按钮
		Button ok = (Button) win.findViewById(R.id.dialog_btn_ok);
		// Confirming sends the home-screen intent and then kills this app's own process.
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(Intent.ACTION_MAIN);  
				intent.addCategory(Intent.CATEGORY_HOME);  
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
				activity.startActivity(intent);  
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		// 取消按钮
		Button cancel = (Button) win.findViewById(R.id.dialog_btn_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 创建进度条，显示默认的提示信息，自己选择se Message是否要修改.
	 * 
	 * @param activity
	 */
	public static ProgressDialog createProgressDialog(Activity activity,
			String message) {
		// Empty or whitespace-only messages keep the dialog's default text, and any other message
		// is padded by getMessage. The dialog is shown here and setCancelable(false) stops the
		// back key from closing it, so the caller must dismiss it.
		ProgressDialog mpDialog = new CompantProgress(activity);
		if (!Util.isEmpty(message)) {
			message = getMessage(message);
			mpDialog.setMessage(message);
		}
		mpDialog.setIndeterminate(true);
		mpDialog.setCancelable(false);
		mpDialog.show();
		return mpDialog;
	}

	/**
	 * 创建进度条，显示默认的提示信息，自己选择se Message是否要修改.
	 * 
	 * @param activity
	 */
	public static ProgressDialog createProgressDialog(Activity activity) {
		// Unlike the other overload, this dialog is not shown here, so the caller must call
		// show().
		ProgressDialog mpDialog = new CompantProgress(activity);
		mpDialog.setIndeterminate(true);
		mpDialog.setCancelable(false);
		return mpDialog;
	}

	/***
	 * 停止进度条显示.
	 * 
	 * @param handler
	 */
	public static void stopProgressDialog(Handler handler) {
		LogUtil.info("停止进度条");
		// Code 0 is what this class sends to stop the progress display, and the Handler decides
		// what that does.
		handler.sendEmptyMessage(0);
	}

	/**
	 * 获取消息,如果长度较短就设置为60个字节,如果不足的部分补空格。
	 * 
	 * @param message
	 */
	public static String getMessage(String message) {
		// Five spaces are appended before the byte count, which uses the default charset, so
		// multi-byte characters count more than once. For example, "abc" becomes 8 bytes and is
		// padded with spaces to 60. If the text is already 60 bytes or more with the spaces added,
		// the original message is returned without them.
		byte[] msgbyte = (message + "     ").getBytes();
		byte[] newmsg;
		if (msgbyte.length < 60) {
			newmsg = new byte[60];
			System.arraycopy(msgbyte, 0, newmsg, 0, msgbyte.length);
			for (int i = msgbyte.length - 1; i < newmsg.length; i++)
				newmsg[i] = ' ';
			message = new String(newmsg);
		}
		return message;
	}

	/**
	 * 修改进度条的提示信息。
	 * 
	 * @param handler
	 * @param message
	 */
	public static void showProgressText(Handler handler, String message) {
		Message msg = handler.obtainMessage();
		msg.obj = UIUtil.getMessage(message);
		msg.what = 1;
		handler.sendMessage(msg);
	}

	/**
	 * 修改进度条的提示信息。
	 * 
	 * @param handler
	 * @param message
	 * @param needProgress
	 *            是否需要显示进度条
	 */
	public static void showProgressText(Handler handler, String message,
			boolean needProgress) {
		// Without progress, the text only goes to the log and handler is never used.
		if (!needProgress) {
			LogUtil.info(message);
		} else {
			Message msg = handler.obtainMessage();
			msg.obj = UIUtil.getMessage(message);
			msg.what = 1;
			handler.sendMessage(msg);
		}
	}

	/***
	 * 开始进度条显示.
	 * 
	 * @param handler
	 * @param message
	 */
	public static void startProgress(Handler handler, String message) {
		Message msg = handler.obtainMessage();
		msg.obj = UIUtil.getMessage(message);
		// Code 4 starts the progress display and carries padded text, in the same way as code 1.
		msg.what = 4;
		handler.sendMessage(msg);
	}

	public static void showMessage(Handler handler, String message, int delay) {
		Message msg = handler.obtainMessage();
		// The message text is sent as given, not padded, and arg1 carries the delay value.
		msg.obj = message;
		msg.arg1 = delay;
		msg.what = 10;
		handler.sendMessage(msg);
	}
	public static void showMessage(Handler handler, String message) {
		// 6000 (1000*6) is the delay value used when the caller gives none.
		int delay = 1000*6;
		Message msg = handler.obtainMessage();
		msg.obj = message;
		msg.arg1 = delay;
		msg.what = 10;
		handler.sendMessage(msg);
	}

	/**
	 * 登录判断逻辑是否营业员注册
	 */
	public static boolean hadRegister(Activity mainActivity) {
		// Builds a MessageHandler on the activity so that the check's messages have somewhere to
		// go.
		MessageHandler handler = new MessageHandler(mainActivity);
		return hadRegister(mainActivity, handler);
	}

	/**
	 * 登录判断逻辑是否营业员注册
	 */
	public static boolean hadRegister(Activity mainActivity, Handler handler) {
		boolean result = true;
		try {
			// The cached reason is read first because three refusal branches quote it when they
			// open MyCertInfoActivity. The default text is used when nothing is cached.
			SharedPreferences shared = mainActivity.getSharedPreferences("reason", Context.MODE_PRIVATE);
			String reason = shared.getString("reason", "获取审核拒绝原因失败！");
			LogUtil.info("缓存的reason--->" + reason);
			UserDao userDao = new UserDao(mainActivity);
			UserBean userBean = userDao.getLastUser();
			MerchDao merchDao = new MerchDao(mainActivity);
			// A null merchant or a null status throws here and ends in the catch block, which
			// gives false.
			MerchBean merch = merchDao.getLastMerch();
			// For the local status, "1" and unknown values refuse with a message, "3" sends the
			// user to MyCertInfoActivity, "4" passes, and "2" asks the server.
			if (merch.getStatus().equals("1")) {
				UIUtil.showMessage(handler, "用户的状态异常");
				result = false;
			} else if (merch.getStatus().equals("2")) {
				// 获取商户资料
				PospComm conn = new PospCommImpl(handler);
				Properties params = new Properties();
				params.put("userName", userBean.getLoginName());
				params.put("queryType", "3103");
				// The reply is a Properties object. Its result JSON is parsed before respCode is
				// checked, and any code other than "00" becomes an exception that carries the
				// server's message.
				Properties response = conn.receiveBySend("param", params, true);
				String respCode = response.getProperty("respCode");
				String message = response.getProperty("message");
				String resultJson = response.getProperty("result");
				JSONObject mData = JSONObject.parseObject(resultJson);
				if (!"00".equals(respCode)) {
					throw new Exception(message);
				}
				String status = mData.getString("status");
				String auditStatus = mData.getString("auditStatus");
				String judgStatus = mData.getString("judgStatus");
				// Server status "2" passes at once, and otherwise auditStatus decides. auditStatus
				// "3" hands the decision to judgStatus, where only "3" passes, "1" and "2" refuse,
				// and any other value throws.
				if (status.equals("2")) {
					result = true;
				} else {
					MerchBean merchBean = new MerchBean();
					if (auditStatus.equals("1")) {
						UIUtil.showMessage(handler,"资料正在审核当中,请耐心等待!");
						result = false;
					} else if (auditStatus.equals("2")) {
						Intent intent = new Intent(mainActivity,MyCertInfoActivity.class);
						intent.putExtra("reason", "资料审核未通过,请重新上传用户资料!\n原因:" + reason);
						mainActivity.startActivity(intent);
						result = false;
					} else if (auditStatus.equals("3")) {
						if (judgStatus.equals("1")) {
							UIUtil.showMessage(handler,"资料正在审核当中,请耐心等待!");
							result = false;
						} else if (judgStatus.equals("2")) {
							Intent intent = new Intent(mainActivity,MyCertInfoActivity.class);
							intent.putExtra("reason", "资料审核未通过,请重新上传用户资料!\n原因:" + reason);
							mainActivity.startActivity(intent);
							result = false;
						} else if (judgStatus.equals("3")) {
							result = true;
						} else {
							throw new Exception("终审状态异常");
						}
					} else {
						throw new Exception("初审状态异常");
					}
				}
			} else if (merch.getStatus().equals("3")) {
				Intent intent = new Intent(mainActivity, MyCertInfoActivity.class);
				intent.putExtra("reason", "资料审核未通过,请重新上传用户资料!\n原因:" + reason);
				mainActivity.startActivity(intent);
				result = false;
			} else if (merch.getStatus().equals("4")) {
				result = true;
			} else {
				UIUtil.showMessage(handler, "商户状态["+merch.getStatus()+"]异常");
				result = false;
			}
		} catch (Exception e) {
			// Every failure, including a server error code or an unexpected status, returns false
			// and is shown through showMessage with the exception text.
			LogUtil.error("获取商户的状态异常", e);
			UIUtil.showMessage(handler, "获取商户状态异常,"+e.getMessage());
			result = false;
		}
		return result;
	}
}
