/*
 * Drives the password recovery screen and its SMS verification step. Clicking the fetch button
 * makes a random four-digit code, checks that the phone number has 11 characters, disables the
 * button and starts this same object as a background thread. run() sends the phone number and code
 * to the server through PospCommImpl. It then starts a second thread that counts down 60 seconds
 * on the button before re-enabling it. The stored code and phone number are exposed through
 * getters, and PwdRebackAction on the submit button receives this activity.
 */
package com.miradex.mpos.activity.system;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.action.common.InputFocusAction;
import com.miradex.mpos.action.main.PwdRebackAction;
import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.comm.posp.PospComm;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.handler.common.MobileHandler;
import com.miradex.mpos.util.GPSUtil;
import com.miradex.mpos.util.UIUtil;

import java.security.SecureRandom;
import java.util.Properties;

public class FindPwdActivity extends Activity implements View.OnClickListener,Runnable {
	
	/**
	 * Set on each fetch click and read by the background thread and the getter. It stays null
	 * until the first click.
	 */
	private String mobileno;
	/**
	 * Regenerated on every click, even when the phone number is then rejected, so getMsgCode
	 * returns the most recent value.
	 */
	private String msgCode;
	private Button fetchMsgBtn;
	/**
	 * Replaced with a new MobileHandler on each click. UI updates from both worker threads go
	 * through it.
	 */
	private MobileHandler handler = null;
	private EditText user;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		((TextView) findViewById(R.id.title_text)).setText("找回密码");
		user = (EditText) findViewById(R.id.find_mobile);
		user.setOnFocusChangeListener(new InputFocusAction(user, "请输入手机号码", InputType.TYPE_CLASS_PHONE, 11));
		final EditText pwd2 = (EditText) findViewById(R.id.find_pwd1);
		pwd2.setOnFocusChangeListener(new InputFocusAction(pwd2, "请输入新密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 20));
		final EditText pwd3 = (EditText) findViewById(R.id.find_pwd2);
		pwd3.setOnFocusChangeListener(new InputFocusAction(pwd3, "请确认新密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 20));
		Button btn = (Button) findViewById(R.id.btn_find);
		btn.setOnClickListener(new PwdRebackAction(this));
		LinearLayout reback = (LinearLayout) findViewById(R.id.title_reback);
		reback.setOnClickListener(new RebackAction(this));
		
		final EditText msgCodeObj = (EditText)findViewById(R.id.find_msgcode);
		// The argument 4 matches the four digits produced in onClick.
		msgCodeObj.setOnFocusChangeListener(new InputFocusAction(msgCodeObj, "短信验证码", InputType.TYPE_CLASS_NUMBER, 4));
		
		fetchMsgBtn = (Button)findViewById(R.id.find_msgfetch);
		fetchMsgBtn.setBackgroundColor(Color.parseColor("#0AB4F0"));
		fetchMsgBtn.setOnClickListener(this);
		
		// Starts an address lookup through the shared GPSUtil instance when the screen opens.
		GPSUtil gps = GPSUtil.getInstance();
		gps.fetchAddress(this);
	}
	
	public String getMsgCode(){
		return msgCode;
	}
	public String getMobileno(){
		return mobileno;
	}
	@Override
	public void onClick(View v) {
		// nextInt(9000) yields 0 to 8999, so adding 1000 gives 1000 to 9999, which is always four
		// digits. For example, 0 becomes 1000 and 8999 becomes 9999.
		int m = new SecureRandom().nextInt(9000)+1000;
		msgCode = Integer.toString(m);
		ProgressDialog progress = UIUtil.createProgressDialog(this,"正在发送短信验证码...");
		handler = new MobileHandler(progress,this);
		handler.setTextBtn(fetchMsgBtn);
		mobileno = user.getText().toString();
		// Only the length is checked, so any 11 characters pass. A 10-digit entry gets a message,
		// no thread is started and the button stays enabled.
		if(mobileno.length()!=11){
			UIUtil.stopProgressDialog(handler);
			UIUtil.showMessage(handler, "请输入有效的手机号码");
		}else{
			// Disabling the button before the thread starts keeps repeated taps from launching
			// parallel sends while the request is in flight.
			MobileHandler.setBtnDisable(handler,fetchMsgBtn);
			new Thread(this).start();
		}
	}
	@Override
	public void run() {
		try{
			PospComm conn = new PospCommImpl(handler);
			Properties params = new Properties();
			params.put("msgType", "4002");
			params.put("mobile", mobileno);
			params.put("arg1", msgCode);
			Properties result =  conn.receiveBySend("message", params, true);
			String respCode = result.getProperty("respCode");
			String message = result.getProperty("message");
			LogUtil.info("respCode=["+respCode+"]");
			LogUtil.info("message=["+message+"]");
			// Any response code other than "00" is turned into an exception. The catch block then
			// re-enables the button and shows the server's message text.
			if(!respCode.equals("00")){
				throw new Exception(message);
			}
			new Thread(){
				@Override
				public void run() {
					// Runs 60 one-second steps, labelling the button from 59 down to 0 seconds
					// remaining, then re-enables it. After the first second the button reads 59.
					for(int x=0; x<60; x++){
						try {
							Thread.sleep(1000);
							MobileHandler.setBtnText(handler,(59-x)+"秒后重新发送");
						} catch (Exception e) {
							LogUtil.error("",e);
						}
					}
					MobileHandler.setBtnEnable(handler,fetchMsgBtn);
					MobileHandler.setBtnText(handler,"重新获取验证码");
				}
			}.start();
			// The progress dialog closes as soon as the send succeeds, while the countdown keeps
			// running in its own thread.
			UIUtil.stopProgressDialog(handler);
		}catch(Exception e){
			// On failure the button is re-enabled immediately, so the user can retry without
			// waiting for a countdown.
			MobileHandler.setBtnEnable(handler,fetchMsgBtn);
			LogUtil.error("短信验证码发送出现异常,原因: ",e);
			UIUtil.stopProgressDialog(handler);
			UIUtil.showMessage(handler,"短信验证码发送出现异常,原因: "+e.getMessage());
		}
	}
	
}
