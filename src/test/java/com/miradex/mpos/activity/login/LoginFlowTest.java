package com.miradex.mpos.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * 启动 → 登录 → 主界面, 以及登录被拒的情形, 经过真实的界面与后台模拟服务
 */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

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

	private String messageShown() throws Exception {
		assertTrue(Host.waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog() != null));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void startLogsInToMainScreenAndRemembersPassword() throws Exception {
		Activity login = loginScreen();
		((CheckBox) login.findViewById(R.id.login_rem)).setChecked(true);
		submit(login, "13800138000", "123456");
		assertTrue(Host.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals("张伟便利店", ((TextView) main.findViewById(R.id.system_set_merch_name)).getText().toString());
		assertEquals("13800138000", ((TextView) main.findViewById(R.id.system_set_mobile)).getText().toString());

		Activity again = loginScreen();
		EditText pwd = (EditText) again.findViewById(R.id.login_pwd);
		assertTrue(Host.waitFor(() -> "123456".equals(pwd.getText().toString())));
		assertEquals("13800138000", ((EditText) again.findViewById(R.id.login_user)).getText().toString());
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
