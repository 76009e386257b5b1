/*
 * Handles the repayment submit button. It reads the card number, holder name and amount, rejecting
 * empty values or values still showing the hint, and checks the amount range and the agreement
 * box. It then loads the started terminals from TermDao. Each failed check shows a message through
 * a MessageHandler and returns before any later step. On success it opens SwiperActivity with the
 * terminal type, serial number, normalized amount, card details and fixed business and transaction
 * codes, and finishes this screen.
 */
package com.miradex.mpos.action.repay;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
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

public class RepaySubmitAction implements View.OnClickListener {

    private Activity activity;
    private TermDao termDao;

    public RepaySubmitAction(Activity activity) {
        this.activity = activity;
        // Bound to the activity; queried on each click for started terminals.
        this.termDao = new TermDao(activity);
    }

    @Override
    public void onClick(View v) {
        Handler handler = new MessageHandler(activity);
        EditText accountnoComp = (EditText) activity.findViewById(R.id.repay_accountno);
        String accountno = accountnoComp.getText().toString();

        // The "请输入" prefix marks placeholder text, and the same test is applied to all three input
        // fields.
        if (StrUtil.isEmpty(accountno) || accountno.startsWith("请输入")) {
            UIUtil.showMessage(handler, "请输入信用卡卡号");
            return;
        }

        EditText accountNameComp = (EditText) activity.findViewById(R.id.repay_account_name);
        String accountName = accountNameComp.getText().toString();
        if (StrUtil.isEmpty(accountName) || accountName.startsWith("请输入")) {
            UIUtil.showMessage(handler, "请输入持卡人姓名");
            return;
        }

        EditText amountComp = (EditText) activity.findViewById(R.id.repay_amount);
        String amount = amountComp.getText().toString();
        if (StrUtil.isEmpty(amount) || amount.startsWith("请输入")) {
            UIUtil.showMessage(handler, "请输入还款金额");
            return;
        }

        try {
            // Non-numeric text throws here and the catch reports it as an invalid amount.
            BigDecimal money = new BigDecimal(amount);
            // Accepts 0.01 to 100000 inclusive: 0.009 is too low, 100000.00 passes and 100000.01
            // is too high.
            if (money.compareTo(BigDecimal.valueOf(0.01)) == -1) {
                UIUtil.showMessage(handler, "还款金额过低");
                return;
            }
            if(money.compareTo(BigDecimal.valueOf(100000)) == 1) {
                UIUtil.showMessage(handler, "还款金额过高");
                return;
            }
            // Rounds half-up to two decimals, so "12.345" becomes "12.35" and "50" becomes
            // "50.00"; this string is what SwiperActivity receives.
            amount = money.setScale(2, BigDecimal.ROUND_HALF_UP).toString();
        } catch (Exception e) {
            UIUtil.showMessage(handler, "还款金额有误");
            return;
        }

        //是否同意协议
        CheckBox agree = (CheckBox) activity.findViewById(R.id.repay_confirm_check);
        if (!agree.isChecked()) {
            UIUtil.showMessage(handler, "请先同意该协议!");
            return;
        }

        // 查询启动状态
        TermBean term;
        try {
            LogUtil.info("查询可用的终端信息");
            List<TermBean> termList = termDao.listStartedTerm();
            LogUtil.info(termList.toString());
            int termCount = termList.size();
            // No started terminal stops the flow. With several, the message is shown and the flow
            // continues with the first one in the list.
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
        // The type is lowercased before it is passed on; a null type is passed as null.
        if (termType != null) {
            termType = termType.toLowerCase();
        }

        // 判断终端进行刷卡接口调用
        // 跳转接口
        Intent intent = new Intent(activity, SwiperActivity.class);

        intent.putExtra("termType", termType);
        intent.putExtra("serialno", term.getSerialno());
        intent.putExtra("amount", amount);
        intent.putExtra("repayCardno", accountno);
        intent.putExtra("repayCardName", accountName);
        // These fixed codes mark the transaction as a credit card repayment for SwiperActivity.
        intent.putExtra("bizType", "01001");
        //代还标识
        intent.putExtra("transType", "creditRepay");
        //活动传递相关数据
        activity.startActivity(intent);

        //销毁当前界面
        activity.finish();
    }

}
