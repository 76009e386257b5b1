package com.miradex.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.miradex.mpos.activity.R;
import com.miradex.mpos.activity.login.LoginActivity;
import com.miradex.mpos.activity.main.MainActivity;
import com.miradex.mpos.launch.activity.LauncherActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import posp.server.PospServer;

/**
 * What the device and the OS do around the app, for tests and runs under Robolectric:
 * the backend stand-in on the port of the app's setting (-Dposp.url overrides it, as for the app), the main thread's loop while the app's
 * worker threads run, and reading what a screen shows.
 */
public class Host {

	/** Robolectric's TabHost leaves the tab bar empty: the device's own TabHost runs instead. */
	@Implements(TabHost.class)
	public static class DeviceTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class DeviceTabSpec {
	}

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

	/** The launcher, and the login screen it hands on to. */
	public static Activity loginScreen() throws Exception {
		Activity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
	}

	public static void submit(Activity login, String user, String pwd) {
		((EditText) login.findViewById(R.id.login_user)).setText(user);
		((EditText) login.findViewById(R.id.login_pwd)).setText(pwd);
		login.findViewById(R.id.login_submit).performClick();
	}

	/** Logs in with the seeded merchant (13800138000 / 123456) and opens the main screen. */
	public static Activity mainScreen(Activity login) throws Exception {
		return mainScreen(login, "13800138000", "123456");
	}

	public static Activity mainScreen(Activity login, String user, String pwd) throws Exception {
		submit(login, user, pwd);
		assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/** The texts of the latest dialog, which is then forgotten. */
	public static String dialogShown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		ShadowDialog.reset();
		return dialog == null ? "" : screenText(dialog.getWindow().getDecorView());
	}

	/** The message of the first alert that is not a progress dialog. */
	public static String messageShown() throws Exception {
		assertTrue(waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog() != null));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * The camera app: answers the latest ACTION_IMAGE_CAPTURE the activity started by writing a small JPEG
	 * where its EXTRA_OUTPUT points, and hands RESULT_OK back to the activity.
	 */
	public static void takePhoto(Activity activity) throws Exception {
		ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		assertEquals(capture.intent, shadowOf(activity).getNextStartedActivity());
		File file = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		file.getParentFile().mkdirs();
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(40, 120, capture.requestCode));
		try (OutputStream os = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
	}

	/**
	 * The Bluetooth radio: grants the app its Bluetooth permissions, switches the adapter on and
	 * reports a device in range (ACTION_FOUND) to the receivers the app registered; name null
	 * stands for a device that tells no name.
	 */
	public static void bluetoothFound(String address, String name) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
		found.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		RuntimeEnvironment.getApplication().sendBroadcast(found);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
