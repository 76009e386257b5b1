/*
 * Click handler for the settlement-card form. It validates six views one at a time and returns
 * early with a prompt at the first bad value: card number, account name, bank type label,
 * province, city and branch. Once all six pass, it saves them through MerchDao as settlement info
 * and replaces this screen with MySettleFileActivity. Only the save and the navigation sit inside
 * the try, so a validation failure never reaches the catch, which logs the error and appends the
 * exception text to its message.
 */
package com.miradex.mpos.action.system;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miradex.mpos.activity.R;
import com.miradex.mpos.activity.system.MySettleFileActivity;
import com.miradex.mpos.bean.MerchBean;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.MerchDao;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.util.StrUtil;
import com.miradex.mpos.util.UIUtil;

public class InitMySettleFileAction implements View.OnClickListener {
	private MerchDao merchDao = null;
	private Activity activity = null;

	public InitMySettleFileAction(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Handler handler = new MessageHandler(activity);
		EditText accountnoObj = (EditText) activity
				.findViewById(R.id.register_accountno);
		String accountno = accountnoObj.getText().toString();
		if (StrUtil.isEmpty(accountno)
				|| accountno.startsWith("请输入")) {
			UIUtil.showMessage(handler, "请输入结算卡号");
			return;
		}
		EditText accountNameObj = (EditText) activity
				.findViewById(R.id.register_account_name);
		String accountName = accountNameObj.getText().toString();
		if (StrUtil.isEmpty(accountName)
				|| accountName.startsWith("请输入")) {
			UIUtil.showMessage(handler, "请输入帐户户名");
			return;
		}
		TextView bankTypeNameObj = (TextView) activity
				.findViewById(R.id.bank_type_name);
		String bankTypeName = bankTypeNameObj.getText().toString();
		// The bank type comes from a TextView the user does not type into, and when it is empty
		// the card number is reported as invalid rather than the bank type.
		if (StrUtil.isEmpty(bankTypeName)) {
			UIUtil.showMessage(handler, "请输入有效的结算卡号");
			return;
		}
		TextView provinceObj = (TextView) activity
				.findViewById(R.id.register_province);
		String province = provinceObj.getText().toString();
		// Province, city and branch are rejected while their text still begins with the
		// choose-prompt prefix instead of the enter-prompt prefix.
		if (StrUtil.isEmpty(province)
				|| province.startsWith("请选择")) {
			UIUtil.showMessage(handler, "请选择开户省份");
			return;
		}
		TextView cityObj = (TextView) activity
				.findViewById(R.id.register_city);
		String city = cityObj.getText().toString();
		if (StrUtil.isEmpty(city)
				|| city.startsWith("请选择")) {
			UIUtil.showMessage(handler, "请选择开户城市");
			return;
		}
		TextView bankObj = (TextView) activity
				.findViewById(R.id.register_bank);
		String bankName = bankObj.getText().toString();
		if (StrUtil.isEmpty(bankName)
				|| bankName.startsWith("请选择")) {
			UIUtil.showMessage(handler, "请选择营业网点");
			return;
		}


		try {
			MerchBean merch = new MerchBean();
			merch.setAccountno(accountno);
			merch.setAccountName(accountName);
			merch.setBankName(bankName);
			// The bank type stored is the displayed name taken from bank_type_name, not a code.
			merch.setBankType(bankTypeName);
			merch.setProvince(province);
			merch.setCity(city);
			merchDao = new MerchDao(activity);
			merchDao.setSettle(merch);

			// 打开结算卡照片页面
			Intent intent = new Intent(activity, MySettleFileActivity.class);
			activity.startActivity(intent);
			activity.finish();

			}
		 catch (Exception e) {
			LogUtil.error("修改结算信息失败", e);
			// The failure prompt appends the exception's message, so a save error is shown with
			// its own text.
			UIUtil.showMessage(handler, "修改结算信息失败,"+e.getMessage());
		}
	}
}
