/*
 * Runs BBPOS reader payments from binding and enabling through PIN, signature and receipt, along
 * with the refusals raised on the way. The reader simulation is driven by system properties under
 * "bbpos.": "bbpos.serial." plus a MAC for the serial reported at that address,
 * "bbpos.serial.jack" for the MI1210, "bbpos.pin" and "bbpos.entry". All of them are cleared after
 * each test. startedBluetoothTerm seeds a bound, started M188 directly. search and receipt follow
 * the app's screens, and typePin answers the app's own PIN dialog.
 */
package com.miradex.mpos.comm.swiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.miradex.mpos.Host;
import com.miradex.mpos.activity.CardResultActivity;
import com.miradex.mpos.activity.ConsumResultActivity;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.activity.SignatureActivity;
import com.miradex.mpos.activity.SwiperActivity;
import com.miradex.mpos.activity.term.TermBindActivity;
import com.miradex.mpos.activity.term.TermStartActivity;
import com.miradex.mpos.activity.term.TermUseActivity;
import com.miradex.mpos.bean.BlueToothBean;
import com.miradex.mpos.dao.impl.BlueToothDao;
import com.miradex.mpos.dao.impl.TermDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * 使用BBPOS读卡器(M188, M368, MI1210)的刷卡/插卡消费到签购单, 以及读卡器上的拒绝情形,
 * 经过真实的界面、App自己的发现流程、读卡器模拟与后台模拟服务
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.DeviceTabHost.class, Host.DeviceTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BbposPaymentTest {

	// Serial numbers paired with the Bluetooth addresses they are found at.
	private static final String M188 = "M1880350007";
	private static final String M188_MAC = "20:C3:8F:18:80:07";
	private static final String M368 = "M3680350008";
	private static final String M368_MAC = "20:C3:8F:36:80:08";
	// The MI1210 has no Bluetooth address; its serial is given through "bbpos.serial.jack" and it
	// is found without a Bluetooth search.
	private static final String MI1210 = "MI121003500009";

	@Before
	public void startPosp() throws Exception {
		Host.startPosp();
	}

	@After
	public void stopPosp() {
		Host.stopPosp();
		// Clears every "bbpos." property, so entry modes and serials set in one test don't reach
		// the next.
		Host.clearProperties("bbpos.");
	}

	@Test
	public void m188ChipPaymentToReceipt() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());
		// Seeds the started M188 directly instead of going through the bind and enable screens.
		startedBluetoothTerm(main, M188, M188_MAC);
		// The reader at the M188's address answers with the bound serial, so the serial check
		// during payment passes.
		System.setProperty("bbpos.serial." + M188_MAC, M188);

		// The amount is typed in fen: "1200" becomes 12.00元 on the receipt.
		Activity swiper = Host.swiperScreen(main, "1200");
		typePin("123456");
		Activity receipt = receipt(swiper);
		assertEquals("12.00元", text(receipt, R.id.ticket_amount));
		// The reference number has 12 characters.
		assertEquals(12, text(receipt, R.id.ticket_refno).length());
	}

	@Test
	public void m368BoundEnabledPaysByChipAndBySwipe() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());
		System.setProperty("bbpos.serial." + M368_MAC, M368);
		// With "bbpos.pin" set, no typePin follows for the M368.
		System.setProperty("bbpos.pin", "123456");

		Activity bind = Host.open(main, R.id.main_set_sbbd, TermBindActivity.class);
		// Six right taps from ME30 pass ME15, I21A, I21B, S100 and RY8100 and land on M368.
		for (int i = 0; i < 6; i++) {
			bind.findViewById(R.id.term_type_right).performClick();
		}
		assertEquals("M368", text(bind, R.id.term_bind_model));
		// Paired before the search; the refusals test shows that an unpaired M368 is refused.
		pairedInSettings(M368_MAC);
		Activity use = search(bind, R.id.bind_search, M368_MAC);
		assertEquals(M368, text(use, R.id.term_bind_serialno));
		use.findViewById(R.id.bind_submit).performClick();
		assertEquals("绑定成功!", Host.messageShown());

		Activity start = Host.open(main, R.id.main_set_sbgl, TermStartActivity.class);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Two right taps reach the third row, where the newly bound M368 is listed.
		start.findViewById(R.id.term_type_right).performClick();
		start.findViewById(R.id.term_type_right).performClick();
		assertEquals(M368, text(start, R.id.term_serialno));
		// Forgets earlier dialogs, so messageShown reads the enable result.
		ShadowAlertDialog.reset();
		search(start, R.id.term_start, M368_MAC);
		assertEquals("终端[" + M368 + "]启用成功", Host.messageShown());

		// 插卡, 密码在读卡器上输入
		Activity receipt = receipt(Host.swiperScreen(main, "1200"));
		assertEquals("12.00元", text(receipt, R.id.ticket_amount));
		// 刷卡
		System.setProperty("bbpos.entry", "swipe");
		receipt = receipt(Host.swiperScreen(main, "3450"));
		assertEquals("34.50元", text(receipt, R.id.ticket_amount));
	}

	@Test
	public void mi1210BoundEnabledPaysByChipAndQueriesBalance() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());
		System.setProperty("bbpos.serial.jack", MI1210);

		Activity bind = Host.open(main, R.id.main_set_sbbd, TermBindActivity.class);
		// One left tap from ME30 wraps to the last model, MI1210.
		bind.findViewById(R.id.term_type_left).performClick();
		assertEquals("MI1210", text(bind, R.id.term_bind_model));
		bind.findViewById(R.id.bind_search).performClick();
		Activity use = Host.opened(bind, TermUseActivity.class);
		assertEquals(MI1210, text(use, R.id.term_bind_serialno));
		use.findViewById(R.id.bind_submit).performClick();
		assertEquals("绑定成功!", Host.messageShown());

		Activity start = Host.open(main, R.id.main_set_sbgl, TermStartActivity.class);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// One left tap from the first row wraps to the MI1210.
		start.findViewById(R.id.term_type_left).performClick();
		assertEquals(MI1210, text(start, R.id.term_serialno));
		ShadowAlertDialog.reset();
		// Enabled with a plain click, without a Bluetooth search.
		start.findViewById(R.id.term_start).performClick();
		assertEquals("终端[" + MI1210 + "]启用成功", Host.messageShown());

		Activity swiper = Host.swiperScreen(main, "2000");
		typePin("123456");
		assertEquals("20.00元", text(receipt(swiper), R.id.ticket_amount));

		// 余额查询: 卡上8000.00元已付20.00元
		swiper = Host.open(main, R.id.main_icon_card_query, SwiperActivity.class);
		typePin("123456");
		Activity balance = Host.opened(swiper, CardResultActivity.class);
		assertEquals("￥7980.00", text(balance, R.id.query_amount));

		// 密码不足六位: 没有PIN块, 不上送
		swiper = Host.swiperScreen(main, "2000");
		// Five digits fail before anything is sent, and no next screen is started.
		typePin("12345");
		assertEquals("交易失败,请联系客服！", Host.messageShown());
		assertNull(shadowOf(swiper).getNextStartedActivity());
	}

	@Test
	public void refusals() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());

		// 启用时读卡器机身号与绑定的不同
		System.setProperty("bbpos.serial." + M188_MAC, "M1880350011");
		Activity start = Host.open(main, R.id.main_set_sbgl, TermStartActivity.class);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		start.findViewById(R.id.term_type_right).performClick();
		assertEquals(M188, text(start, R.id.term_serialno));
		search(start, R.id.term_start, M188_MAC);
		assertEquals("找不到蓝牙设备[M1880350011/" + M188 + "]", Host.messageShown());
		// The failed enable leaves no terminal started.
		assertTrue(new TermDao(main).listStartedTerm().isEmpty());

		// M368 未配对
		Activity bind = Host.open(main, R.id.main_set_sbbd, TermBindActivity.class);
		for (int i = 0; i < 6; i++) {
			bind.findViewById(R.id.term_type_right).performClick();
		}
		System.setProperty("bbpos.serial." + M368_MAC, M368);
		// The M368 is found but not bonded, so the app asks for pairing first; search returns null
		// and no screen is started.
		search(bind, R.id.bind_search, M368_MAC);
		assertEquals("首次连接蓝牙设备,请先配对!", Host.messageShown());
		assertNull(shadowOf(bind).getNextStartedActivity());

		// Seeds the started M188, and restores its matching serial for the PIN cases that follow.
		startedBluetoothTerm(main, M188, M188_MAC);
		System.setProperty("bbpos.serial." + M188_MAC, M188);
		// 密码错误
		Host.swiperScreen(main, "1200");
		typePin("654321");
		assertEquals("密码输入错误！请重新交易", Host.messageShown());
		// 在密码框取消
		Activity swiper = Host.swiperScreen(main, "1200");
		// A null PIN presses the negative button, cancelling the dialog.
		typePin(null);
		assertEquals("交易失败,请联系客服！", Host.messageShown());
		assertNull(shadowOf(swiper).getNextStartedActivity());
		// 在读卡器上取消
		System.setProperty("bbpos.entry", "cancel");
		swiper = Host.swiperScreen(main, "1200");
		assertEquals("交易失败,请联系客服！", Host.messageShown());
		assertNull(shadowOf(swiper).getNextStartedActivity());
	}

	@Test
	public void m188PinOfFiveDigitsStopsThePayment() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());
		startedBluetoothTerm(main, M188, M188_MAC);
		System.setProperty("bbpos.serial." + M188_MAC, M188);
		Activity swiper = Host.swiperScreen(main, "1200");
		typePin("12345");
		assertEquals("交易失败,请联系客服！", Host.messageShown());
		assertNull(shadowOf(swiper).getNextStartedActivity());
	}

	/** The M188 as the app leaves it once bound and enabled: stored, started, with its Bluetooth address. */
	private static void startedBluetoothTerm(Activity main, String serialno, String mac) throws Exception {
		// The Bluetooth record gives the app the address to reach the serial at; startTerm marks
		// the terminal started, and the adapter is switched on.
		BlueToothBean bt = new BlueToothBean();
		bt.setSerialno(serialno);
		bt.setMacAddress(mac);
		bt.setTermName("WisePad " + serialno);
		new BlueToothDao(main).add(bt);
		new TermDao(main).startTerm(serialno);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/** The user pairs the reader in the phone's Bluetooth settings. */
	private static void pairedInSettings(String mac) {
		// Sets the bond state on Robolectric's shadow of the remote device.
		shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)).setBondState(BluetoothDevice.BOND_BONDED);
	}

	/** Searches and picks the reader found at the address; in binding a paired reader, the screen the app then opens. */
	private static Activity search(Activity screen, int button, String mac) throws Exception {
		// The name "WisePad" is given to the search; its return value is not checked here.
		Host.search(screen, button, mac, "WisePad");
		// Only binding a bonded reader hands over to the use screen; every other case returns
		// null.
		if (!(screen instanceof TermBindActivity) || BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac).getBondState()
				!= BluetoothDevice.BOND_BONDED) {
			return null;
		}
		return Host.opened(screen, TermUseActivity.class);
	}

	/** The app's own PIN dialog (M188, MI1210): the cardholder types the PIN and confirms. */
	private static void typePin(String pin) throws Exception {
		// The PIN dialog appears after the card read, so this polls until it is shown.
		assertTrue(Host.waitFor(() -> pinDialog() != null));
		AlertDialog dialog = pinDialog();
		// The PIN field is found by a depth-first search of the dialog's view tree.
		EditText edit = find(dialog.getWindow().getDecorView(), EditText.class);
		edit.setText(pin);
		// Null selects Cancel; any other value confirms the typed PIN.
		dialog.getButton(pin == null ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static AlertDialog pinDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Skips progress dialogs, hidden dialogs and alerts with another title, so only the PIN
		// prompt matches.
		if (dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing()
				|| !"请持卡人输入密码:".equals(String.valueOf(shadowOf(dialog).getTitle()))) {
			return null;
		}
		return dialog;
	}

	/** From the approved payment: the signature on the pad, uploaded, and the receipt screen. */
	private static Activity receipt(Activity swiper) throws Exception {
		// An approved payment starts SignatureActivity; the test builds it from the intent and
		// makes it visible.
		assertTrue(Host.waitFor(() -> shadowOf(swiper).peekNextStartedActivity() != null));
		Intent next = shadowOf(swiper).getNextStartedActivity();
		assertEquals(SignatureActivity.class.getName(), next.getComponent().getClassName());
		Activity sign = Robolectric.buildActivity(SignatureActivity.class, next).setup().visible().get();
		View pad = sign.findViewById(R.id.sign_image);
		long now = SystemClock.uptimeMillis();
		// Horizontal strokes every 6 pixels: on a 100-pixel-high pad, y runs 10, 16 and so on up
		// to 88, each going from x=10 to width-10.
		for (int y = 10; y < pad.getHeight() - 10; y += 6) {
			pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
			pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, pad.getWidth() - 10, y, 0));
		}
		sign.findViewById(R.id.sign_confirm).performClick();
		// Confirming the signature starts ConsumResultActivity, which is built from its intent and
		// returned.
		assertTrue(Host.waitFor(() -> shadowOf(sign).peekNextStartedActivity() != null));
		next = shadowOf(sign).getNextStartedActivity();
		assertEquals(ConsumResultActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ConsumResultActivity.class, next).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	// Checks the view itself first, then recurses into children in order, returning the first
	// match or null.
	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
