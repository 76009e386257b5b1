/*
 * Click handler that submits the stored settlement account and two bank card photo paths to the
 * server through PospCommImpl under the "modSettleInfo" operation. It loads the last saved user
 * and merchant and refuses to send unless both photo paths are set. A progress dialog is created
 * and bound to the MessageHandler before any work, and it is stopped on success or in onClick's
 * catch. Every check failure or server error surfaces as one failure message with the exception
 * text appended.
 */
package com.miradex.mpos.action.system;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;

import com.miradex.mpos.bean.MerchBean;
import com.miradex.mpos.bean.UserBean;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.MerchDao;
import com.miradex.mpos.dao.impl.UserDao;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.util.StrUtil;
import com.miradex.mpos.util.UIUtil;

import java.util.Properties;

public class MySettleModifyAction implements View.OnClickListener {
	private Activity activity = null;

	private UserDao userDao;
	private MerchDao merchDao;

	public MySettleModifyAction(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		ProgressDialog progress = UIUtil.createProgressDialog(activity);
		Handler handler = new MessageHandler(progress, activity);

		try {
			modifySettleInfo(handler);
		} catch (Exception e) {
			UIUtil.stopProgressDialog(handler);
			LogUtil.error("修改商户信息失败", e);
			UIUtil.showMessage(handler, "修改商户信息失败," + e.getMessage());
		}
	}

	/**
	 * 修改结算信息
	 *
	 * @param handler
	 * @throws Exception
	 */
	private void modifySettleInfo(final Handler handler) throws Exception {
		userDao = new UserDao(activity);
		merchDao = new MerchDao(activity);

		UserBean user = userDao.getLastUser();
		MerchBean merch = merchDao.getLastMerch();

		//｜ 银行卡正面照片
		if (StrUtil.isEmpty(merch.getBank1())) {
			throw new Exception("缺少银行卡正面照片");
		}

		//｜ 银行卡反面照片
		if (StrUtil.isEmpty(merch.getBank2())) {
			throw new Exception("缺少银行卡反面照片");
		}

		// Only the account number, account name, bank name and two photo paths are sent; province,
		// city and bank type are not part of this request. Hashtable-backed put rejects null
		// values, so each of these must be set.
		Properties request = new Properties();
		request.put("userName", user.getLoginName());
		request.put("accountno", merch.getAccountno());
		request.put("accountName", merch.getAccountName());
		request.put("bankName", merch.getBankName());
		request.put("bank1Path", merch.getBank1());
		request.put("bank2Path", merch.getBank2());

		PospCommImpl comm = new PospCommImpl(handler, "modSettleInfo");
		Properties response = comm.receiveBySend(request, true);
		String respCode = response.getProperty("respCode");
		// A respCode other than "00", or none at all, is turned into an exception carrying the
		// server's message, so the catch in onClick both stops the dialog and shows that text.
		if (!"00".equals(respCode)) {
			throw new Exception(response.getProperty("message"));
		} else {
			UIUtil.stopProgressDialog(handler);
			UIUtil.showMessage(handler, "修改商户资料成功");
		}
	}

}
