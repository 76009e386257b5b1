/*
 * Submit handler for the amount screen: it reads the ￥ amount from the consum_amount field, checks
 * it against limits that depend on transType, and routes to a payment screen. Card payments go
 * through gotoPosSwiper, which uses the first started terminal, then builds a business-type list
 * from the last app and merchant settings and the stored multi-rate records. That list is shown in
 * a dialog whose choice is handled by BizTypeAction. If neither T+0 nor multi-rate applies, it
 * goes straight to SwiperActivity with code 02002. Each path that opens a payment screen finishes
 * this activity.
 */
package com.miradex.mpos.action.amount;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.miradex.mpos.activity.R;
import com.miradex.mpos.activity.SwiperActivity;
import com.miradex.mpos.activity.term.TermBindActivity;
import com.miradex.mpos.activity.term.TermStartActivity;
import com.miradex.mpos.bean.AppBean;
import com.miradex.mpos.bean.MerchBean;
import com.miradex.mpos.bean.MultiTypeBean;
import com.miradex.mpos.bean.TermBean;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.AppDao;
import com.miradex.mpos.dao.impl.MerchDao;
import com.miradex.mpos.dao.impl.MultiTypeDao;
import com.miradex.mpos.dao.impl.TermDao;
import com.miradex.mpos.qrcode.activity.ScanPayActivity;
import com.miradex.mpos.qrcode.activity.SwiperPayActivity;
import com.miradex.mpos.util.StrUtil;
import com.miradex.mpos.util.UIUtil;

import java.math.BigDecimal;
import java.util.List;

public class AmountSubmitAction implements View.OnClickListener {
	private AppDao appDao;
	private Activity activity;
	private Handler handler;
	private String transType;
	private String[] bizItemsCode;
	private CharSequence[] bizItemsName;
	private MerchDao merchDao;
	private MultiTypeDao multiTypeDao;
	private TermDao termDao;

	public AmountSubmitAction(Activity activity, Handler handler, String transType) {
		this.activity = activity;
		this.handler = handler;
		this.transType = transType;
		this.termDao = new TermDao(activity);
	}

	@Override
	public void onClick(View v) {
		// The amount is parsed with ￥ stripped; compareTo returns -1, 0 or 1, so the check against
		// 1 rejects zero as well as negative amounts.
		EditText amountComp = (EditText) activity.findViewById(R.id.consum_amount);
		// 转换后的金额
		BigDecimal amount = new BigDecimal(amountComp.getText().toString().replace("￥", ""));
		// 金额必须大于零
		if (amount.compareTo(BigDecimal.ZERO) < 1) {
			UIUtil.showMessage(handler, "请输入金额");
		} else {
			String amountString = amountComp.getText().toString();
			LogUtil.info("amountString" + amountString);
			// amountString still holds the ￥ sign, so the point's index is the number of integer
			// digits plus one: "￥9.99" gives 2 and is rejected for card payment, "￥10.00" gives 3
			// and passes. For wxScan the exact text "￥0.01" is rejected.
			int pointLocation = amountString.indexOf(".");
			LogUtil.info("pointLocation" + pointLocation);
			if (pointLocation < 3 && "consum".equals(transType)) {
				// 金额小于10元不能交易
				UIUtil.showMessage(handler, "金额不能小于10元");
			} else if ("￥0.01".equals(amountString) && "wxScan".equals(transType)) {
				// 微信扫码金额需大于0.01
				UIUtil.showMessage(handler, "金额要大于0.01");
			} else if (transType.equals("consum")) {
				// 刷卡支付
				gotoPosSwiper(transType, amount.toString());
			} else if (transType.equals("qrcodeSwiper")) {
				// 跳转到扫码刷卡界面
				gotoQrcodeSwiper(amount.toString());
			} else if (transType.equals("wxScan")) {
				// 微信扫码界面
				gotoScanPay(amount.toString(), transType);
			} else if (transType.equals("aliScan")) {
				// 支付宝扫码界面
				gotoScanPay(amount.toString(), transType);
			} else {
				// 类型设置有误
				UIUtil.showMessage(handler, "类型有误,type = " + transType);
			}

		}

	}

