/*
 * Click handler that submits the merchant's stored basic info and three certificate photo paths to
 * the server through PospCommImpl under the "modBasicInfo" operation. It loads the last saved user
 * and merchant, refuses to send unless all three photo paths are set, and builds a Properties
 * request from those values. A progress dialog is tied to the MessageHandler up front. Both the
 * success path and the catch in onClick stop that dialog through the handler before showing a
 * message.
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

public class MyCertModifyAction implements View.OnClickListener {
	private Activity activity = null;

	private UserDao userDao;
	private MerchDao merchDao;

	public MyCertModifyAction(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// The dialog exists before any work starts, so every way out of modifyBasicInfo must stop
		// it, and the catch covers each thrown exception.
		ProgressDialog progress = UIUtil.createProgressDialog(activity);
		Handler handler = new MessageHandler(progress, activity);

		try {
			modifyBasicInfo(handler);

		} catch (Exception e) {
			UIUtil.stopProgressDialog(handler);
			LogUtil.error("修改商户信息失败", e);
			UIUtil.showMessage(handler, "修改商户信息失败," + e.getMessage());
		}
	}

	/**
	 * 修改基本信息
	 *
	 * @param handler
	 * @throws Exception
	 */
	private void modifyBasicInfo(final Handler handler) throws Exception {
		this.userDao = new UserDao(activity);
		this.merchDao = new MerchDao(activity);
		UserBean user = this.userDao.getLastUser();
		MerchBean merch = this.merchDao.getLastMerch();

        //｜ 身份证正面照
        if(StrUtil.isEmpty(merch.getCert1())){
            // The photo checks run in order, so when several paths are missing only the first
            // missing photo is reported.
            throw new Exception("缺少身份证正面照和信用卡正面照");
        }

        //｜ 身份证反面照片
        if(StrUtil.isEmpty(merch.getCert2())){
            throw new Exception("缺少身份证反面照片");
        }

        //｜ 手持身份证及信用卡照片
        if(StrUtil.isEmpty(merch.getCert3())){
            throw new Exception("缺少手持身份证及信用卡照片");
        }

		// Properties extends Hashtable, whose put throws NullPointerException on a null value, so
		// each user and merchant value read below must be non-null or the click fails before
		// anything is sent.
		Properties request = new Properties();
		request.put("userName", user.getLoginName());
		request.put("trueName", merch.getTrueName());
		request.put("merchName", merch.getMerchName());
		request.put("mobile", merch.getMobile());
		request.put("cert1Path", merch.getCert1());
		request.put("cert2Path", merch.getCert2());
		request.put("cert3Path", merch.getCert3());
		request.put("idcard", merch.getIdentityCard());
		request.put("merchAddress", merch.getAddress());

		PospCommImpl comm = new PospCommImpl(handler, "modBasicInfo");
		Properties response = comm.receiveBySend(request, true);
		String respCode = response.getProperty("respCode");
		// Any respCode other than "00", including a missing one, becomes an exception carrying the
		// server's message, which onClick appends to its failure prompt.
		if (!"00".equals(respCode)) {
			throw new Exception(response.getProperty("message"));
		} else {
			// The dialog is stopped here only on success; on failure the catch in onClick stops it
			// instead.
			UIUtil.stopProgressDialog(handler);
			UIUtil.showMessage(handler, "修改商户资料成功");
		}
	}

}
