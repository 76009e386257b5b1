/*
 * Submits a merchant registration built from the last merchant record saved by MerchDao. onClick
 * loads that record, creates a progress dialog with a TermBindHandler stored in the handler field,
 * and runs merchRegister on a new thread. merchRegister checks the record's fields and the GPS
 * area code in a fixed order and reports the first one that is null. Only when all are present
 * does it send an "open" request through PospCommImpl and open RegisterSuccessActivity on respCode
 * "00". Any other code becomes an exception carrying the server's message, which the thread's
 * catch logs, closes the dialog for, and shows to the user.
 */
package com.miradex.mpos.action.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.miradex.mpos.activity.register.RegisterSuccessActivity;
import com.miradex.mpos.bean.MerchBean;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.MerchDao;
import com.miradex.mpos.handler.main.TermBindHandler;
import com.miradex.mpos.util.GPSUtil;
import com.miradex.mpos.util.UIUtil;

import java.util.Properties;

public class UserRegisterAction implements View.OnClickListener {

	private Activity activity;
	
	private ProgressDialog progress;
	private Handler handler;
	
	/**
	 * Replaced with a new MerchDao on every click, so each registration reads the stored record
	 * afresh.
	 */
	private MerchDao merchDao;
	
	public UserRegisterAction(Activity activity) {
		this.activity = activity;
	}
	
	private void merchRegister(MerchBean merchBean) throws Exception {
		GPSUtil gps = GPSUtil.getInstance();
		
		// Checks stop at the first null field and show its name; a blank string still passes. When
		// a check fails, nothing is sent and the progress dialog is closed below.
		if(merchBean.getMobile() == null) {
			UIUtil.showMessage(handler, "Mobile:" + merchBean.getMobile());
		}else if(merchBean.getTrueName() == null) {
			UIUtil.showMessage(handler, ";TrueName:" + merchBean.getTrueName());
		}else if(merchBean.getMerchName() == null) {
			UIUtil.showMessage(handler, ";MerchName:" + merchBean.getMerchName());
		}else if(merchBean.getIdentityCard() == null) {
			UIUtil.showMessage(handler, ";IdentityCard:" + merchBean.getIdentityCard());
		}else if(merchBean.getBizType() == null) {
			UIUtil.showMessage(handler, ";BizType:" + merchBean.getBizType());
		}else if(merchBean.getAccountno() == null) {
			UIUtil.showMessage(handler, ";Accountno:" + merchBean.getAccountno());
		}else if(merchBean.getAccountName() == null) {
			UIUtil.showMessage(handler, ";AccountName:" + merchBean.getAccountName());
		}else if(merchBean.getBankName() == null) {
			UIUtil.showMessage(handler, ";BankName:" + merchBean.getBankName());
		}else if(gps.getAdCode() == null) {
			// The area code is read from the GPSUtil singleton rather than from the merchant
			// record, so the message also asks the user to turn on location access.
			UIUtil.showMessage(handler, ";AdCode:" + gps.getAdCode() + ";请开启GPS,并启用获取地理位置权限！");
		}else if(merchBean.getAddress() == null) {
			UIUtil.showMessage(handler, ";Address:" + merchBean.getAddress());
		}else if(merchBean.getProtocol() == null) {
			UIUtil.showMessage(handler, ";Protocol:" + merchBean.getProtocol());
		}else if(merchBean.getCert3() == null) {
			UIUtil.showMessage(handler, ";Cert3:" + merchBean.getCert3());
		}else if(merchBean.getCert2() == null) {
			UIUtil.showMessage(handler, ";Cert2:" + merchBean.getCert2());
		}else if(merchBean.getCert1() == null) {
			UIUtil.showMessage(handler, ";Cert1:" + merchBean.getCert1());
		}else if(merchBean.getBank2() == null) {
			UIUtil.showMessage(handler, ";Bank2:" + merchBean.getBank2());
		}else if(merchBean.getBank1() == null) {
			UIUtil.showMessage(handler, ";Bank1:" + merchBean.getBank1());
		}else {
			// Keys are the request field names; bean values are copied unchanged, with the mobile
			// number sent as the user name.
			Properties prop = new Properties();
			prop.put("userName", merchBean.getMobile());
			prop.put("trueName", merchBean.getTrueName());
			prop.put("merchName", merchBean.getMerchName());
			prop.put("idcard", merchBean.getIdentityCard());
			prop.put("bizType", merchBean.getBizType());
			prop.put("accountno", merchBean.getAccountno());
			prop.put("accountName", merchBean.getAccountName());
			prop.put("bankName", merchBean.getBankName());
			prop.put("areaCode", gps.getAdCode());
			prop.put("merchAddress", merchBean.getAddress());
			prop.put("signPath", merchBean.getProtocol());
			prop.put("cert1Path", merchBean.getCert3());
			prop.put("cert2Path", merchBean.getCert1());
			prop.put("cert3Path", merchBean.getCert2());
			prop.put("bank1Path", merchBean.getBank1());
			prop.put("bank2Path", merchBean.getBank2());
			
			PospCommImpl pci = new PospCommImpl(handler, "open");
			Properties ret = pci.receiveBySend(prop, true);			
			
			// A missing respCode also fails this test, so any reply other than "00" is raised as
			// an error with the server's message.
			if(!"00".equals(ret.getProperty("respCode"))) {
				throw new Exception(ret.getProperty("message"));
			}
			
			UIUtil.stopProgressDialog(handler);
			
			Intent intent = new Intent(activity, RegisterSuccessActivity.class);
			activity.startActivity(intent);
		}
		UIUtil.stopProgressDialog(handler);
	}
	
	@Override
	public void onClick(View v) {
		// The registration request runs on a worker thread, so the network call does not block the UI.
		try {
			merchDao = new MerchDao(activity);
			// If this returns null, the first getter call in merchRegister throws
			// NullPointerException on the worker thread, and that thread's catch reports it.
			final MerchBean merchBean = merchDao.getLastMerch();
			progress = UIUtil.createProgressDialog(activity, "用户注册中,请稍候...");
			// The handler must be assigned before the thread starts, because merchRegister and the
			// catch blocks read this field for every dialog and message update.
			handler = new TermBindHandler(progress, activity);
			new Thread() {
				@Override
				public void run() {
					try {
						merchRegister(merchBean);
					} catch (Exception e) {
						LogUtil.error("用户注册失败", e);
						UIUtil.stopProgressDialog(handler);
						// The message adds the cause's class, or the text "null" when the
						// exception has no cause.
						UIUtil.showMessage(handler, "用户注册失败," + e.getMessage() + ";"
								+ (e.getCause() != null ? e.getCause().getClass() : null));
					}
				}
			}.start();
		} catch (Exception e) {
			// Catches failures on the UI thread before the worker starts, such as loading the
			// record or creating the dialog; errors inside the thread never reach this block.
			LogUtil.error("用户注册失败", e);
			UIUtil.stopProgressDialog(handler);
			UIUtil.showMessage(handler, "用户注册失败," + e.getMessage() + ";"
					+ (e.getCause() != null ? e.getCause().getClass() : null));
		}		
	}
}
