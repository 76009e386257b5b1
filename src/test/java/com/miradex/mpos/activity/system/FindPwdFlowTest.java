/*
 * Walks the forgotten-password path from the login screen against the mock back end. The test
 * builds FindPwdActivity itself from the intent the login click started, so it holds the
 * controller. The controller is kept in a field so teardown can destroy the screen before the back
 * end stops. A second test uses getMsgCode to check that issued codes spread over all four-digit
 * values.
 */
package com.miradex.mpos.activity.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.miradex.mpos.Host;
import com.miradex.mpos.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 登录界面 → 忘记密码 → 短信验证码与新密码 → 用新密码登录, 经过真实的界面与后台模拟服务
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.DeviceTabHost.class, Host.DeviceTabSpec.class})
public class FindPwdFlowTest {

	// Set by each test once it builds the screen. It stays null if a test fails earlier, hence the
	// check in teardown.
	private ActivityController<FindPwdActivity> findScreen;

	@Before
	public void startPosp() throws Exception {
		Host.startPosp();
	}

	/** 短信验证码的60秒倒计时线程在测试之后还会改按钮文字: 关掉找回密码界面, 不再重新布局 */
	@After
	public void stopPosp() {
		if (findScreen != null) {
			// Runs the lifecycle down in order: pause, stop, destroy.
			findScreen.pause().stop().destroy();
		}
		Host.stopPosp();
	}

	@Test
	public void resetPasswordThenLogInWithIt() throws Exception {
		Activity login = Host.loginScreen();
		login.findViewById(R.id.login_reset).performClick();
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(FindPwdActivity.class.getName(), intent.getComponent().getClassName());
		// setup() takes the screen through create, start and resume using the intent from the
		// login screen.
		findScreen = Robolectric.buildActivity(FindPwdActivity.class, intent).setup();
		Activity find = findScreen.get();
		type(find, R.id.find_mobile, "13800138000");
		find.findViewById(R.id.find_msgfetch).performClick();
		// Runs posted work for up to one second so the fetch result is in place before getMsgCode
		// is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		type(find, R.id.find_msgcode, ((FindPwdActivity) find).getMsgCode());
		type(find, R.id.find_pwd1, "135790");
		type(find, R.id.find_pwd2, "135790");
		// 验证码只对发送它的号码有效
		type(find, R.id.find_mobile, "13900139000");
		ShadowAlertDialog.reset();
		// The same code is submitted for a different number and must be refused.
		find.findViewById(R.id.btn_find).performClick();
		assertEquals("短信验证码有误", Host.messageShown());
		type(find, R.id.find_mobile, "13800138000");
		ShadowAlertDialog.reset();
		// With the original number restored, the unchanged code is accepted.
		find.findViewById(R.id.btn_find).performClick();
		assertEquals("密码修改成功", Host.messageShown());

		find.findViewById(R.id.title_reback).performClick();
		// The back button finishes the screen, which returns to the login screen kept above.
		assertTrue(find.isFinishing());
		ShadowAlertDialog.reset();
		// The old password must now fail.
		Host.submit(login, "13800138000", "123456");
		assertEquals("用户名或密码错误", Host.messageShown());
		Host.mainScreen(login, "13800138000", "135790");
		// A second account still logs in with its own password.
		Host.mainScreen(Host.loginScreen(), "13900139000", "888888");
	}

	/** 验证码取自全部四位数: 未注册的号码得到错误提示后再次获取, 二十次里总有不以1开头的 */
	@Test
	public void verificationCodeTakesAnyFourDigits() throws Exception {
		Activity login = Host.loginScreen();
		login.findViewById(R.id.login_reset).performClick();
		findScreen = Robolectric.buildActivity(FindPwdActivity.class, shadowOf(login).getNextStartedActivity()).setup();
		FindPwdActivity find = findScreen.get();
		type(find, R.id.find_mobile, "13700137000");
		Set<String> first = new HashSet<String>();
		// Twenty fetches are made. If codes came only from 1000–1999, every first digit would be
		// "1" and the set would hold one entry.
		for (int i = 0; i < 20; i++) {
			ShadowAlertDialog.reset();
			find.findViewById(R.id.find_msgfetch).performClick();
			// Each fetch for an unregistered number fails, yet a fresh code is still generated.
			assertEquals("短信验证码发送出现异常,原因: 用户[13700137000]不存在", Host.messageShown());
			// The code is passed as the message so a bad value shows in the failure.
			assertTrue(find.getMsgCode(), find.getMsgCode().matches("\\d{4}"));
			first.add(find.getMsgCode().substring(0, 1));
		}
		assertTrue(first.toString(), first.size() > 1);
	}

	private static void type(Activity activity, int id, String value) {
		EditText edit = (EditText) activity.findViewById(id);
		// Focus comes before the text, as when a user fills the field.
		edit.requestFocus();
		edit.setText(value);
	}
}
