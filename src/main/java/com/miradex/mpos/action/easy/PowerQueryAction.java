/*
 * Checks the user number and billing month for a power-bill query, then waits on a worker thread
 * and reports that payment is unavailable. Both fields must be filled and not still show a "请输入"
 * hint. The month must be six digits from 201501 up to the current month. Each failed check shows
 * a message through the handler and stops, so no progress dialog or thread starts.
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

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Description 电费查询事件
 */
public class PowerQueryAction implements View.OnClickListener, Runnable {

	private Activity activity;

	private Handler handler;

	public PowerQueryAction(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ProgressDialog pd = UIUtil.createProgressDialog(this.activity);
		this.handler = new MessageHandler(pd, this.activity);
		// 用户编号
		EditText userComp = (EditText) this.activity.findViewById(R.id.power_userno);
		String userno = userComp.getText().toString();
		// A value starting with "请输入" is the field's hint text, so it counts as empty.
		if (StrUtil.isEmpty(userno) || userno.startsWith("请输入")) {
			UIUtil.showMessage(handler, "请输入用户编号");
			return;
		}

		// 查询日期
		EditText dateComp = (EditText) this.activity.findViewById(R.id.power_date);
		String date = dateComp.getText().toString();
		if (StrUtil.isEmpty(date) || date.startsWith("请输入")) {
			UIUtil.showMessage(handler, "请输入查询日期");
			return;
		}
		try {
			// Length is checked first so that substring(4, 6) below cannot go out of range.
			if (date.length() != 6) {
				UIUtil.showMessage(handler, "请输入有效的查询日期");
				return;
			}
			// Non-digit input makes parseInt throw, and the catch below treats it as an invalid
			// date.
			int dateInt = Integer.parseInt(date);
			int mouth = Integer.parseInt(date.substring(4, 6));

			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMM");
			int endDate = Integer.parseInt(sdf.format(new Date()));

			// Examples: "201412" is before 201501, "202513" has month 13, and any later month than
			// today's yyyyMM exceeds endDate; all are rejected.
			if (dateInt < 201501 || dateInt > endDate || mouth <= 0 || mouth > 12) {
				UIUtil.showMessage(handler, "请输入有效的查询日期");
				return;
			}
		} catch (Exception e) {
			UIUtil.showMessage(handler, "请输入有效的查询日期");
			return;
		}

		UIUtil.startProgress(this.handler, "正在查询缴费账单...");
		new Thread(this).start();
	}

	public void run() {
		// 等待后提示暂时无法缴费
		try {
			// run() is started on a worker thread, so this 5-second sleep does not block the UI.
			Thread.sleep(5000);
			// The dialog is closed before the message so the message is not hidden behind it.
			UIUtil.stopProgressDialog(this.handler);
			UIUtil.showMessage(this.handler, "暂时无法缴费,请联系公共事业单位!");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
