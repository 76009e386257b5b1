/*
 * Collects the registrant's basic details and runs the SMS verification step. A tap on the fetch
 * button makes a four-digit code and checks that the phone number has 11 characters. A worker
 * thread then asks the server whether the account exists and, if it does not, sends the code by
 * SMS. A countdown thread next relabels the button every second and re-enables it after 60
 * seconds. Worker threads reach the UI only through the MobileHandler created on each click, and
 * the next button hands the "protocol" intent extra to InitRegisterRateAction.
 */
package com.miradex.mpos.activity.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.action.common.InputFocusAction;
import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.action.register.InitRegisterRateAction;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.comm.posp.PospComm;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.handler.common.MobileHandler;
import com.miradex.mpos.util.GPSUtil;
import com.miradex.mpos.util.StrUtil;
import com.miradex.mpos.util.UIUtil;

import java.security.SecureRandom;
import java.util.Properties;

/**
 * 注册基本资料页面
 */
public class RegisterBasicActivity extends Activity implements View.OnClickListener,Runnable{

	/**
	 * 手机号码输入框
	 */
	private EditText user;
	
	/**
	 * 获取验证码按钮
	 */
	private Button fetchMsgBtn;
	
	/**
	 * 本地生成并通过短信发送的验证码
	 */
	private String msgCode;
	
	/**
	 * Read from the phone input on every click and used by the worker thread's two requests, so it
	 * holds the number of the most recent send attempt.
	 */
	private String mobileno;
	
	/**
	 * Replaced on each click and shared by the send worker and the countdown thread; button and
	 * dialog updates from those threads go through it.
	 */
	private MobileHandler handler = null;
	
