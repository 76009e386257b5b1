/*
 * Drives the upgrade flow end to end. The mock server is started offering version 3.0, and the
 * login screen must show an upgrade prompt that cannot be cancelled. Confirming the prompt must
 * open the update screen, which downloads a package and starts an installer intent.
 */
package com.miradex.mpos.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.miradex.mpos.Host;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.activity.login.LoginActivity;
import com.miradex.mpos.launch.activity.UpdateActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/**
 * 后台提供更新的版本时: 登录界面提示升级, 确定后下载新版本并交给安装程序
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateFlowTest {

	@After
	public void stopPosp() {
		// Clears the offered version as well, so the setting does not leak into later tests in the
		// same JVM.
		Host.stopPosp();
		System.clearProperty("posp.version");
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToInstaller() throws Exception {
		System.setProperty("posp.version", "3.0");
		Host.startPosp();
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertTrue(Host.waitFor(() -> ShadowDialog.getLatestDialog() != null));
		Dialog prompt = ShadowDialog.getLatestDialog();
		assertTrue(Host.screenText(prompt.getWindow().getDecorView()).contains("发现最新版本[3],请升级!"));
		assertFalse(shadowOf(prompt).isCancelable());

		prompt.getWindow().findViewById(R.id.dialog_btn_ok).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), next.getComponent().getClassName());
		// Built from the started intent, so the update screen receives whatever extras the login
		// screen passed.
		Activity update = Robolectric.buildActivity(UpdateActivity.class, next).setup().get();
		assertTrue(Host.waitFor(() -> shadowOf(update).peekNextStartedActivity() != null));
		Intent install = shadowOf(update).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// A non-empty file at the intent's data path shows the download was written before the
		// hand-off.
		assertTrue(new File(install.getData().getPath()).length() > 0);
	}
}
