/*
 * Binds a terminal serial number to the last stored merchant. onClick shows a progress dialog,
 * wraps it in a MessageHandler and runs the binding on a new thread. run reads the serial number
 * field and sends the merchant's mobile and the serial number as a "bind" request through
 * PospCommImpl. On response code "00" it stores a TermBean with status "0" and any returned
 * terminal type through TermDao. Each outcome closes the progress dialog and reports through the
 * handler.
 */
package com.miradex.mpos.action.open;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.miradex.mpos.activity.R;
import com.miradex.mpos.bean.MerchBean;
import com.miradex.mpos.bean.TermBean;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.MerchDao;
import com.miradex.mpos.dao.impl.TermDao;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.util.UIUtil;
import com.miradex.mpos.util.Util;

import java.util.Properties;

/**
 * 绑定终端
 */
public class TermBindAction implements View.OnClickListener, Runnable {

	private Activity activity;

	private Handler handler;

	private ProgressDialog progress;

	private MerchDao merchDao;
	private TermDao dao;

	public TermBindAction(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		this.progress = UIUtil.createProgressDialog(activity, "开始绑定终端,请稍候...");
		// A new handler on each click ties messages from run to this click's dialog.
		this.handler = new MessageHandler(progress, this.activity);
		Thread thread = new Thread(this);
		thread.start();
	}

	@Override
	public void run() {
		try {
			TextView serialnoComp = (TextView) activity
					.findViewById(R.id.term_bind_serialno);
			String serialno = serialnoComp.getText().toString();
			// An empty field or the "搜索设备" placeholder label leads to the prompt for a serial
			// number instead of a request.
			if (!Util.isEmpty(serialno) && !serialno.equals("搜索设备")) {
				this.merchDao = new MerchDao(this.activity);
				// If no merchant is stored, the call on merch below throws and the catch reports a
				// failed bind.
				MerchBean merch = this.merchDao.getLastMerch();
				Properties request = new Properties();
				request.put("userName", merch.getMobile());
				request.put("serialno", serialno);
				Properties response = new PospCommImpl(this.handler, "bind")
						.receiveBySend(request, true);
				// Any code other than "00" becomes an exception carrying the server message, so
				// the catch shows it after "绑定失败,".
				if (!"00".equals(response.getProperty("respCode"))) {
					throw new Exception(response.getProperty("message"));
				}
				// The dialog is closed before the terminal is saved locally, and a save error
				// still goes to the catch.
				UIUtil.stopProgressDialog(this.handler);
				TermBean term = new TermBean();
				term.setSerialno(serialno);
				// 绑定成功后返回终端类型
				if (response.containsKey("termType")) {
					term.setTermType(response.getProperty("termType"));
				}
				term.setStatus("0");
				this.dao = new TermDao(this.activity);
				this.dao.add(term);
				UIUtil.showMessage(this.handler, "绑定成功!");

			} else {
				UIUtil.stopProgressDialog(this.handler);
				UIUtil.showMessage(this.handler, "请输入终端机身号!");
			}
		} catch (Exception e) {
			LogUtil.error("绑定失败", e);
			UIUtil.stopProgressDialog(this.handler);
			UIUtil.showMessage(this.handler, "绑定失败," + e.getMessage());
		}
	}
}
