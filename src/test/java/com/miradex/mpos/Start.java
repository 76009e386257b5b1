package com.miradex.mpos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.miradex.mpos.activity.login.LoginActivity;
import com.miradex.mpos.launch.activity.LauncherActivity;
import com.miradex.mpos.util.S100Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the program: the backend stand-in and the app's launcher under Robolectric (the host),
 * prints what each screen shows on the way to the login screen and saves a PNG of it.
 * Run: mvn -B -ntp -q test -Dtest=Start (add -Ds100=true for the S100 build)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// The backend starts before any screen and is stopped in the finally block, so it is shut
		// down even when a step below throws.
		Host.startPosp();
		// -Ds100=true plays the S100 build: its switch is on before the launcher starts
		S100Util.SUPPORT_S100 = Boolean.getBoolean("s100");
		try {
			Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
			System.out.println("== 启动界面\n" + Host.screenText(launcher));
			// Running the launcher's posted work for up to a second lets it start its next screen,
			// whose intent is taken on the next line.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Activity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
			// The pause gives background work time to finish, then the idle runs whatever it
			// posted to the main thread.
			Thread.sleep(500);
			ShadowLooper.idleMainLooper();
			System.out.println("== 登录界面\n" + Host.screenText(login));
			View view = login.getWindow().getDecorView();
			// The bitmap takes the decor view's laid-out size; a zero width or height would make
			// createBitmap throw.
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/login.png")) {
				// PNG is lossless, so the quality argument of 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== 登录界面已保存: target/login.png");
		} finally {
			Host.stopPosp();
		}
	}
}
