/*
 * Handles the transfer form's submit click. It reads card number, payee name and amount from the
 * hosting activity's fields and validates them in that order. It then picks a started terminal
 * through TermDao and passes everything as extras to SwiperActivity before closing the form. Each
 * failed check posts a message through a MessageHandler and returns without navigating.
 */
package com.miradex.mpos.action.transfer;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.miradex.mpos.activity.R;
import com.miradex.mpos.activity.SwiperActivity;
import com.miradex.mpos.bean.TermBean;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.TermDao;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.util.StrUtil;
import com.miradex.mpos.util.UIUtil;

import java.math.BigDecimal;
import java.util.List;

/***
 * 转账
 *
 */
public class TransferSubmitAction implements View.OnClickListener {
	private Activity activity;
	private TermDao termDao;

	public TransferSubmitAction(Activity activity) {
		super();
		this.activity = activity;
		this.termDao = new TermDao(this.activity);
	}

	@Override
	public void onClick(View v) {
		Handler handler = new MessageHandler(activity);

		// 银行卡卡号
		EditText accountnoComp = (EditText) activity
				.findViewById(R.id.transfer_accountno);
		String accountno = accountnoComp.getText().toString();

		// Text beginning with the prompt "请输入" is treated as blank, as it is for the other two
		// fields.
		if (StrUtil.isEmpty(accountno) || accountno.startsWith("请输入")) {
			UIUtil.showMessage(handler, "请输入银行卡卡号");
			return;
		}

		// 收款人姓名
		EditText accountNameComp = (EditText) activity
				.findViewById(R.id.transfer_account_name);
		String accountName = accountNameComp.getText().toString();

		if (StrUtil.isEmpty(accountName) || accountName.startsWith("请输入")) {
			UIUtil.showMessage(handler, "请输入收款人姓名");
			return;
		}

		// 转账金额
		EditText amountComp = (EditText) activity
				.findViewById(R.id.transfer_amount);
		String amount = amountComp.getText().toString();

		if (StrUtil.isEmpty(amount) || amount.startsWith("请输入")) {
			UIUtil.showMessage(handler, "请输入转账金额");
			return;
		}

		try {
			BigDecimal money = new BigDecimal(amount);
			// Bounds apply before rounding, so "0.004" is too low, and "100000.004" is too high
			// even though it would round to 100000.00.
			if (money.compareTo(BigDecimal.valueOf(0.01)) == -1) {
				UIUtil.showMessage(handler, "转账金额过低");
				return;
			}
			if (money.compareTo(BigDecimal.valueOf(100000)) == 1) {
				UIUtil.showMessage(handler, "转账金额过高");
				return;
			}
			// Normalises to two decimals, e.g. "12.345" becomes "12.35" and "5" becomes "5.00";
			// text like "12a" throws in the constructor and lands in the catch.
			amount = money.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
		} catch (Exception ex) {
			UIUtil.showMessage(handler, "转账金额有误");
			return;
		}

		// 查询可用的终端, 有多个时提示后使用第一个
		TermBean term;
		try {
			LogUtil.info("查询可用的终端信息");
			List<TermBean> termList = termDao.listStartedTerm();
			LogUtil.info(termList.toString());

			int termCount = termList.size();

			if (termCount == 0) {
				UIUtil.showMessage(handler, "终端未开启!");
				return;
			} else if (termCount > 1) {
				// With several started terminals the warning is shown, but the flow continues and
				// the first listed one is used.
				UIUtil.showMessage(handler, "不能同时启用多个终端!");
			}

			term = termList.get(0);
		} catch (Exception e) {
			// Any exception from the lookup aborts the transfer here, with its message appended.
			UIUtil.showMessage(handler, "获取终端信息失败!" + e.getMessage());
			return;
		}

		String termType = term.getTermType();
		if (termType != null) {
			// The swiper screen gets the type in lower case; a null type is passed through as
			// null.
			termType = termType.toLowerCase();
		}

		// 跳转到刷卡页面
		Intent intent = new Intent(activity, SwiperActivity.class);
		intent.putExtra("termType", termType);
		intent.putExtra("serialno", term.getSerialno());
		intent.putExtra("amount", amount);
		intent.putExtra("repayCardno", accountno);
		intent.putExtra("repayCardName", accountName);
		intent.putExtra("bizType", "01001");
		intent.putExtra("transType", "cardTransfer");
		activity.startActivity(intent);
		// Finishing the form means Back from the swiper screen does not return to it.
		activity.finish();
	}
}
