/*
 * Gate in front of the merchant summary page. On click it loads the latest merchant record from
 * MerchDao. RegisterSummaryActivity opens only when all five photo fields, three cert and two
 * bank, are non-null, and the current screen is then finished.
 */
package com.miradex.mpos.action.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.miradex.mpos.activity.register.RegisterSummaryActivity;
import com.miradex.mpos.bean.MerchBean;
import com.miradex.mpos.dao.impl.MerchDao;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.util.UIUtil;

/**
 * 检查照片是否全部上传,然后进入商户资料摘要页面
 *
 */
public class InitRegisterSummaryAction implements View.OnClickListener {
	
	private MerchDao merchDao;
	private ProgressDialog progress;
	private Handler handler;
	private Activity activity;
	
	public InitRegisterSummaryAction(Activity obj) {
		this.activity = obj;
	}

	@Override
	public void onClick(View v) {
		merchDao = new MerchDao(this.activity);
		try {
			MerchBean merchBean = merchDao.getLastMerch();
			//只有上传了全部照片之后,才能继续
			if (merchBean.getCert1()==null ||
					merchBean.getCert2()==null ||
					merchBean.getCert3()==null ||
					merchBean.getBank1()==null ||
					merchBean.getBank2()==null) {
				
				// Each failure path builds its own progress dialog and MessageHandler just to show
				// the message.
				progress = UIUtil.createProgressDialog(this.activity);
				handler = new MessageHandler(progress, activity);
				UIUtil.showMessage(handler, "有照片未上传，请重新上传！");
				return;
			}else {
				Intent intent = new Intent(this.activity,RegisterSummaryActivity.class);
				activity.startActivity(intent);
				activity.finish();
			}
			
			//TODO:结算信息也要判断是否完成
		} catch (Exception e) {
			// Any exception from loading or reading the record shows the same missing-photo
			// message. A null record makes getCert1 throw and also ends up here.
			progress = UIUtil.createProgressDialog(this.activity);
			handler = new MessageHandler(progress, activity);
			UIUtil.showMessage(handler, "有照片未上传，请重新上传！");
		}
	}

}
