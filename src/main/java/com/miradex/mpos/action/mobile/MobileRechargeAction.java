/*
 * Click handler that checks the entered phone number and starts a recharge on a started terminal.
 * onClick strips dashes, rejects bad numbers through validateMobileno with a message on the
 * handler, hides the keyboard and reads started terminals from TermDao. It passes the terminal
 * type and serial number, the amount fixed at construction and the number to SwiperActivity, then
 * finishes the current activity. MobileKeyAction reads the three prefix tables to name the
 * carrier.
 */
package com.miradex.mpos.action.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.miradex.mpos.activity.R;
import com.miradex.mpos.activity.SwiperActivity;
import com.miradex.mpos.bean.TermBean;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.TermDao;
import com.miradex.mpos.util.StrUtil;
import com.miradex.mpos.util.UIUtil;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MobileRechargeAction implements View.OnClickListener {

	/**
	 * Each table is in ascending order, which the Arrays.binarySearch lookups in MobileKeyAction
	 * need.
	 */
	public static final int[] TYPE_LT = { 130, 131, 132, 155, 156, 185, 186 };
	public static final int[] TYPE_YD = { 134, 135, 136, 137, 138, 139, 150,
			151, 152, 157, 158, 159, 182, 183, 187, 188 };
	public static final int[] TYPE_DX = { 133, 153, 180, 181, 189 };

	private Activity activity;
	private Handler handler;

	private String amount;
	private String mobileno;

	private TermDao termDao;
	private TermBean term;

	public MobileRechargeAction(Activity activity, Handler handler, String amount) {
		this.activity = activity;
		this.handler = handler;
		this.amount = amount;
		this.termDao = new TermDao(activity);
	}

	private boolean validateMobileno(String mobileno) {
		boolean result = false;
		if (StrUtil.isEmpty(mobileno) || mobileno.length() != 11) {
			UIUtil.showMessage(handler, "请输入正确的手机号码\r\n");
			return result;
		}
		// Because the length is already 11, the variable tail of this pattern must be exactly
		// eight digits: 1, one class character, one digit, eight digits.
		Pattern p = Pattern.compile("^1[3|4|5|7|8][0-9]\\d{4,8}$");
		Matcher m = p.matcher(mobileno);
		if (!m.matches()) {
			UIUtil.showMessage(handler, "手机号码有误\r\n");
			return result;
		}
		return !result;
	}

	@Override
	public void onClick(View v) {
		// 验证手机号
		EditText mobileComp = (EditText) activity
				.findViewById(R.id.mobile_number);
		// Removes the dashes MobileKeyAction inserts, so "138-1234-5678" becomes "13812345678"
		// before the 11-character check.
		mobileno = (mobileComp.getText().toString()).replace("-", "");
		if (!validateMobileno(mobileno)) {
			return;
		}
		// 隐藏键盘
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mobileComp.getWindowToken(), 0);
		// 获取终端
		try {
			LogUtil.info("查询可用的终端信息");
			List<TermBean> termList = termDao.listStartedTerm();
			LogUtil.info(termList.toString());
			int termCount = termList.size();
			if (termCount == 0) {
				UIUtil.showMessage(handler, "终端未开启!");
				return;
			} else if (termCount > 1) {
				UIUtil.showMessage(handler, "不能同时启用多个终端!");
			}
			term = termList.get(0);
		} catch (Exception e) {
			UIUtil.showMessage(handler, "获取终端信息失败!" + e.getMessage());
			return;
		}
		String termType = term.getTermType();
		// Lowercases the type while letting a null type through as null.
		termType = termType == null ? termType : termType.toLowerCase();
		Intent intent = new Intent(activity, SwiperActivity.class);
		intent.putExtra("termType", termType);
		intent.putExtra("serialno", term.getSerialno());
		intent.putExtra("amount", amount);
		intent.putExtra("mobile", mobileno);
		intent.putExtra("bizType", "01001");
		intent.putExtra("transType", "mobileRecharge");
		activity.startActivity(intent);
		// Finishing removes this screen from the back stack once the swiper screen starts.
		activity.finish();
	}

}
