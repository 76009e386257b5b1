/*
 * Drives the S100 build of the app end to end under Robolectric. Each test logs in, binds and
 * enables the local terminal through the settings screens, then sets system properties for the
 * card and the keys the cardholder will press before it opens or reopens the swiper screen. The
 * S100 support flag is switched on before the mock back end starts. Teardown resets that flag, the
 * static swiper state and every s100.* property, so later test classes run the default build.
 * Shared helpers wait for the PIN dialog, draw a signature and read views and the "mpos" log tag,
 * which several assertions inspect.
 */
package com.miradex.mpos.activity.swiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.miradex.mpos.comm.swiper.impl.S100SwiperCard;
import com.miradex.mpos.dao.impl.TermDao;
import com.miradex.mpos.util.S100Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/**
 * S100一体机: 在S100版本中绑定、启用本机, 插卡(IC)与刷卡收款到签购单, 密码在S100键盘上输入;
 * 以及键盘按键与各种拒绝. 经过真实的界面、S100的本地库模拟与后台模拟服务.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Host.DeviceTabHost.class, Host.DeviceTabSpec.class})
public class S100PayTest {

	/** 本机机身号(模拟库默认的CPU序列号), 即后台库存中的S100 */
	private static final String SERIAL = "5100000000520005";

	@Before
	public void s100Build() throws Exception {
		// S100版本: 启动前打开开关, 登录时App自己做S100Init和S100IcParam
		S100Util.SUPPORT_S100 = true;
		// Runs after the flag is set, so the back end and every login in the test see the S100
		// build.
		Host.startPosp();
	}

	@After
	public void stop() {
		// The back end is stopped before the flag is cleared, which reverses the order used in
		// setup.
		Host.stopPosp();
		S100Util.SUPPORT_S100 = false;
		// This static field outlives the test instance, so it is reset here with the other global
		// state.
		S100SwiperCard.inputPassword = false;
		// Clears the card, entry, keys and serial override properties, so a failed test cannot
		// leak its card into the next test.
		Host.clearProperties("s100.");
	}

	@Test
	public void icPaymentWithPinOnTheKeypad() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());
		bindAndEnable(main);

		// An inserted chip card. The key string is six digits then E, which these tests treat as
		// ENT.
		present("6225880212345678", "insert", "666666E");
		// The amount is passed as 10000 and shown as ¥100.00, so it is given in hundredths of a
		// yuan.
		Activity swiper = Host.swiperScreen(main, "10000");
		assertEquals("消费金额: ￥100.00", text(swiper, R.id.pay_info));
		// Grabs the PIN field as soon as the dialog appears. Its text is checked only after the
		// next screen starts, so all keypad digits have reached it.
		EditText pin = pin(pinDialog());
		assertTrue(Host.waitFor(() -> shadowOf(swiper).peekNextStartedActivity() != null));
		assertEquals("666666", pin.getText().toString());
		Activity result = receipt(swiper);
		assertEquals("100.00元", text(result, R.id.ticket_amount));
		// Only the first six and last three digits stay visible. Spaces are stripped, so the
		// display's spacing does not matter.
		assertEquals("622588*******678", text(result, R.id.ticket_cardno).replace(" ", ""));
		// This matches the last eight digits of SERIAL.
		assertEquals("00520005", text(result, R.id.ticket_termno));
		// 芯片数据(55域)的授权金额(9F02)是输入的金额
		assertTrue(ShadowLog.getLogsForTag("mpos").stream().anyMatch(l -> l.msg.startsWith("55域数据:")
				&& l.msg.toUpperCase().contains("9F0206000000010000")));
	}

	@Test
	public void swipedPaymentWithPinOnTheKeypad() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());
		bindAndEnable(main);

		// A magnetic-stripe swipe of a 19-digit card with PIN 123456.
		present("6222021001112223334", "swipe", "123456E");
		Activity pay = Host.swiperScreen(main, "10000");
		pinDialog();
		assertTrue(Host.waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null));
		Activity result = receipt(pay);
		assertEquals("100.00元", text(result, R.id.ticket_amount));
		// For 19 digits, the six shown at the start and three at the end leave ten stars.
		assertEquals("622202**********334", text(result, R.id.ticket_cardno).replace(" ", ""));

		// 余额查询: 同一张卡再刷一次, 键盘输密码
		Activity swiper = Host.open(main, R.id.main_icon_card_query, SwiperActivity.class);
		// In a balance query the prompt names the accepted cards instead of an amount.
		assertEquals("支持所有的银联卡", text(swiper, R.id.pay_info));
		pinDialog();
		assertTrue(Host.waitFor(() -> shadowOf(swiper).peekNextStartedActivity() != null));
		Activity balance = Host.open(swiper, 0, CardResultActivity.class);
		assertEquals("￥7900.00", text(balance, R.id.query_amount));
		// 读卡的日志中没有卡号和PIN密钥
		assertTrue(ShadowLog.getLogsForTag("mpos").stream().filter(l -> l.msg.startsWith("卡号") || l.msg.startsWith("TPK["))
				.allMatch(l -> !l.msg.contains("6222021001112223334") && !l.msg.contains(tpk())));
	}

	@Test
	public void keypadKeysAndRefusals() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());
		bindAndEnable(main);

		// 本机机身号与绑定的终端不同: 读卡之前就拒绝, 不签到
		System.setProperty("s100.serial", "5100000000990009");
		// The serial override is still in force, so the refusal is expected before the keys
		// matter.
		present("6222021001112223334", "swipe", "123456E");
		Activity swiper = Host.swiperScreen(main, "10000");
		assertEquals("交易失败,请联系客服！", Host.messageShown());
		// An empty TPK shows that no key was stored for the terminal. tpk() maps a null to "".
		assertTrue(tpk().isEmpty());
		System.clearProperty("s100.serial");

		// 刷芯片卡(降级): 请插卡
		present("6225880212345678", "swipe", "666666E");
		// The log is cleared so logged() can only match the error from this attempt.
		ShadowLog.clear();
		again(swiper);
		assertEquals("交易失败,请联系客服！", Host.messageShown());
		// The chip card was swiped instead of inserted, and the exact onError line must appear in
		// the log.
		assertTrue(logged("调用onError(-10003) -- [检测到是芯片介质卡,请插卡交易]"));

		// 密码错误: 55
		present("6222021001112223334", "swipe", "654321E");
		// Same card as the successful payment, with a different PIN.
		again(swiper);
		pinDialog();
		assertEquals("密码输入错误！请重新交易", Host.messageShown());

		// CLEAR删去一位, "取消"放弃交易
		present("6222021001112223334", "swipe", "12399C");
		again(swiper);
		AlertDialog dialog = pinDialog();
		EditText pin = pin(dialog);
		// The field first shows all five digits and then four, so C removes the last digit.
		assertTrue(Host.waitFor(() -> "12399".equals(pin.getText().toString())));
		assertTrue(Host.waitFor(() -> "1239".equals(pin.getText().toString())));
		// Cleared so the message read after Cancel belongs to the cancel.
		ShadowAlertDialog.reset();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("交易失败,请联系客服！", Host.messageShown());
		assertFalse(dialog.isShowing());
		// A null here means no signature screen was started.
		assertEquals(null, shadowOf(swiper).peekNextStartedActivity());
		// 键盘每300毫秒才看一次是否仍在输密码: 持卡人重新刷卡之前, 这次的轮询已经停下
		Thread.sleep(1000);

		// 密码不足六位就按ENT: 没有PIN块, 不上送
		present("6222021001112223334", "swipe", "12345E");
		// Only five digits are sent before E.
		again(swiper);
		pinDialog();
		assertEquals("交易失败,请联系客服！", Host.messageShown());
		assertEquals(null, shadowOf(swiper).peekNextStartedActivity());
	}

	@Test
	public void enterRightAfterTheLastDigit() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());
		bindAndEnable(main);

		// 持卡人输完密码随即按ENT, 手机界面还没来得及显示这些数字
		present("6225880212345678", "insert", "666666E");
		Activity swiper = Host.swiperScreen(main, "10000");
		EditText pin = pin(pinDialog());
		// Gives the keypad time to send every key. Even if the display lags, the field must end up
		// holding the full PIN.
		Thread.sleep(4000);
		assertTrue(Host.waitFor(() -> shadowOf(swiper).peekNextStartedActivity() != null));
		assertEquals("666666", pin.getText().toString());
	}

	/** "设备绑定" → S100 → 搜索(读本机机身号) → 绑定; "设备管理" → S100 → 立即启用 */
	private static void bindAndEnable(Activity main) throws Exception {
		// Each step clears the recorded dialog before a click whose message it reads, so an
		// earlier dialog cannot be mistaken for the new one.
		Activity bind = Host.open(main, R.id.main_set_sbbd, TermBindActivity.class);
		// Cycles the model selector until it reads S100. The loop has no limit, so it needs S100
		// to be among the models.
		while (!"S100".equals(text(bind, R.id.term_bind_model))) {
			bind.findViewById(R.id.term_type_right).performClick();
		}
		bind.findViewById(R.id.bind_search).performClick();
		Activity use = Host.opened(bind, TermUseActivity.class);
		// The search must find the serial of the local device.
		assertEquals(SERIAL, text(use, R.id.term_bind_serialno));
		ShadowAlertDialog.reset();
		use.findViewById(R.id.bind_submit).performClick();
		assertEquals("绑定成功!", Host.messageShown());

		Activity start = Host.open(main, R.id.main_set_sbgl, TermStartActivity.class);
		// 界面在100毫秒后列出终端
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(Host.waitFor(() -> text(start, R.id.term_serialno).length() > 0));
		// Steps through the listed terminals until the bound one is selected, again with no limit.
		while (!SERIAL.equals(text(start, R.id.term_serialno))) {
			start.findViewById(R.id.term_type_right).performClick();
		}
		ShadowAlertDialog.reset();
		start.findViewById(R.id.term_start).performClick();
		assertEquals("终端[" + SERIAL + "]启用成功", Host.messageShown());
		// Leaves no recorded dialog for the caller's first message check.
		ShadowAlertDialog.reset();
	}

	/** 持卡人出示的卡(种子卡号, 刷或插)和将在S100键盘上按的键 */
	private static void present(String cardno, String entry, String keys) {
		// The properties only take effect on the next read of the card. stop() removes them by
		// their s100. prefix.
		System.setProperty("s100.card", cardno);
		System.setProperty("s100.entry", entry);
		System.setProperty("s100.keys", keys);
	}

	/** 刷卡界面的"重新刷卡" */
	private static void again(Activity swiper) {
		ShadowAlertDialog.reset();
		// The submit button starts a new read on the same screen, so one swiper screen serves
		// several attempts.
		swiper.findViewById(R.id.pos_swiper_submit).performClick();
	}

	/** 等到S100的密码框 */
	private static AlertDialog pinDialog() throws Exception {
		// The title check tells the PIN dialog apart from message dialogs. The latest dialog stays
		// null until one is shown.
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "请持卡人输入密码:".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Reset so a later pinDialog or message check does not find this dialog again.
		ShadowAlertDialog.reset();
		return dialog;
	}

	private static EditText pin(AlertDialog dialog) {
		// The dialog's custom view is the PIN field.
		return (EditText) shadowOf(dialog).getView();
	}

	/** 签名(在签名板上画几笔), 确认上传, 到签购单 */
	private static Activity receipt(Activity swiper) throws Exception {
		Activity sign = Host.open(swiper, 0, SignatureActivity.class);
		View pad = sign.findViewById(R.id.sign_image);
		// All events share one timestamp, and only the coordinates vary.
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Twelve moves alternate between x = 10 and width − 10, with y at i × height / 13. For a
		// height of 260, y runs 20, 40 … 240 before the lift at 250, drawing a zigzag down the
		// pad.
		for (int i = 1; i <= 12; i++) {
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, i % 2 == 0 ? 10 : pad.getWidth() - 10,
					i * pad.getHeight() / 13, 0));
		}
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, pad.getHeight() - 10, 0));
		sign.findViewById(R.id.sign_confirm).performClick();
		Activity result = Host.opened(sign, ConsumResultActivity.class);
		// The wait's result is unchecked. The next assert fails if the signature image never
		// appears.
		Host.waitFor(() -> ((ImageView) result.findViewById(R.id.ticket_signature)).getDrawable() != null);
		assertNotNull(((ImageView) result.findViewById(R.id.ticket_signature)).getDrawable());
		return result;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static boolean logged(String line) throws Exception {
		// Matches a whole message under the "mpos" tag, not a prefix.
		return Host.waitFor(() -> ShadowLog.getLogsForTag("mpos").stream().anyMatch(l -> l.msg.equals(line)));
	}

	private String tpk() {
		// Reads the stored TPK of the bound terminal from the app database, looked up by SERIAL.
		String tpk = new TermDao(org.robolectric.RuntimeEnvironment.getApplication()).getBySerialno(SERIAL).getTpk();
		return tpk == null ? "" : tpk;
	}
}
