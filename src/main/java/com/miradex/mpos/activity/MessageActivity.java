/*
 * On opening, sends a "param" request with queryType 3301 and the last stored user's login name on
 * a background thread. On respCode 00 it parses the "result" JSON with fastjson and reads its
 * addTime field.
 */
package com.miradex.mpos.activity;

import android.app.Activity;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.miradex.mpos.bean.UserBean;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.dao.impl.UserDao;
import com.miradex.mpos.handler.common.MessageHandler;

import java.util.Properties;

public class MessageActivity extends Activity{
	private MessageHandler handler;
	private	UserDao	userDao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		userDao	=	new	UserDao(this);
		handler	=	new MessageHandler(this);
		
		// The query runs on a worker thread, so the network request does not block the UI thread.
		new Thread() {
			@Override
			public void run() {
				try {
					UserBean user = userDao.getLastUser();
					Properties	request	=	new	Properties();
					request.put("queryType","3301");
					request.put("userName",user.getLoginName());
			    	PospCommImpl	trans	=	new	PospCommImpl(handler,"param");
			    	Properties	respProp	=	trans.receiveBySend(request, true);
			    	// Any other code, a missing user or a parse error ends in the catch, which
			    	// only prints the stack trace.
			    	if("00".equals(respProp.getProperty("respCode"))) {
			    		JSONObject.parseObject(respProp.getProperty("result")).getString("addTime");
			    	}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		
	}
}
