/*
 * Collects a cardholder's name, ID number and mobile number for the card number received by
 * intent. It checks them locally, then sends them with the last user's login name to the server's
 * cardValid service on a worker thread. The worker posts the reply, or the string "error", to a
 * Handler created on the UI thread, and that Handler chooses the next screen. A respCode of 00
 * shows a success dialog and then starts AmountActivity for a new consumption. Any other parsed
 * code goes to CardInfoValidActivity. A reply that cannot be read offers a retry or photo
 * verification, and only photo verification once queryNo reaches 3.
 */
package com.miradex.mpos.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miradex.mpos.action.common.InputFocusAction;
import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.bean.UserBean;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.posp.util.PropertiesUtil;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.UserDao;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.util.Tools;
import com.miradex.mpos.util.UIUtil;
import com.miradex.mpos.util.Util;

import java.security.SecureRandom;
import java.util.Properties;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卡交易认证页面
 */
public class CardValidActivity extends Activity{
	/**
	 * Points to this instance, for use inside anonymous listeners and the Handler, where `this`
	 * would mean the inner object.
	 */
	private Activity		activity		=	this;
	/**
	 * Validation messages are shown through UIUtil.showMessage on this handler, and the same
	 * handler is given to PospCommImpl for the request.
	 */
	private MessageHandler	messageHandler;
	private String			param;
	private TextView		tv_cardno;
	private EditText		et_name,et_id,et_phone;
	private Properties		request;
	private String			bizType;	//	交易类型
	private String 			amount;		//	交易金额
	private String 			traceno;	//	交易序号
	private String 			payType;
	private String			cardno;		//  卡号
	private String			name,id,phone;		//	持卡人信息
	private String			verifyCode;	//	验证码
	private UserBean user;
	private UserDao userDao;
	/**
	 * Counts requests that returned a reply. The worker thread increments it only after the reply
	 * is converted, so network errors do not count. Once it reaches 3, the failure dialog offers
	 * only photo verification.
	 */
	private int		queryNo =	0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);  
		setContentView(R.layout.activity_card_valid);
		
		this.messageHandler	=	new	MessageHandler(this);
		
		
		// All five extras are read once here, and each onward CardInfoValidActivity intent carries
		// bizType, amount, payType, cardno and traceno.
		cardno = getIntent().getStringExtra("cardno");
		traceno = getIntent().getStringExtra("traceno");
		payType = getIntent().getStringExtra("payType");
		bizType = getIntent().getStringExtra("bizType");
		amount = getIntent().getStringExtra("amount");
		LogUtil.info("bizType:"+bizType);
		LogUtil.info("amount:"+amount);
		LogUtil.info("cardno:"+Util.decodeAccountno(cardno));
		LogUtil.info("payType:"+payType);
		LogUtil.info("customTraceno:"+traceno);
		// If the user lookup throws, user stays null. The request thread then fails on
		// user.getLoginName(), and its catch turns that into the "error" result.
		try {
			userDao = new UserDao(activity);
			user = userDao.getLastUser();
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();
		
	}
	
	/**
	 * 页面初始化
	 */
	private void	initView()	{
		((TextView)this.findViewById(R.id.title_text)).setText("卡片认证");
		LinearLayout	reback	=	(LinearLayout)this.findViewById(R.id.title_reback);
		reback.setOnClickListener(new RebackAction(this));		
		
		tv_cardno	=	(TextView)this.findViewById(R.id.valid_cardno);
		
		et_name		=	(EditText)this.findViewById(R.id.valid_name);
		et_name.setOnFocusChangeListener(new InputFocusAction(et_name, "请输入持卡人真实姓名",InputType.TYPE_CLASS_TEXT,5));
		
		et_id		=	(EditText)this.findViewById(R.id.valid_id);
		et_id.setOnFocusChangeListener(new InputFocusAction(et_id, "请输入持卡人身份证号",InputType.TYPE_CLASS_TEXT,18));
		
		et_phone	=	(EditText)this.findViewById(R.id.valid_phone);
		et_phone.setOnFocusChangeListener(new InputFocusAction(et_phone, "请输入持卡人手机号码",InputType.TYPE_CLASS_PHONE,11));
		
		// Shows cardno exactly as it came in the intent.
		tv_cardno.setText(cardno);
		
		// 提交按钮添加事件
		Button	btn_sub	=	(Button)this.findViewById(R.id.valid_sub);
		btn_sub.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LogUtil.info("点击事件");
				// Fields are trimmed, then checked in the order name, ID, phone. The first failing
				// check shows its message and returns before any code or request is created.
				name = et_name.getText().toString().trim();
				id = et_id.getText().toString().trim();
				phone = et_phone.getText().toString().trim();
				LogUtil.info(Util.decodeAccountno(cardno)+";******;******;******");
				if(!Tools.checkName(name))	{
					UIUtil.showMessage(messageHandler,"请输入中文姓名");
					return;
				}
				if(!Tools.checkIdCard(id))	{
					UIUtil.showMessage(messageHandler,"请输入合法身份证");
					return;
				}
				if(!Tools.checkMobile(phone))	{
					UIUtil.showMessage(messageHandler,"手机号格式不正确");
					return;
				}
				
				// Builds verifyCode from six SecureRandom digits, each 0 to 9, appended as text,
				// so leading zeros survive, e.g. "048213".
				StringBuffer sb = new StringBuffer();
				Random rd = new SecureRandom();
				for(int i=0;i<6;i++) {
					sb.append(String.valueOf(rd.nextInt(10)));
				}
				verifyCode = sb.toString();
				
				// Created here on the UI thread, so handleMessage runs there and may show dialogs
				// and start activities. The worker thread below only posts a Message whose "data"
				// string is either the converted reply or "error".
				final Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
			            Bundle data = msg.getData();
			            String result = data.getString("data");
			            // "error" means the request threw. Only a toast is shown, queryNo is
			            // unchanged, and the holder can tap submit again.
			            if("error".equals(result)) {
			            	Toast.makeText(activity, "网络连接错误!", Toast.LENGTH_LONG).show();
			            	return;
			            }
			            try {
			            	JSONObject obj = new JSONObject(result);
			            	// Both getString calls throw JSONException when their key is absent,
			            	// which sends control to the catch branch below instead of the success
			            	// or other-code paths.
			            	String status = obj.getString("respCode");
			            	obj.getString("message");
			            	if("00".equals(status)) {
			            		final AlertDialog dialog = new AlertDialog.Builder(activity).create();
		        	        	dialog.show();
		        	        	Window win = dialog.getWindow();
		        	        	win.setContentView(R.layout.dialog_singlebutton);
		        	        	((TextView) win.findViewById(R.id.dialog_title)).setText("温馨提醒");
		        	        	((TextView) win.findViewById(R.id.dialog_context))
		        	            .setText("银行卡验证成功，请重新刷卡.                               ");
		        	        	Button okBtn = (Button) win.findViewById(R.id.dialog_btn_ok);
		        	            okBtn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// OK starts AmountActivity with transType "consum" and
										// finishes this screen, matching the dialog's request to
										// swipe the card again.
										Intent intent1 = new Intent(activity, AmountActivity.class);
							    	 	intent1.putExtra("transType","consum");
							        	activity.startActivity(intent1);
							        	activity.finish();
									}
			        	            
			        	            
			        	        });
			            	}else {
			            		
			            		// A parsed reply with any other respCode forwards to
			            		// CardInfoValidActivity, with a newly generated traceno replacing
			            		// the received one.
			            		Intent intent = new Intent(CardValidActivity.this,CardInfoValidActivity.class);
				        		traceno = Tools.generateTraceno();
				        		intent.putExtra("bizType",bizType);
				        		intent.putExtra("amount",amount);
				        		intent.putExtra("payType",payType);
				        		intent.putExtra("cardno", cardno);
				        		intent.putExtra("traceno", traceno);
				        		startActivity(intent);
				        		finish();
			            	}
			            }catch (Exception e) {
			            	// Reached when the reply cannot be parsed or lacks respCode or
			            	// message. With queryNo at 3 or more, e.g. on the third unreadable
			            	// reply, the only button leads to photo verification with the original
			            	// traceno.
			            	if(queryNo >= 3) {
				            	final AlertDialog dialog = new AlertDialog.Builder(activity).create();
			        	        dialog.show();
			        	        Window win = dialog.getWindow();
			        	        win.setContentView(R.layout.dialog_singlebutton);
			        	        ((TextView) win.findViewById(R.id.dialog_title)).setText("验证次数超过限制！");
			        	        ((TextView) win.findViewById(R.id.dialog_context)).setText("请进行持卡人照片信息验证！");
			            		Button okBtn = (Button) win.findViewById(R.id.dialog_btn_ok);
			            		okBtn.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										Intent intent = new Intent(CardValidActivity.this,CardInfoValidActivity.class);
						        		intent.putExtra("bizType",bizType);
						        		intent.putExtra("amount",amount);
						        		intent.putExtra("payType",payType);
						        		intent.putExtra("cardno", cardno);
						        		intent.putExtra("traceno", traceno);
						        		startActivity(intent);
						        		activity.finish();
									}
			            	    });
		            		} else {
		            			final AlertDialog dialog = new AlertDialog.Builder(activity).create();
			        	        dialog.show();
			        	        Window win = dialog.getWindow();
			        	        win.setContentView(R.layout.dialog_confirm);
			        	        TextView title = (TextView) win.findViewById(R.id.dialog_title);
			        	        String message = null;
			        	        // Reads the server message again for the dialog text. If that also
			        	        // fails, message stays null and the text shows "null".
			        	        try {
									message = new JSONObject(result).getString("message");
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
			        	        title.setText("验证失败");
			        	        TextView context=(TextView) win.findViewById(R.id.dialog_context);
			        	        context.setText("验证失败，原因:"+message+",是否重新验证?");
			        	        
			        	        Button okBtn =(Button)win.findViewById(R.id.dialog_btn_ok);
			        	        okBtn.setText("重新验证");
			        	        // "重新验证" only dismisses the dialog, so the holder can edit the
			        	        // fields and submit again, which raises queryNo on the next reply.
			        	        okBtn.setOnClickListener(new View.OnClickListener() {
			        	        	@Override
			        	        	public void onClick(View v) {
			        	        		dialog.dismiss();
			        	        	}
			        	        });

			        	        Button cancelBtn =(Button)win.findViewById(R.id.dialog_btn_cancel);
			        	        cancelBtn.setText("拍照认证");
			        	        // "拍照认证" leaves for CardInfoValidActivity with the current extras
			        	        // and finishes this screen.
			        	        cancelBtn.setOnClickListener(new View.OnClickListener() {
			        	          @Override
			        	          public void onClick(View v) {
			        	        	dialog.dismiss();  
			        	        	Intent intent = new Intent(CardValidActivity.this,CardInfoValidActivity.class);
					        		intent.putExtra("bizType",bizType);
					        		intent.putExtra("amount",amount);
					        		intent.putExtra("payType",payType);
					        		intent.putExtra("cardno", cardno);
					        		intent.putExtra("traceno", traceno);
					        		startActivity(intent);
					        		activity.finish();
			        	          }
				        	      
				        	   });
		            		}
			            }
					}
				};
				// The network call runs off the UI thread, and each run ends in exactly one
				// sendMessage to the handler, whether it succeeds or fails.
				new Thread() {
					@Override
					public void run() {
						Message msg = new Message();
			            Bundle data = new Bundle();
			            try {
			            	// A fresh Properties is built for each request. The log line shows the
			            	// login name and the decodeAccountno form of the card, with the holder
			            	// details replaced by asterisks.
			            	Properties request	=	new	Properties();
							request.put("userName", user.getLoginName());
							request.put("idcard", id);
							request.put("trueName", name);
							request.put("cardno", cardno);
							request.put("mobile", phone);
							LogUtil.info("{userName=" + user.getLoginName() + ", idcard=******, trueName=******, cardno=" + Util.decodeAccountno(cardno) + ", mobile=******}");
			            	
					    	// PospCommImpl is created with the name "cardValid" and the activity's
					    	// messageHandler. receiveBySend sends the request and returns the
					    	// reply as Properties.
					    	PospCommImpl	trans	=	new	PospCommImpl(messageHandler,"cardValid");
							Properties	respProp =	trans.receiveBySend(request, true);
							System.out.println(respProp.toString());
							
							// The reply is converted with prop2map and passed on as a string,
							// which handleMessage parses with JSONObject. Anything that does not
							// parse falls into its catch branch.
							data.putString("data", PropertiesUtil.prop2map(respProp).toString());
							queryNo++;
			            } catch (Exception e) {
			            	e.printStackTrace();
			            	data.putString("data", "error");
			            }			  
			            msg.setData(data); 			            
			            handler.sendMessage(msg);
					}
				}.start();
			}
		});
		
	}

}
