/*
 * Checks the water-bill user number, then waits five seconds on a worker thread and reports that
 * payment is unavailable. The check only rejects a blank value or hint text. Unlike the power
 * query, a failed check returns without any message, and the progress dialog's text is set when
 * the dialog is created.
 */
package com.miradex.mpos.action.easy;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.miradex.mpos.activity.R;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.util.StrUtil;
import com.miradex.mpos.util.UIUtil;

/**
 * @Description 水费查询事件
 */
public class WaterQueryAction implements View.OnClickListener, Runnable {

	private Activity activity;

	private Handler handler;

	public WaterQueryAction(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// 用户编号
		EditText userComp = (EditText) this.activity.findViewById(R.id.water_userno);
		String userno = userComp.getText().toString();
		if (StrUtil.isEmpty(userno) || userno.startsWith("请输入")) {
			// An empty or hint-text user number returns silently, without a prompt.
			return;
		}

		ProgressDialog pd = UIUtil.createProgressDialog(this.activity, "正在查询缴费账单...");
		this.handler = new MessageHandler(pd, this.activity);
		// There is no date check here; run() is started on a worker thread and always reports
		// that payment is unavailable.
		new Thread(this).start();
	}

	public void run() {
		// 等待后提示暂时无法缴费
		try {
			// Runs on the worker thread started in onClick, so the five-second wait does not block
			// the UI.
			Thread.sleep(5000);
			UIUtil.stopProgressDialog(this.handler);
			UIUtil.showMessage(this.handler, "暂时无法缴费,请联系公共事业单位!");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
