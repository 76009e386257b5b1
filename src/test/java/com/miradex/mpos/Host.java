package com.miradex.mpos;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import posp.server.PospServer;

/**
 * What the device and the OS do around the app, for tests and runs under Robolectric:
 * the backend stand-in on the port of the app's setting (-Dposp.url overrides it, as for the app), the main thread's loop while the app's
 * worker threads run, and reading what a screen shows.
 */
public class Host {

	public static void startPosp() throws Exception {
		Properties settings = new Properties();
		try (InputStream is = Host.class.getResourceAsStream("/posp.properties")) {
			settings.load(is);
		}
		PospServer.start(new URL(System.getProperty("posp.url", settings.getProperty("posp.url"))).getPort());
	}

	public static void stopPosp() {
		PospServer.stop();
	}

	/** Runs the main looper until done holds (10 s at most); false if it never did. */
	public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** The texts of the visible text views of a screen, one a line. */
	public static String screenText(Activity activity) {
		return screenText(activity.getWindow().getDecorView());
	}

	public static String screenText(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), sb);
			}
		}
	}
}
