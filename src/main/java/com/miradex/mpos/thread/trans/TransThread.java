package com.miradex.mpos.thread.trans;

import android.os.Handler;
import android.os.Message;

import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.handler.main.TransHandler;
import com.miradex.mpos.util.UIUtil;

import java.util.Properties;

/**
 * 获取交易信息线程
 * 
 */
public class TransThread implements Runnable {

	private Handler handler;
	private Properties params;

	/**
	 * 构造函数
	 * 
	 * @param handler
	 * @param params
	 */
	public TransThread(Handler handler, Properties params) {
		this.handler = handler;
		this.params = params;
	}

	@Override
	public void run() {

		try {
			LogUtil.info("开始交易明细数据请求");
			// Only posts the params to the handler as SHOW_TRANS; the detail request itself runs
			// wherever the handler handles that code.
			Message msg = this.handler.obtainMessage();
			msg.what = TransHandler.SHOW_TRANS; // 请求消息
			msg.obj = this.params;
			this.handler.sendMessage(msg);
		} catch (Exception e) {
			// Runs only if obtaining or sending the message throws; the error text is shown
			// through the same handler.
			UIUtil.showMessage(this.handler, "获取交易信息失败!" + e.getMessage());
		}
	}
}