	/**
	 * Each input gets an InputFocusAction with a hint text, an input type and a number that
	 * differs per field (11 for the phone, 4 for the code, 18 for the ID number).
	 */
	private void registerCompant(){
		
		TextView textView = (TextView)findViewById(R.id.title_text);
		textView.setText("基本资料");
		LinearLayout reback = (LinearLayout)findViewById(R.id.title_reback);
		// Unlike the other register screens, back names ProtocolDisplayActivity explicitly as its
		// target.
		reback.setOnClickListener(new RebackAction(this,ProtocolDisplayActivity.class));
		
		user = (EditText)findViewById(R.id.register_mobile);
		user.setOnFocusChangeListener(new InputFocusAction(user,"请输入手机号码",InputType.TYPE_CLASS_PHONE,11));
		
		EditText msgCodeObj = (EditText)findViewById(R.id.register_valid_code);
		msgCodeObj.setOnFocusChangeListener(new InputFocusAction(msgCodeObj,"请输入验证码",InputType.TYPE_CLASS_NUMBER,4));
		
		fetchMsgBtn = (Button)findViewById(R.id.register_msgfetch);
		fetchMsgBtn.setOnClickListener(this);
		
		EditText trueNameObj = (EditText)findViewById(R.id.register_true_name);
		trueNameObj.setOnFocusChangeListener(new InputFocusAction(trueNameObj,"请输入真实姓名",InputType.TYPE_CLASS_TEXT,5));
		
		EditText merchNameObj = (EditText)findViewById(R.id.register_merch_name);
		merchNameObj.setOnFocusChangeListener(new InputFocusAction(merchNameObj,"请输入商户名称",InputType.TYPE_CLASS_TEXT,20));
		
		GPSUtil gps = GPSUtil.getInstance();
		
		String address = gps.getAddress();
		// The GPS address becomes only the hint of the address field, not its text; with no
		// address the generic prompt is shown.
		if(StrUtil.isEmpty(address)){
			address = "请输入经营地址";
		}
		
		EditText addressObj = (EditText)findViewById(R.id.register_address);
		addressObj.setOnFocusChangeListener(new InputFocusAction(addressObj,address,InputType.TYPE_CLASS_TEXT,30));
		
		EditText certnoObj = (EditText)findViewById(R.id.register_certno);
		certnoObj.setOnFocusChangeListener(new InputFocusAction(certnoObj,"请输入身份证号",InputType.TYPE_CLASS_TEXT,18));


		// Passed unchanged to the next step, and it is null when the launching intent carries no
		// "protocol" extra.
		String protocol = this.getIntent().getStringExtra("protocol") ;

		Button btn = (Button)findViewById(R.id.register_next);
		btn.setOnClickListener(new InitRegisterRateAction(this,protocol));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_basic);
		this.registerCompant();
	}
    
	/**
	 * 发送短信
	 * <p>生成验证码,校验手机号码后在工作线程中发送
	 */
	@Override
	public void onClick(View v) {
		SecureRandom rand = new SecureRandom();
		// nextInt(9000) yields 0..8999, so the code is always 1000..9999 and four digits long: 0
		// gives "1000" and 8999 gives "9999". Each click replaces the previous code.
		int messageCode = 1000 + rand.nextInt(9000);
		msgCode = Integer.toString(messageCode);
		
		ProgressDialog progress = UIUtil.createProgressDialog(this,"正在发送短信验证码...");
		handler = new MobileHandler(progress,this);
		handler.setTextBtn(fetchMsgBtn);
		mobileno = user.getText().toString();
		// Only the length is checked, so a 10-digit entry stops here, but any 11 characters pass.
		// The dialog was created above, so this branch must stop it.
		if (mobileno.length() != 11){
			UIUtil.stopProgressDialog(handler);
			UIUtil.showMessage(handler, "请输入有效的手机号码");
		}else{
			// The button is disabled before the thread starts, so it cannot start a second send
			// while this one runs.
			MobileHandler.setBtnDisable(handler, fetchMsgBtn);
			new Thread(this).start();
		}
	}
	
	@Override
	public void run() {
		try {
			PospComm conn = new PospCommImpl(handler);
			// The existence query runs before the send, so no SMS goes out for a registered
			// number; that branch re-enables the button itself.
			boolean existFlag = this.existUserName(conn);
			if (existFlag) {
				MobileHandler.setBtnEnable(handler, fetchMsgBtn);
				UIUtil.stopProgressDialog(handler);
				UIUtil.showMessage(handler, "当前账号已存在!");
				return;
			}
			this.sendValidCode(conn);
			// Loops 60 times, one second each, showing 59 down to 0 (after the first second i=0
			// shows "59秒后重发短信"). The button is re-enabled only after the loop.
			new Thread(){
				@Override
				public void run() {
					for(int i = 0;i < 60;i ++){
						try {
							Thread.sleep(1000);
							MobileHandler.setBtnText(handler, (59 - i)+"秒后重发短信");
						} catch (Exception e) {
							LogUtil.error("", e);
						}
					}
					MobileHandler.setBtnEnable(handler, fetchMsgBtn);
					MobileHandler.setBtnText(handler, "重新获取验证码");
				}
			}.start();
			// The dialog is closed as soon as the SMS request succeeds; the countdown keeps
			// running on its own thread.
			UIUtil.stopProgressDialog(handler);
		} catch (Exception e) {
			MobileHandler.setBtnEnable(handler, fetchMsgBtn);
			LogUtil.error("短信验证码发送出现异常,原因: ", e);
			UIUtil.stopProgressDialog(handler);
			UIUtil.showMessage(handler, "短信验证码发送出现异常,原因: "+e.getMessage());
		}
	}

	
	/**
	 * Returns true only when respCode is "00" and "result" parses to a count above zero. Any other
	 * respCode returns false, and a missing or non-numeric result throws NumberFormatException
	 * into run's catch.
	 */
	private boolean existUserName(PospComm conn) throws Exception {
		boolean flag = true;
		Properties sendData = new Properties();
		sendData.put("queryType", "3201");
		sendData.put("arg1", this.mobileno);
		Properties recvData = conn.receiveBySend("param", sendData, true);
		String respCode = recvData.getProperty("respCode");
		if ("00".equals(respCode)){
			String result = recvData.getProperty("result");
			int count = Integer.parseInt(result);
			if (count > 0){
				return flag;
			}
		}
		return !flag;
	}

	private void sendValidCode(PospComm conn) throws Exception{
		Properties sendData = new Properties();
		sendData.put("msgType", "4001");
		sendData.put("mobile", this.mobileno);
		sendData.put("arg1", this.msgCode);
		Properties recvData = conn.receiveBySend("message", sendData, true);
		
		String respCode = recvData.getProperty("respCode");
		String message = recvData.getProperty("message");
		// A reply without respCode throws NullPointerException here. Like the explicit throw, that
		// ends in run's catch, which shows the message.
		if (!respCode.equals("00")){
			throw new Exception(message);
		}
	}

	/**
	 * Null until the first click; after that it always holds the code sent by the latest attempt.
	 */
	public String getMsgCode(){
		return msgCode ;
	}

	public String getMobileno(){
		return mobileno;
	}
}