	/**
	 * 跳转到刷卡扫码界面
	 * 
	 * @param amount
	 */
	private void gotoQrcodeSwiper(String amount) {
		// Only the amount is passed; this screen gets no transType.
		Intent intent = new Intent(activity, SwiperPayActivity.class);
		intent.putExtra("amount", amount);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * 跳转到扫码界面
	 * 
	 * @param amount
	 * @param transType
	 */
	private void gotoScanPay(String amount, String transType) {
		Intent intent = new Intent(activity, ScanPayActivity.class);
		intent.putExtra("amount", amount);
		intent.putExtra("transType", transType);
		activity.startActivity(intent);
		activity.finish();
	}

	/**
	 * 跳转到刷卡界面
	 * 
	 * @param transType
	 * @param amount
	 */
	private void gotoPosSwiper(String transType, String amount) {
		// 处理多个终端绑定问题
		// 查询所有已启动的终端
		try {
			LogUtil.info("查询可用的终端信息");
			List<TermBean> termList = termDao.listStartedTerm();
			LogUtil.info(termList.toString());
			int termCount = termList.size();
			// With no started terminal, the user is sent to start a bound one, or to bind one if
			// none is stored; this activity stays open in both cases.
			if (termCount == 0) {
				// 未有启用的终端
				// 判断有没已经绑定的终端,有的话跳转到启用终端界面 无设备,跳转到绑定界面
				if (termDao.listAll().size() != 0) {
					// 存在有绑定的设备,跳转到启用终端界面
					Intent intent = new Intent(activity, TermStartActivity.class);
					activity.startActivity(intent);
				} else {
					// 没有绑定设备,跳转到设备绑定界面
					Intent intent = new Intent(activity, TermBindActivity.class);
					activity.startActivity(intent);
				}

			} else {
				// Several started terminals only produce a warning; the flow still goes on with
				// the first one in the list.
				if (termCount > 1) {
					UIUtil.showMessage(handler, "不能同时启用多个终端!");
				}
				// 存在可用终端
				TermBean term = termList.get(0);
				// 都判断为可用终端
				// 判断应用信息
				appDao = new AppDao(activity);
				merchDao = new MerchDao(activity);
				// The last app and merchant records supply the T+0 and multi-rate switches and the
				// T+1/T+0 rate text used in the option labels.
				AppBean app = appDao.getLastApp();
				MerchBean merch = merchDao.getLastMerch();
				// 获取t1描述
				String t1rateStr = StrUtil.getRateDesc(merch.getT1rate(), null);
				// 获取t0描述
				String t0rateStr = StrUtil.getRateDesc(merch.getT0rate(), null);
				// 多费率记录
				multiTypeDao = new MultiTypeDao(activity);
				List<MultiTypeBean> typeData = multiTypeDao.listAll();
				boolean t0enable = false;
				boolean multiEnable = false;
				int multiSize = typeData.size();
				// T+0 applies when openT0 is "2" and the amount is at least T0MinAmount (compareTo
				// > -1 means >=); e.g. with a minimum of 100, 100.00 qualifies and 99.99 does not.
				if (app.getOpenT0().equals("2") && new BigDecimal(amount).compareTo(new BigDecimal(app.getT0MinAmount())) > -1) {
					t0enable = true;
				}
				// Multi-rate needs both openMulti "2" and at least one stored multi-rate record.
				if (app.getOpenMulti().equals("2")) {
					if (multiSize > 0) {
						multiEnable = true;
					}
				}
				LogUtil.info("T+0开通状态:" + app.getOpenT0().equals("2"));
				LogUtil.info("当前交易T+0状态:" + t0enable);
				LogUtil.info("多费率开通状态:" + app.getOpenMulti().equals("2"));
				LogUtil.info("当前交易多费率行业数:" + multiSize);
				LogUtil.info("当前交易多费率状态:" + multiEnable);
				// Names and codes are parallel arrays: the index picked in the dialog selects the
				// code at the same index.
				String[] bizItemsCode;
				CharSequence[] bizItemsName;
				if (multiEnable) {
					if (t0enable) {
						// 同时开通多费率,t0
						bizItemsName = new CharSequence[1];
						// When both apply, only the fixed 01001 option is offered and the
						// multi-rate records are not listed.
						bizItemsCode = new String[1];
						bizItemsName[0] = "民生服务" + "(0.65%,无封顶)";
						bizItemsCode[0] = "01001";
					} else {
						// 单独开通多费率,不支持t0
						bizItemsName = new CharSequence[multiSize + 1];
						// Slot 0 holds the fixed 01001 option, so record i goes to slot i + 1;
						// e.g. two records give three options.
						bizItemsCode = new String[multiSize + 1];
						bizItemsName[0] = "民生服务";
						bizItemsCode[0] = "01001";
						for (int i = 0; i < multiSize; i++) {
							MultiTypeBean bean = typeData.get(i);
							bizItemsName[i + 1] = bean.getMultiName() + "(" + StrUtil.getRateDesc(bean.getMultiRate(), bean.getMultiFixed()) + ")";
							bizItemsCode[i + 1] = bean.getMultiCode();
						}
					}

				} else {
					// With T+0 alone, codes line up with the labels, 02002 for T+1 and 02001 for
					// T+0; with neither feature there is nothing to choose, so the card screen
					// opens directly with 02002.
					if (t0enable) {
						// 开通普通的t0
						// 支持T0交易 显示服务点服务
						bizItemsName = new CharSequence[] { "T+1收款" + "(" + t1rateStr + ")", "T+0收款" + "(" + t0rateStr + ")" };
						bizItemsCode = new String[] { "02002", "02001" };
					} else {
						// 都不开通
						// 不显示具体服务项,直接跳转到刷卡界面
						gotoConsum(transType, term.getTermType(), term.getSerialno(), amount, "02002");
						return;
					}
				}
				// 选择交易种类
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("选择业务类别");
				// BizTypeAction receives the chosen index along with the terminal, both arrays,
				// transType and amount, and carries the flow on.
				BizTypeAction bizType = new BizTypeAction(activity, term, bizItemsName, bizItemsCode, transType, amount);
				builder.setItems(bizItemsName, bizType);
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		} catch (Exception e) {
			// Any failure in the terminal lookup or settings reads is logged and reported through
			// the handler, and no screen is opened.
			LogUtil.error("获取终端信息出错", e);
			UIUtil.showMessage(handler, "获取终端信息失败!" + e.getMessage());
		}

	}

	/**
	 * 跳转到刷卡界面
	 * 
	 * @param transType
	 * @param termType
	 * @param serialno
	 * @param amount
	 * @param bizType
	 */
	private void gotoConsum(String transType, String termType, String serialno, String amount, String bizType) {
		// Sends terminal serial number, terminal type, amount, business code and transType to
		// SwiperActivity, then finishes this screen.
		Intent intent = new Intent(activity, SwiperActivity.class);
		intent.putExtra("serialno", serialno);
		intent.putExtra("termType", termType);
		intent.putExtra("amount", amount);
		intent.putExtra("bizType", bizType);
		intent.putExtra("transType", transType);
		activity.startActivity(intent);
		activity.finish();
	}

}
