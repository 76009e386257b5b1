/*
 * Sends login requests through PospCommImpl to the simulated backend, which is started once for
 * the class, and checks the answers for a right and a wrong password. login builds a Properties
 * request with the user name and the password's MD5 digest. It then calls receiveBySend with true,
 * using a handler on the main looper.
 */
package com.miradex.mpos.comm.posp.impl;

import static org.junit.Assert.assertEquals;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.miradex.mpos.Host;
import com.miradex.mpos.comm.util.Md5Util;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Properties;


/**
 * 通过PospCommImpl向后台模拟服务发送登陆请求(与UserLoginThread相同: userName, MD5密码, 加密)
 */
@RunWith(RobolectricTestRunner.class)
public class PospLoginTest {

	@BeforeClass
	public static void startPosp() throws Exception {
		Host.startPosp();
	}

	@AfterClass
	public static void stopPosp() {
		Host.stopPosp();
	}

	private Properties login(String userName, String password) throws Exception {
		Properties request = new Properties();
		request.put("userName", userName);
		// The password is sent only as its MD5 digest.
		request.put("password", Md5Util.encrypt(password));
		return new PospCommImpl(new Handler(Looper.getMainLooper()), "login").receiveBySend(request, true);
	}

	@Test
	public void rightPasswordLogsIn() throws Exception {
		Properties response = login("13800138000", "123456");
		// "00" is the success code, and the merchant record comes back as a JSON string under
		// "merch".
		assertEquals("00", response.getProperty("respCode"));
		JSONObject merch = JSONObject.parseObject(response.getProperty("merch"));
		assertEquals("888011010600001", merch.getString("merchno"));
		assertEquals("张伟便利店", merch.getString("merchName"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		Properties response = login("13800138000", "654321");
		// A refusal comes back as "01" with its reason under "message".
		assertEquals("01", response.getProperty("respCode"));
		assertEquals("用户名或密码错误", response.getProperty("message"));
	}
}
