/*
 * Drives the login path through real screens against the backend that Host starts before each test
 * and stops after it. The first test logs in with remember-password ticked and checks the merchant
 * name and mobile on the main screen. It then opens login again and expects both credentials to be
 * filled in. The second test checks that the rate notice shows on the first login but not the
 * second, checks the transfer and exit prompts, and switches tabs by click and by swipe. The third
 * test checks three login refusals in turn.
 */
package com.miradex.mpos.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.miradex.mpos.Host;
import com.miradex.mpos.activity.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * 启动 → 登录 → 主界面, 以及登录被拒的情形, 经过真实的界面与后台模拟服务
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.DeviceTabHost.class, Host.DeviceTabSpec.class})
public class LoginFlowTest {

	@Before
	public void startPosp() throws Exception {
		Host.startPosp();
	}

	@After
	public void stopPosp() {
		Host.stopPosp();
	}

	@Test
	public void startLogsInToMainScreenAndRemembersPassword() throws Exception {
		Activity login = Host.loginScreen();
		((CheckBox) login.findViewById(R.id.login_rem)).setChecked(true);
		Activity main = Host.mainScreen(login);
		assertEquals("张伟便利店", ((TextView) main.findViewById(R.id.system_set_merch_name)).getText().toString());
		assertEquals("13800138000", ((TextView) main.findViewById(R.id.system_set_mobile)).getText().toString());

		// A new login screen is built here, so any filled-in field can only come from what the
		// first login saved.
		Activity again = Host.loginScreen();
		EditText pwd = (EditText) again.findViewById(R.id.login_pwd);
		// The assertion waits for the password instead of reading it once; the user field is then
		// read directly.
		assertTrue(Host.waitFor(() -> "123456".equals(pwd.getText().toString())));
		assertEquals("13800138000", ((EditText) again.findViewById(R.id.login_user)).getText().toString());
	}

	@Test
	public void mainScreenTabsNoticeTilesAndExitPrompt() throws Exception {
		Activity login = Host.loginScreen();
		// Clearing the recorded dialogs before the first login keeps earlier dialogs out of the
		// notice check.
		ShadowDialog.reset();
		Activity main = Host.mainScreen(login);
		assertTrue(Host.dialogShown().contains("现调整费率如下"));
		// A second login in the same test must not bring the rate notice back.
		Host.mainScreen(Host.loginScreen());
		assertFalse(Host.dialogShown().contains("现调整费率如下"));

		main.findViewById(R.id.main_icon_transfer).performClick();
		assertTrue(Host.dialogShown().contains("转账功能即将上线!"));
		main.onBackPressed();
		assertTrue(Host.dialogShown().contains("请确认是否需要退出程序!"));
		main.findViewById(R.id.main_set_exit).performClick();
		assertTrue(Host.dialogShown().contains("请确认是否需要退出程序!"));

		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		tabHost.getTabWidget().getChildAt(1).performClick();
		assertEquals(1, tabHost.getCurrentTab());
		View tab = main.findViewById(R.id.tab02);
		long now = SystemClock.uptimeMillis();
		// A drag from x=300 to x=50 near the bottom of the second tab's content, with both events
		// at one timestamp, must move from tab 1 to tab 2.
		tab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, tab.getHeight() - 2, 0));
		tab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, tab.getHeight() - 2, 0));
		assertEquals(2, tabHost.getCurrentTab());
	}

	@Test
	public void refusals() throws Exception {
		Activity login = Host.loginScreen();
		Host.submit(login, "13800138000", "654321");
		assertEquals("用户名或密码错误", Host.messageShown());

		// Reset between refusals so each messageShown reads this attempt's alert, not the one
		// before.
		ShadowAlertDialog.reset();
		// A seven-digit number: the message echoes the entered length, 7.
		Host.submit(login, "1380013", "123456");
		assertEquals("手机号码的长度[7]有误", Host.messageShown());

		ShadowAlertDialog.reset();
		Host.submit(login, "", "123456");
		assertEquals("请输入手机号码", Host.messageShown());
	}
}
