/*
 * Validates a settlement card number when its input field loses focus, then shows which bank
 * issued it. When focus leaves the field with real input, onFocusChange opens a progress dialog,
 * makes a MessageHandler and starts run() on a new thread. run() sends the number to the server
 * through PospCommImpl, reads bankCode and bankName from the JSON result and posts the screen
 * updates back through the handler. The text, handler and bankTypeComp fields are set in
 * onFocusChange before the thread starts, and run() relies on them.
 */
package com.miradex.mpos.action.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.miradex.mpos.action.common.InputFocusAction;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.comm.posp.PospComm;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.util.StrUtil;
import com.miradex.mpos.util.UIUtil;

import java.util.Properties;

public class AccountValidAction extends InputFocusAction implements Runnable {
	
	private Activity activity;
	private TextView text;
	private Handler handler;
	private TextView bankTypeComp;
	
	public AccountValidAction(Activity obj, EditText text, String tip, int inputType) {
		super(text,tip,inputType,19);
		this.activity = obj;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		super.onFocusChange(v, hasFocus);
		// The focused view replaces the field, so later reads in run() use whichever EditText last
		// lost focus.
		text = (EditText)v;
		bankTypeComp = (TextView)activity.findViewById(R.id.bank_type_code);
		
		if (!text.hasFocus()) {//失去焦点后进行验证
			String cardno = text.getText().toString();
			// Text that begins with the prompt prefix counts as no input, so the prompt itself is
			// never sent for validation.
			if (StrUtil.isEmpty(cardno) || cardno.startsWith("请输入")) {
				return;
			}
			ProgressDialog progress = UIUtil.createProgressDialog(activity,"正在验证结算卡号,请稍候...");
			// A new handler is made for each validation, and run() posts through whichever one was
			// set last.
			handler = new MessageHandler(progress,activity);
			//发起连接线程
			new Thread(this).start();
		}
	}
	
	/**
	 * The name label is always set, even to null. A null or empty code clears the image. Otherwise
	 * every prefix below is tested in turn; since they are distinct four-character prefixes, at
	 * most one matches. A code with no listed prefix leaves the previous image in place.
	 */
	private void setBankIcon(String bankno,String bankName) {
		TextView bankTypeName = (TextView)activity.findViewById(R.id.bank_type_name);
		bankTypeName.setText(bankName);
		ImageView bankTypeImg = (ImageView)activity.findViewById(R.id.bank_type_img);
		if (StrUtil.isEmpty(bankno)) {
			bankTypeImg.setBackground(null);
		} else {
			if (bankno.startsWith("0001")) {
				//中国银联
				bankTypeImg.setBackgroundResource(R.drawable.bank_type_001);
			} 
			if (bankno.startsWith("0102")) {//工商银行
				bankTypeImg.setBackgroundResource(R.drawable.bank_type_102);
			}
			if (bankno.startsWith("0103")) {//农行
				bankTypeImg.setBackgroundResource(R.drawable.bank_type_103);
			}
			if (bankno.startsWith("0104")) {//中行
				bankTypeImg.setBackgroundResource(R.drawable.bank_type_104);
			}
			if (bankno.startsWith("0105")) {//建行
				bankTypeImg.setBackgroundResource(R.drawable.bank_type_105);
			}
			if (bankno.startsWith("0301")) {
				//交通银行
				bankTypeImg.setBackgroundResource(R.drawable.bank_type_301);
			}
			if (bankno.startsWith("0302")) {
				//中信银行
				bankTypeImg.setBackgroundResource(R.drawable.bank_type_302);
			}
			if (bankno.startsWith("0303")) {
				//中国光大银行
				bankTypeImg.setBackgroundResource(R.drawable.bank_type_303);
			}
			if (bankno.startsWith("0304")) {
				//华夏银行
				bankTypeImg.setBackgroundResource(R.drawable.bank_type_304);  
			}
			if (bankno.startsWith("0305")) {
				//中国民生银行
				bankTypeImg.setBackgroundResource(R.drawable.bank_type_305);
			}
			if (bankno.startsWith("0306")) {
				// 广发银行
				bankTypeImg.setBackgroundResource(R.drawable.bank_type_306);
			}
			if (bankno.startsWith("0307")) {
				// 平安银行 
				bankTypeImg.setBackgroundResource(R.drawable.bank_type_307);
			}
			if (bankno.startsWith("0308")) {
				// 招商银行
				bankTypeImg.setBackgroundResource(R.drawable.bank_type_308);
			}
			if (bankno.startsWith("0309")) {
				// 兴业银行
				bankTypeImg.setBackgroundResource(R.drawable.bank_type_309);
			}
			if (bankno.startsWith("0310")) {
				// 上海浦东发展银行
				bankTypeImg.setBackgroundResource(R.drawable.bank_type_310);
			}
			if (bankno.startsWith("0402")) {
				bankTypeImg.setBackgroundResource(R.drawable.bank_type_402);
			}
			if (bankno.startsWith("0403")) {
				// 中国邮储蓄银行
				bankTypeImg.setBackgroundResource(R.drawable.bank_type_403);
			}
		}
	}
	
	@Override
	public void run() {
		// This runs on the background thread and reads the field that onFocusChange stored.
		String cardno = text.getText().toString();
		
		Properties reqParam = new Properties();
		reqParam.put("queryType", "3022");
		reqParam.put("arg1", cardno);
		
		try {
			PospComm conn = new PospCommImpl(handler);
			//代表执行发送/接收
			Properties resp = conn.receiveBySend("param", reqParam, true);
			
			String respCode = resp.getProperty("respCode");
			String message = resp.getProperty("message");
			
			// The dialog is stopped before the response code is checked, so it closes on both
			// outcomes; the catch block stops it again.
			UIUtil.stopProgressDialog(handler);
			if (!"00".equals(respCode)) {
				// On a rejected number the bank name and icon are cleared first. This leaves the
				// name label empty, and the settlement form then refuses to submit.
				handler.post(new Runnable() {
					@Override
					public void run() {
						setBankIcon(null,null);
					}
				});
				// Throwing hands the server's message to the catch block, which shows it after the
				// failure prefix.
				throw new Exception(message);
			}
			String result = resp.getProperty("result");
			
			if (StrUtil.isEmpty(result)) {
				throw new Exception("卡号有误");
			}
			
			JSONObject obj = JSONObject.parseObject(result);
			final String bankno = obj.getString("bankCode");
			final String bankName = obj.getString("bankName");
			// Drops the first character and keeps the next three, so a code such as "0105..."
			// gives "105". A bankCode shorter than four characters throws here, and the catch
			// block reports it.
			final String bankType = bankno.substring(1,4);
			
			//界面在UI线程中更新
			handler.post(new Runnable() {
				@Override
				public void run() {
					bankTypeComp.setText(bankType);
					//TODO:保存发卡行网点代码
					setBankIcon(bankno,bankName);	
				}
			});
		} catch (Exception e) {
			LogUtil.error("结算卡号验证失败",e);
			UIUtil.stopProgressDialog(handler);
			UIUtil.showMessage(handler, "结算卡号验证失败,"+e.getMessage());
		}
	}
	
}
