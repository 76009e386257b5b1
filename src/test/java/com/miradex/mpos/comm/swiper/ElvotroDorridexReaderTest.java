package com.miradex.mpos.comm.swiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvotro.protol.android.BLECommandController;
import com.miradex.mpos.Host;
import com.miradex.mpos.activity.AmountActivity;
import com.miradex.mpos.activity.CardInfoValidActivity;
import com.miradex.mpos.activity.CardResultActivity;
import com.miradex.mpos.activity.CardValidActivity;
import com.miradex.mpos.activity.ConsumResultActivity;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.activity.SignatureActivity;
import com.miradex.mpos.activity.SwiperActivity;
import com.miradex.mpos.activity.term.TermBindActivity;
import com.miradex.mpos.activity.term.TermStartActivity;
import com.miradex.mpos.activity.term.TermUseActivity;
import com.miradex.mpos.bean.TermBindBean;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * I21A (audio), I21B (Elvotro BLE) and RY8100 (Dorridex BLE) readers: from the main screen of the
 * seeded merchant to the receipt through the real screens, the app's threads, the reader
 * stand-ins and the backend stand-in; PIN typed in the app's own dialog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Host.DeviceTabHost.class, Host.DeviceTabSpec.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ElvotroDorridexReaderTest {

	private static final String I21A_KSN = "I21A0410003";
	private static final String I21B_MAC = "00:11:22:33:44:04";
	/** The I21B's KSN: its serial (14 hex digits) and the key's transaction counter. */
	private static final String I21B_KSN = "21B04100040000E00001";
	// The first 14 digits of I21B_KSN.
	private static final String I21B_SERIAL = "21B04100040000";
	private static final String RY8100_MAC = "00:11:22:33:44:06";
	private static final String RY8100_SERIAL = "RY81000006";
	/** 13800138000's chip credit card (PIN 666666) and magnetic-stripe debit card (PIN 123456). */
	private static final String CHIP_CARD = "6225880212345678";
	private static final String STRIPE_CARD = "6222021001112223334";
	/** A card whose photo validation was refused (照片模糊). */
	private static final String REFUSED_CARD = "6217000010001234567";

	@Before
	public void startPosp() throws Exception {
		Host.startPosp();
	}

	@After
	public void stopPosp() {
		Host.stopPosp();
		Host.clearProperties("elvotro.", "dorridex.");
	}

	@Test
	public void i21aBindEnableAndChipPaymentToReceipt() throws Exception {
		// The audio reader has no address. Its discovery reads this KSN.
		System.setProperty("elvotro.ksn", I21A_KSN);
		Activity main = Host.mainScreen(Host.loginScreen());

		// 设备绑定 through the audio reader's own discovery (its KSN), 设备管理 enables it
		bind(main, "I21A", I21A_KSN, null, null);
		enable(main, "I21A", I21A_KSN, null, null);

		System.setProperty("elvotro.card", CHIP_CARD);
		System.setProperty("elvotro.entry", "insert");
		Activity swiper = Host.swiperScreen(main, "1234");
		typePin(swiper, "666666");
		// The receipt keeps the first 6 and last 3 of the 16 digits and masks the 7 between.
		receipt(swiper, "12.34", "622588*******678");

		// 余额查询 from its tile: the balance the backend keeps after the payment
		main.findViewById(R.id.main_icon_card_query).performClick();
		Activity query = Host.opened(main, SwiperActivity.class);
		typePin(query, "666666");
		Activity balance = Host.opened(query, CardResultActivity.class);
		assertTrue(Host.screenText(balance), Host.screenText(balance).contains("19987.66"));
	}

	@Test
	public void i21aOverTenThousandCardValidationThenPayment() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());
		System.setProperty("elvotro.ksn", I21A_KSN);
		// The I21A stored and started without going through the bind and enable screens.
		boundAndStarted(main, I21A_KSN, "I21A");
		System.setProperty("elvotro.card", CHIP_CARD);
		System.setProperty("elvotro.entry", "insert");

		// over 10000, a card never validated: the risk check asks for the holder's identity
		Activity valid = Host.opened(Host.swiperScreen(main, "1200000"), CardValidActivity.class);
		assertEquals(CHIP_CARD, text(valid, R.id.valid_cardno));
		((EditText) valid.findViewById(R.id.valid_name)).setText("陈军");
		((EditText) valid.findViewById(R.id.valid_id)).setText("440301197905120518");
		((EditText) valid.findViewById(R.id.valid_phone)).setText("13600136000");
		valid.findViewById(R.id.valid_sub).performClick();
		Host.dialogWith("银行卡验证成功，请重新刷卡.").findViewById(R.id.dialog_btn_ok).performClick();

		// the validated card passes the risk check: PIN, then the receipt
		Activity swiper = Host.swiperScreenFrom(Host.opened(valid, AmountActivity.class), "1200000");
		typePin(swiper, "666666");
		receipt(swiper, "12000.00", "622588*******678");
	}

	@Test
	public void i21bChipPaymentToReceipt() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());
		System.setProperty("elvotro.ksn." + I21B_MAC, I21B_KSN);
		bind(main, "I21B", I21B_SERIAL, I21B_MAC, "I21B-0004");
		enable(main, "I21B", I21B_SERIAL, I21B_MAC, "I21B-0004");

		System.setProperty("elvotro.card", CHIP_CARD);
		System.setProperty("elvotro.entry", "insert");
		Activity swiper = Host.swiperScreen(main, "2000");
		typePin(swiper, "666666");
		receipt(swiper, "20.00", "622588*******678");

		// five digits: refused here, no request without a PIN block
		typePin(Host.swiperScreen(main, "2000"), "12345");
		assertEquals("交易失败,请联系客服！", messageShown());

		// another I21B answers at the reader's address: the swipe stops and the link is closed
		System.setProperty("elvotro.ksn." + I21B_MAC, "21B04100050000E00001");
		swiper = Host.swiperScreen(main, "2000");
		assertEquals("验证蓝牙设备信息失败,机身号[" + I21B_SERIAL + "/21B04100050000]不匹配", messageShown());
		// After the mismatch the BLE link is left closed.
		assertFalse(BLECommandController.GetInstance(swiper, null).isConnected());
	}

	@Test
	public void ry8100SwipedPaymentToReceipt() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());
		System.setProperty("dorridex.serial." + RY8100_MAC, RY8100_SERIAL);
		bind(main, "RY8100", RY8100_SERIAL, RY8100_MAC, "RY8100-0006");
		enable(main, "RY8100", RY8100_SERIAL, RY8100_MAC, "RY8100-0006");

		System.setProperty("dorridex.card", STRIPE_CARD);
		System.setProperty("dorridex.entry", "swipe");
		Activity swiper = Host.swiperScreen(main, "5678");
		typePin(swiper, "123456");
		// A 19-digit card: first 6 and last 3 shown, 10 masked.
		receipt(swiper, "56.78", "622202**********334");

		// five digits: refused here, no request without a PIN block
		typePin(Host.swiperScreen(main, "5678"), "12345");
		assertEquals("交易失败,请联系客服！", messageShown());
	}

	@Test
	public void refusalsWrongPinCancelAndUndecodableSwipeThenNextSwipe() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());
		System.setProperty("elvotro.ksn", I21A_KSN);
		boundAndStarted(main, I21A_KSN, "I21A");
		System.setProperty("elvotro.card", STRIPE_CARD);

		// 密码错误: the backend answers 55
		Activity swiper = Host.swiperScreen(main, "1500");
		typePin(swiper, "654321");
		assertEquals("密码输入错误！请重新交易", messageShown());

		// 取消 in the PIN dialog
		swiper = Host.swiperScreen(main, "1500");
		assertTrue(Host.waitFor(() -> pinDialog() != null));
		// Presses 取消, so no PIN is typed.
		pinDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("交易失败,请联系客服！", messageShown());

		// over 10000 with a card whose photo validation was refused: the reason, then photo validation again
		System.setProperty("elvotro.card", REFUSED_CARD);
		// 1500000 cents is 15000.00, over the limit, so the card's refused validation comes first.
		swiper = Host.swiperScreen(main, "1500000");
		Host.dialogWith("审核失败，原因：照片模糊").findViewById(R.id.dialog_btn_ok).performClick();
		Host.opened(swiper, CardInfoValidActivity.class);

		// a swipe the reader cannot decode: asked to swipe again, no PIN dialog; the reader reads the next swipe
		System.setProperty("elvotro.entry", "badswipe");
		swiper = Host.swiperScreen(main, "1500");
		assertTrue(Host.waitFor(() -> progressText().contains("请重新刷卡")));
		assertEquals(null, pinDialog());
		// After the bad swipe, the reader is made to read a good one on the same screen.
		System.setProperty("elvotro.card", STRIPE_CARD);
		System.setProperty("elvotro.entry", "swipe");
		typePin(swiper, "123456");
		receipt(swiper, "15.00", "622202**********334");
	}

	/**
	 * 设备绑定 of the model: the app's discovery (Bluetooth: the radio reports the reader at mac, and
	 * it is picked from the list), then the bind screen it hands over to.
	 */
	private static void bind(Activity main, String model, String serialno, String mac, String btName)
			throws Exception {
		main.findViewById(R.id.main_set_sbbd).performClick();
		Activity bind = Host.opened(main, TermBindActivity.class);
		// At most nine taps, one lap of the models, stopping on the one wanted.
		for (int i = 0; i < 9 && !model.equals(text(bind, R.id.term_bind_model)); i++) {
			bind.findViewById(R.id.term_type_right).performClick();
		}
		// A null address means the audio reader, found without a Bluetooth search.
		if (mac != null) {
			assertEquals(btName, Host.search(bind, R.id.bind_search, mac, btName));
		} else {
			bind.findViewById(R.id.bind_search).performClick();
		}
		Activity use = Host.opened(bind, TermUseActivity.class);
		assertEquals(serialno, text(use, R.id.term_bind_serialno));
		use.findViewById(R.id.bind_submit).performClick();
		assertEquals("绑定成功!", messageShown());
	}

	/** 设备管理: 立即启用 of the bound terminal (Bluetooth: found again and picked from the list). */
	private static void enable(Activity main, String model, String serialno, String mac, String btName)
			throws Exception {
		main.findViewById(R.id.main_set_sbgl).performClick();
		Activity start = Host.opened(main, TermStartActivity.class);
		// Lets the list of bound terminals load before the rows are paged.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// At most nine taps, stopping on the row with this serial.
		for (int i = 0; i < 9 && !serialno.equals(text(start, R.id.term_serialno)); i++) {
			start.findViewById(R.id.term_type_right).performClick();
		}
		assertEquals(model, text(start, R.id.term_model));
		if (mac != null) {
			assertEquals(btName, Host.search(start, R.id.term_start, mac, btName));
		} else {
			start.findViewById(R.id.term_start).performClick();
		}
		assertEquals("终端[" + serialno + "]启用成功", messageShown());
	}

	/**
	 * The I21A left bound and started as the first test leaves it: the binding its
	 * discovery hands to the bind screen, submitted there, and the started status.
	 */
	private static void boundAndStarted(Activity main, String serialno, String model) throws Exception {
		TermBindBean termBind = new TermBindBean();
		termBind.setModel(model);
		termBind.setSerialno(serialno);
		Activity use = Robolectric.buildActivity(TermUseActivity.class,
				new Intent(main, TermUseActivity.class).putExtra("termBind", termBind)).setup().get();
		use.findViewById(R.id.bind_submit).performClick();
		assertEquals("绑定成功!", messageShown());
		// Starts the terminal directly, without the 设备管理 screen.
		new TermDao(main).startTerm(serialno);
	}

	/** The message of the alert shown (not the lists, the PIN dialog, the progress), then forgets the dialogs. */
	private static String messageShown() throws Exception {
		assertTrue(Host.waitFor(() -> message() != null));
		String message = message();
		// Both shadows keep dialogs, so both are reset. The next call then sees only new alerts.
		ShadowDialog.reset();
		ShadowAlertDialog.reset();
		return message;
	}

	private static String message() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Skips progress dialogs and alerts with no message, such as lists and the PIN dialog.
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
					&& shadowOf((AlertDialog) d).getMessage() != null
					&& shadowOf((AlertDialog) d).getMessage().length() > 0) {
				return shadowOf((AlertDialog) d).getMessage().toString();
			}
		}
		return null;
	}

	private static String progressText() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && d.isShowing()) {
				return String.valueOf(shadowOf((ProgressDialog) d).getMessage());
			}
		}
		// An empty string when no progress is showing, so callers can use contains() without a
		// null check.
		return "";
	}

	/** Waits for the app's PIN dialog and types the PIN in it. */
	private static void typePin(Activity swiper, String pin) throws Exception {
		assertTrue(Host.waitFor(() -> pinDialog() != null));
		AlertDialog dialog = pinDialog();
		((EditText) shadowOf(dialog).getView()).setText(pin);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static AlertDialog pinDialog() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()
					&& shadowOf((AlertDialog) d).getView() instanceof EditText) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	/** Signs on the signature screen, submits, and reads the receipt. */
	private static void receipt(Activity swiper, String amount, String cardno) throws Exception {
		assertTrue(Host.waitFor(() -> shadowOf(swiper).peekNextStartedActivity() != null));
		Intent signIntent = shadowOf(swiper).getNextStartedActivity();
		assertEquals(SignatureActivity.class.getName(), signIntent.getComponent().getClassName());
		Activity sign = Robolectric.buildActivity(SignatureActivity.class, signIntent).setup().visible().get();
		View pad = sign.findViewById(R.id.sign_image);
		// Waits for layout, so the strokes land inside the pad.
		assertTrue(Host.waitFor(() -> pad.getWidth() > 0));
		long t = SystemClock.uptimeMillis();
		// One continuous zigzag stroke: down, then moves across and back, then up.
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 10; y < pad.getHeight() - 10; y += 6) {
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, pad.getWidth() - 10, y, 0));
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y + 3, 0));
		}
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		sign.findViewById(R.id.sign_confirm).performClick();
		assertTrue(Host.waitFor(() -> shadowOf(sign).peekNextStartedActivity() != null));
		Activity result = Host.opened(sign, ConsumResultActivity.class);
		assertEquals(amount + "元", text(result, R.id.ticket_amount));
		// The receipt spaces the card number out, so spaces are dropped before comparing.
		assertEquals(cardno, text(result, R.id.ticket_cardno).replace(" ", ""));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void i21aSwipeLogsNoCardDataAndAShortPinIsNotSent() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());
		System.setProperty("elvotro.ksn", I21A_KSN);
		boundAndStarted(main, I21A_KSN, "I21A");
		System.setProperty("elvotro.card", STRIPE_CARD);

		// the card read logs neither the card number nor the tracks in clear
		Activity swiper = Host.swiperScreen(main, "1500");
		assertTrue(Host.waitFor(() -> pinDialog() != null));
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("mpos")) {
			// These nine digits all fall in the part the masked number hides. None may appear in
			// any "mpos" log line.
			assertFalse(item.msg, item.msg.contains(STRIPE_CARD.substring(6, 15)));
		}
		// five digits: refused here, no request without a PIN block
		typePin(swiper, "12345");
		assertEquals("交易失败,请联系客服！", messageShown());

		// over 10000 with the backend out of reach at the risk check: the failure, not a progress left turning
		Host.stopPosp();
		Host.swiperScreen(main, "1500000");
		assertEquals("交易失败,请联系客服！", messageShown());
	}
}
