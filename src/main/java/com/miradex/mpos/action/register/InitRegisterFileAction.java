/*
 * Checks the settlement form and saves it on click. Each field is read from the activity in a
 * fixed order: card number, account name, bank name label, province, city and branch. The first
 * field that is empty or still shows its prompt produces a message and stops the click. The bank
 * name label is the one AccountValidAction fills in, so it stays empty until a card has been
 * validated. When every check passes, the values are written with MerchDao.setSettle and
 * RegisterFileActivity opens. A failure while saving is logged and shown instead.
 */
package com.miradex.mpos.action.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miradex.mpos.activity.R;
import com.miradex.mpos.activity.register.RegisterFileActivity;
import com.miradex.mpos.bean.MerchBean;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.MerchDao;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.util.StrUtil;
import com.miradex.mpos.util.UIUtil;

/**
 * 结算信息
 *
 */
public class InitRegisterFileAction implements View.OnClickListener {
	
	private MerchDao merchDao;
	private Activity activity;
	
	public InitRegisterFileAction(Activity obj) {
		this.activity = obj;
	}

	@Override
	public void onClick(View v) {
		//首次加载注册页面,需要进行收集信息
		Handler handler = new MessageHandler(this.activity);
		
		EditText accountnoObj = (EditText)activity.findViewById(R.id.register_accountno);
		String accountno = accountnoObj.getText().toString();
		
		// Text that begins with the input prompt is treated as empty.
		if (StrUtil.isEmpty(accountno) || accountno.startsWith("请输入")) {
			UIUtil.showMessage(handler, "请输入结算卡号");
			return;
		}
		
		EditText accountNameObj = (EditText)activity.findViewById(R.id.register_account_name);
		String accountName = accountNameObj.getText().toString();
		if (StrUtil.isEmpty(accountName) || accountName.startsWith("请输入")) {
			UIUtil.showMessage(handler, "请输入帐户户名");
			return;
		}
		
		TextView bankTypeNameObj = (TextView)activity.findViewById(R.id.bank_type_name);
		String bankTypeName = bankTypeNameObj.getText().toString();
		if (StrUtil.isEmpty(bankTypeName)) {
			UIUtil.showMessage(handler, "请输入有效的结算卡号");
			return;
		}
		
		TextView provinceObj = (TextView)activity.findViewById(R.id.register_province);
		String province = provinceObj.getText().toString();
		
		// The selector fields count as unset while they still show their "please select" prompt.
		if(StrUtil.isEmpty(province) || province.startsWith("请选择")) {
			UIUtil.showMessage(handler, "请选择开户省份");
			return;
		}
		
		TextView cityObj = (TextView)activity.findViewById(R.id.register_city);
		String city = cityObj.getText().toString();
		
		if(StrUtil.isEmpty(city) || city.startsWith("请选择")) {
			UIUtil.showMessage(handler, "请选择开户城市");
			return;
		}
		
		TextView bankObj = (TextView)activity.findViewById(R.id.register_bank);
		String bankName = bankObj.getText().toString();
		
		if(StrUtil.isEmpty(bankName) || bankName.startsWith("请选择")) {
			UIUtil.showMessage(handler, "请选择营业网点");
			return;
		}
		
		try {
			MerchBean merch = new MerchBean();
			merch.setAccountno(accountno);
			merch.setAccountName(accountName);
			merch.setBankName(bankName);
			merch.setBankType(bankTypeName);
			merch.setProvince(province);
			merch.setCity(city);
			merchDao = new MerchDao(activity);
			merchDao.setSettle(merch);//更新结算信息
			
			Intent intent = new Intent(activity,RegisterFileActivity.class);
			activity.startActivity(intent);
			// finish() removes this screen from the back stack, so pressing Back on the next
			// screen does not return to the form.
			activity.finish();
		} catch (Exception e) {
			LogUtil.error("修改结算信息失败",e);
			UIUtil.showMessage(handler, "修改结算信息失败,"+e.getMessage());
		}
	}

}
