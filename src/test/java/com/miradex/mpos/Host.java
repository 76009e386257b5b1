package com.miradex.mpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.miradex.mpos.activity.AmountActivity;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.activity.SwiperActivity;
import com.miradex.mpos.activity.login.LoginActivity;
import com.miradex.mpos.activity.main.MainActivity;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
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
import java.io.OutputStream;
import java.net.URL;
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

	/**
	 * Same as the tab host: an empty shadow so the real TabSpec code runs.
	 */
	@Implements(TabHost.TabSpec.class)
	public static class DeviceTabSpec {
	}

	public static void startPosp() throws Exception {
		PospServer.start(new URL(PospCommImpl.fileUrl("")).getPort());
	}

	public static void stopPosp() {
		PospServer.stop();
	}

	/** Runs the main looper until done holds (10 s at most); false if it never did. */
	public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		// 200 rounds of 50 ms give the 10 s limit.
		for (int i = 0; i < 200; i++) {
			// Runs the posted messages before checking, so results from worker threads become
			// visible.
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
		// A hidden view hides its whole subtree, children included.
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
		// Advances the clock past the launcher's delay so it starts the login screen.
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
		// Login runs on a worker thread, so the test waits for the next screen instead of checking
		// at once.
		assertTrue(waitFor(() -> shadowOf(login).peekNextStartedActivity() != null));
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, next).setup().get();
	}

	/** The texts of the latest dialog, which is then forgotten. */
	public static String dialogShown() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Reset so a later call does not return this same dialog again.
		ShadowDialog.reset();
		return dialog == null ? "" : screenText(dialog.getWindow().getDecorView());
	}

	/** The message of the first alert that is not a progress dialog. */
	public static String messageShown() throws Exception {
		// Progress dialogs are also alerts, so the wait lasts until the latest alert is a real
		// message.
		assertTrue(waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog() != null));
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * The Bluetooth radio: grants the app its Bluetooth permissions, switches the adapter on and
	 * reports a device in range (ACTION_FOUND) to the receivers the app registered; name null
	 * stands for a device that tells no name.
	 */
	public static void bluetoothFound(String address, String name) {
		// Permissions are granted first so the app's Bluetooth calls are allowed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(address);
		// A null name stands for a device that reports no name.
		shadowOf(device).setName(name);
		Intent found = new Intent(BluetoothDevice.ACTION_FOUND);
		found.putExtra(BluetoothDevice.EXTRA_DEVICE, device);
		RuntimeEnvironment.getApplication().sendBroadcast(found);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The camera app: answers the latest ACTION_IMAGE_CAPTURE the activity started by writing a small JPEG
	 * where its EXTRA_OUTPUT points, and hands RESULT_OK back to the activity.
	 */
	public static void takePhoto(Activity activity) throws Exception {
		ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// Consumes the same intent from the started queue so a later open() does not take it for a
		// screen.
		assertEquals(capture.intent, shadowOf(activity).getNextStartedActivity());
		File file = new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		file.getParentFile().mkdirs();
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		// The blue part comes from the request code, so photos for different codes differ.
		photo.eraseColor(Color.rgb(40, 120, capture.requestCode));
		try (OutputStream os = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
	}

	/** Taps the view id of a screen (0: no tap) and opens the screen it started, which must be of the given class. */
	public static <T extends Activity> T open(Activity from, int id, Class<T> screen) {
		// 0 skips the tap for screens the app has already started.
		if (id != 0) {
			from.findViewById(id).performClick();
		}
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Waits for the screen the app opens next from this one, which must be of the given class, and opens it. */
	public static <T extends Activity> T opened(Activity from, Class<T> screen) throws Exception {
		return Robolectric.buildActivity(screen, started(from, screen)).setup().get();
	}

	/** Waits for the screen the app starts next from this one (its worker threads included), which must be of the given class. */
	public static Intent started(Activity from, Class<? extends Activity> screen) throws Exception {
		assertTrue(waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Waits for a dialog showing the text, and gives it. */
	public static Dialog dialogWith(String text) throws Exception {
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text)));
		return ShadowDialog.getLatestDialog();
	}

	/** Keys the digits in on the number pad of an amount screen. */
	public static void keyIn(Activity amount, String digits) {
		int[] keys = { R.id.consum_zero, R.id.consum_one, R.id.consum_two, R.id.consum_three, R.id.consum_four, R.id.consum_five,
				R.id.consum_six, R.id.consum_seven, R.id.consum_eight, R.id.consum_nine };
		for (char c : digits.toCharArray()) {
			// Digits only; any other character gives an index outside the keys array.
			amount.findViewById(keys[c - '0']).performClick();
		}
	}

	/** POS收款: the amount keyed in and confirmed, the first business type when the app asks for one, and the swiper screen (alerts shown before it forgotten). */
	public static Activity swiperScreen(Activity main, String digits) throws Exception {
		return swiperScreenFrom(open(main, R.id.main_icon_pos, AmountActivity.class), digits);
	}

	/** The amount screen: the amount typed on its number pad (cents digits), through to the swiper screen. */
	public static Activity swiperScreenFrom(Activity amount, String digits) throws Exception {
		keyIn(amount, digits);
		// Cleared first so an earlier alert is not taken for the business type dialog.
		ShadowAlertDialog.reset();
		amount.findViewById(R.id.amount_submit).performClick();
		// The app either starts the swiper screen at once or first asks for a business type.
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null || shadowOf(amount).peekNextStartedActivity() != null));
		if (shadowOf(amount).peekNextStartedActivity() == null) {
			AlertDialog biz = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("选择业务类别", String.valueOf(shadowOf(biz).getTitle()));
			shadowOf(biz).clickOnItem(0);
		}
		assertTrue(waitFor(() -> shadowOf(amount).peekNextStartedActivity() != null));
		ShadowAlertDialog.reset();
		return open(amount, 0, SwiperActivity.class);
	}

	/** A finger writes a zigzag line on a signature pad. */
	public static void draw(View pad) {
		long now = SystemClock.uptimeMillis();
		int w = pad.getWidth();
		int h = pad.getHeight();
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, w / 8, h / 3, 0));
		for (int i = 1; i <= 12; i++) {
			// x steps by w/16 while y alternates between h/3 and 2h/3; e.g. w 800 runs x from 100
			// to 700.
			pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, w / 8 + i * w / 16, i % 2 == 0 ? h / 3 : 2 * h / 3, 0));
		}
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 7 * w / 8, h / 2, 0));
	}

	/**
	 * Taps the search button of a screen, the radio reports the reader at the address (bluetoothFound), and the first
	 * device of the app's list is picked; returns what the list showed for it.
	 */
	public static String search(Activity screen, int button, String address, String name) throws Exception {
		ShadowAlertDialog.reset();
		screen.findViewById(button).performClick();
		// the app switches the radio on and starts its discovery on a thread of its own
		assertTrue(waitFor(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering()));
		bluetoothFound(address, name);
		assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		String shown = String.valueOf(list.getListView().getAdapter().getItem(0));
		// Reset before the click so alerts raised by the pick are the only ones seen afterwards.
		ShadowAlertDialog.reset();
		shadowOf(list).clickOnItem(0);
		return shown;
	}

	/** Clears the stand-ins' settings: the system properties whose names start with one of the prefixes. */
	public static void clearProperties(String... prefixes) {
		// stringPropertyNames returns a separate set, so clearing keys while looping over it is
		// allowed.
		for (String key : System.getProperties().stringPropertyNames()) {
			for (String prefix : prefixes) {
				if (key.startsWith(prefix)) {
					System.clearProperty(key);
				}
			}
		}
	}
}
