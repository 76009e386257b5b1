/*
 * Collects a new merchant's basic details, checks them and stores them locally. onClick shows a
 * progress dialog and runs run() on a new thread. run() checks the fields in order: mobile, SMS
 * code, real name, merchant name, address and ID number. The first failure shows a message and
 * returns. Two server lookups reject a merchant name or ID number that is already registered.
 * After that, the local merchant record is replaced with the new data, the business type is set
 * and RegisterSettleActivity opens. The activity must be a RegisterBasicActivity, since the stored
 * SMS code and mobile number are read from it.
 */
package com.miradex.mpos.action.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.miradex.mpos.activity.R;
import com.miradex.mpos.activity.register.RegisterBasicActivity;
import com.miradex.mpos.activity.register.RegisterSettleActivity;
import com.miradex.mpos.bean.MerchBean;
import com.miradex.mpos.comm.posp.PospComm;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.MerchDao;
import com.miradex.mpos.dao.impl.UserDao;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.util.StrUtil;
import com.miradex.mpos.util.UIUtil;
import com.miradex.mpos.util.Util;

import java.util.Properties;

/**
 * 采集商户基本信息
 *
 */
public class InitRegisterRateAction implements View.OnClickListener,Runnable {
	
	private UserDao userDao;
	private MerchDao merchDao;
	private Activity activity;
	private String protocol;
	private Handler handler;
	private ProgressDialog progress;
	
	public InitRegisterRateAction(Activity obj,String protocol) {
		this.activity = obj;
		this.protocol = protocol;
	}

	@Override
	public void onClick(View v) {
		progress = UIUtil.createProgressDialog(activity);
		handler = new MessageHandler(progress, activity);
		Thread t = new Thread(this);
		t.start();
	}
	
	@Override
	public void run() {
		try {
			//首次加载注册页面,需要进行收集信息
			EditText userComp = (EditText)activity.findViewById(R.id.register_mobile);
			String userName = userComp.getText().toString();
			
			if (Util.isEmpty(userName) || userName.startsWith("请输入")) {
				UIUtil.showMessage(handler, "请输入手机号码");
				return;
			}
			// Only the length is checked; the characters are not checked to be digits.
			if (userName.length() != 11) {
				UIUtil.showMessage(handler, "请输入正确的手机号码");
				return;
			}
			
			EditText msgCodeObj = (EditText)activity.findViewById(R.id.register_valid_code);
			String code = msgCodeObj.getText().toString();
			// If the activity is not a RegisterBasicActivity, this cast throws and the catch block
			// reports the registration as failed.
			String sysCode = ((RegisterBasicActivity)activity).getMsgCode();
			if (StrUtil.isEmpty(code) || code.endsWith("验证码")) {
				UIUtil.showMessage(handler, "请输入短信验证码");
				return;
			}
			// The code and the mobile number must both match what the activity recorded. Changing
			// the number after requesting a code is rejected even if the code is correct.
			if (!code.equals(sysCode) || !userName.equals(((RegisterBasicActivity)activity).getMobileno())) {
				UIUtil.showMessage(handler, "短信验证码有误");
				return;
			}
			
			EditText trueNameComp = (EditText)activity.findViewById(R.id.register_true_name);
			String trueName = trueNameComp.getText().toString();
			if (Util.isEmpty(trueName) || trueName.startsWith("请输入")) {
				UIUtil.showMessage(handler, "请输入真实姓名");
				return;
			}
			
			EditText merchNameComp = (EditText)activity.findViewById(R.id.register_merch_name);
			String merchName = merchNameComp.getText().toString();
			if (Util.isEmpty(merchName) || merchName.startsWith("请输入")) {
				UIUtil.showMessage(handler, "请输入商户名称");
				return;
			}
			// One connection serves both duplicate lookups below.
			PospComm conn = new PospCommImpl(handler);
			// Only this exact literal name skips the remote duplicate lookup; any other name is
			// checked.
			if (!"测试商户".equals(merchName)) {
				if (existUserName(conn,merchName)) {
					UIUtil.showMessage(handler, "商户名称已经存在");
					return;
				}
			}
			
			EditText addressComp = (EditText)activity.findViewById(R.id.register_address);
			String address = addressComp.getText().toString();
			if (Util.isEmpty(address) || address.startsWith("请输入")) {
				UIUtil.showMessage(handler, "请输入经营地址");
				return;
			}
			
			EditText certComp = (EditText)activity.findViewById(R.id.register_certno);
			String certno = certComp.getText().toString();
			if (Util.isEmpty(certno) || certno.startsWith("请输入")) {
				UIUtil.showMessage(handler, "请输入身份证号");
				return;
			}
			
			// Only the length is checked: an 18-character value passes with any content.
			if (certno.length() != 18) {
				UIUtil.showMessage(handler, "请输入有效的身份证号");
				return;
			}
			if (existCertno(conn,certno)) {
				UIUtil.showMessage(handler, "该身份证号码已经存在");
				return;
			}
			
			this.merchDao = new MerchDao(this.activity);
			merchDao.del();//清空已有记录
			
			MerchBean bean = new MerchBean();
			bean.setProtocol(this.protocol);
			bean.setMobile(userName);
			bean.setTrueName(trueName);
			bean.setMerchName(merchName);
			bean.setIdentityCard(certno);
			// Every new record gets the same fixed branch number.
			bean.setBranchno("8880110106");
			bean.setAddress(address);
			merchDao.add(bean);
			
			merchDao = new MerchDao(this.activity);
			int bizType = 14;
			merchDao.setBizType(bizType);
			
			Intent intent = new Intent(activity,RegisterSettleActivity.class);
			activity.startActivity(intent);
			activity.finish();
		} catch (Exception e) {
			LogUtil.error("用户注册失败",e);
			UIUtil.stopProgressDialog(handler);
			UIUtil.showMessage(handler, "注册失败,"+e.getMessage());
		}
	}
	
	/**
	 * Returns true only when the response code is "00" and the result parses to a count above
	 * zero. Any other response code returns false, so a rejected lookup does not block
	 * registration. A missing or non-numeric result makes parseInt throw, and run() then reports
	 * the failure.
	 */
	private boolean existUserName(PospComm conn, String merchName) throws Exception {
		Properties xmlMessage = new Properties();
		//查询商户名称
		xmlMessage.put("queryType", "3202");
		xmlMessage.put("arg1", merchName);

		Properties resp = conn.receiveBySend("param",xmlMessage, true);
		String respCode = resp.getProperty("respCode");
		
		if ("00".equals(respCode)) {
			String result = resp.getProperty("result");
			int count = Integer.parseInt(result);
			if (count > 0) {
				return true;//表示查询到了记录
			}
		}
		return false;
	}
	
	/**
	 * Works like existUserName with a different query type. It returns true only when the code is
	 * "00" and the parsed count is positive.
	 */
	private boolean existCertno(PospComm conn, String certno) throws Exception {
		Properties xmlMessage = new Properties();
		//查询身份证号
		xmlMessage.put("queryType", "3203");
		xmlMessage.put("arg1", certno);

		Properties resp = conn.receiveBySend("param",xmlMessage, true);
		String respCode = resp.getProperty("respCode");
		
		if ("00".equals(respCode)) {
			String result = resp.getProperty("result");
			int count = Integer.parseInt(result);
			if (count > 0) {
				return true;//表示查询到了记录
			}
		}
		return false;
	}

}
