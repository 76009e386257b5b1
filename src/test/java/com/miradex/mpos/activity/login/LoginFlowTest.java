package com.miradex.mpos.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.miradex.mpos.Host;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.activity.main.MainActivity;
import com.miradex.mpos.launch.activity.LauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.concurrent.TimeUnit;

/**
 * 启动 → 登录 → 主界面, 以及登录被拒的情形, 经过真实的界面与后台模拟服务
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {LoginFlowTest.DeviceTabHost.class, LoginFlowTest.DeviceTabSpec.class})
public class LoginFlowTest {

	/** Robolectric's TabHost leaves the tab bar empty: the device's own TabHost runs instead. */
	@Implements(TabHost.class)
	public static class DeviceTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class DeviceTabSpec {
	}

	@Before
	public void startPosp() throws Exception {
		Host.startPosp();
	}

	@After
	public void stopPosp() {
		Host.stopPosp();
	}

	private Activity loginScreen() throws Exception {
		Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
	}

	private void submit(Activity login, String user, String pwd) {
		((EditText) login.findViewById(R.id.login_user)).setText(user);
		((EditText) login.findViewById(R.id.login_pwd)).setText(pwd);
		login.findViewById(R.id.login_submit).performClick();
	}

	private Activity mainScreen(Activity login) throws Exception {
		submit(login, "13800138000", "123456");
		assertTrue(Host.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	private String dialogShown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ShadowDialog.reset();
		return dialog == null ? "" : Host.screenText(dialog.getWindow().getDecorView());
	}

	private String messageShown() throws Exception {
		assertTrue(Host.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog() != null));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void startLogsInToMainScreenAndRemembersPassword() throws Exception {
		Activity login = loginScreen();
		((CheckBox) login.findViewById(R.id.login_rem)).setChecked(true);
		Activity main = mainScreen(login);
		assertEquals("张伟便利店", ((TextView) main.findViewById(R.id.system_set_merch_name)).getText().toString());
		assertEquals("13800138000", ((TextView) main.findViewById(R.id.system_set_mobile)).getText().toString());

		Activity again = loginScreen();
		EditText pwd = (EditText) again.findViewById(R.id.login_pwd);
		assertTrue(Host.waitFor(() -> "123456".equals(pwd.getText().toString())));
		assertEquals("13800138000", ((EditText) again.findViewById(R.id.login_user)).getText().toString());
	}

	@Test
	public void mainScreenTabsNoticeTilesAndExitPrompt() throws Exception {
		Activity login = loginScreen();
		ShadowDialog.reset();
		Activity main = mainScreen(login);
		assertTrue(dialogShown().contains("现调整费率如下"));
		mainScreen(loginScreen());
		assertFalse(dialogShown().contains("现调整费率如下"));

		main.findViewById(R.id.main_icon_transfer).performClick();
		assertTrue(dialogShown().contains("转账功能即将上线!"));
		main.onBackPressed();
		assertTrue(dialogShown().contains("请确认是否需要退出程序!"));
		main.findViewById(R.id.main_set_exit).performClick();
		assertTrue(dialogShown().contains("请确认是否需要退出程序!"));

		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		tabHost.getTabWidget().getChildAt(1).performClick();
		assertEquals(1, tabHost.getCurrentTab());
		View tab = main.findViewById(R.id.tab02);
		long now = SystemClock.uptimeMillis();
		tab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, tab.getHeight() - 2, 0));
		tab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 50, tab.getHeight() - 2, 0));
		assertEquals(2, tabHost.getCurrentTab());
	}

	@Test
	public void refusals() throws Exception {
		Activity login = loginScreen();
		submit(login, "13800138000", "654321");
		assertEquals("用户名或密码错误", messageShown());

		ShadowAlertDialog.reset();
		submit(login, "1380013", "123456");
		assertEquals("手机号码的长度[7]有误", messageShown());

		ShadowAlertDialog.reset();
		submit(login, "", "123456");
		assertEquals("请输入手机号码", messageShown());
	}
}
