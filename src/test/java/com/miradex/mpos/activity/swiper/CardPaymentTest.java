package com.miradex.mpos.activity.swiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miradex.mpos.Host;
import com.miradex.mpos.activity.AmountActivity;
import com.miradex.mpos.activity.CardResultActivity;
import com.miradex.mpos.activity.ConsumResultActivity;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.activity.SignatureActivity;
import com.miradex.mpos.activity.SwiperActivity;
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

/**
 * 刷卡收款(磁条卡, 芯片卡)与余额查询: 金额 → 业务类别 → ME30读卡器(签到装载密钥, 刷卡/插卡, 键盘输入密码) → 后台 → 签名 → 小票;
 * 读卡器是已启用的ME30 N3000120001
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.DeviceTabHost.class, Host.DeviceTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardPaymentTest {

	private static final String ADDRESS = "00:11:22:33:44:31";
	private static final String SERIALNO = "N3000120001";

	@Before
	public void startPosp() throws Exception {
		Host.startPosp();
		System.setProperty("newland.serial." + ADDRESS, SERIALNO);
	}

	@After
	public void stopPosp() {
		Host.stopPosp();
		System.clearProperty("newland.serial." + ADDRESS);
		System.clearProperty("newland.card");
		System.clearProperty("newland.pin");
	}

	/** 登录后主界面; 读卡器如启用终端后那样存入App(终端已启用, 蓝牙地址已记录), 蓝牙开着 **/
	private static Activity mainWithStartedMe30() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());
		new TermDao(main).startTerm(SERIALNO);
		BlueToothBean blueTooth = new BlueToothBean();
		blueTooth.setSerialno(SERIALNO);
		blueTooth.setMacAddress(ADDRESS);
		blueTooth.setTermName("ME30-4431");
		new BlueToothDao(main).add(blueTooth);
		Host.bluetoothFound(ADDRESS, "ME30-4431");
		return main;
	}

	/** 等待界面启动下一个界面并打开它 **/
	static Activity next(Activity from, Class<? extends Activity> expected) throws Exception {
		assertTrue(Host.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(expected, intent).setup().get();
	}

	/** 在金额键盘上输入数字并确定 **/
	static void type(Activity amount, String digits) {
		int[] keys = { R.id.consum_zero, R.id.consum_one, R.id.consum_two, R.id.consum_three, R.id.consum_four, R.id.consum_five,
				R.id.consum_six, R.id.consum_seven, R.id.consum_eight, R.id.consum_nine };
		for (char c : digits.toCharArray()) {
			amount.findViewById(keys[c - '0']).performClick();
		}
		amount.findViewById(R.id.amount_submit).performClick();
	}

	/** 在列表对话框中选一项 **/
	static void choose(String title, int item) {
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(title, dialog.getTitle().toString());
		dialog.clickOnItem(item);
	}

	/** 金额 → 业务类别(和商户) → 刷卡界面, 直到签名界面 **/
	private static Activity payToSignature(Activity main, String digits, int bizItem, int merchItem) throws Exception {
		main.findViewById(R.id.main_icon_pos).performClick();
		Activity amount = next(main, AmountActivity.class);
		type(amount, digits);
		choose("选择业务类别", bizItem);
		if (merchItem >= 0) {
			choose("选择商户类别", merchItem);
		}
		Activity swiper = next(amount, SwiperActivity.class);
		return next(swiper, SignatureActivity.class);
	}

	/** 签名并提交, 到小票 **/
	private static Activity sign(Activity signature) throws Exception {
		View pad = signature.findViewById(R.id.sign_image);
		long now = SystemClock.uptimeMillis();
		int w = pad.getWidth();
		int h = pad.getHeight();
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, w / 8, h / 3, 0));
		for (int i = 1; i <= 12; i++) {
			pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, w / 8 + i * w / 16, i % 2 == 0 ? h / 3 : 2 * h / 3, 0));
		}
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 7 * w / 8, h / 2, 0));
		signature.findViewById(R.id.sign_confirm).performClick();
		return next(signature, ConsumResultActivity.class);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void swipedPaymentToReceipt() throws Exception {
		Activity main = mainWithStartedMe30();
		System.setProperty("newland.card", "6222021001112223334");
		System.setProperty("newland.pin", "123456");
		Activity signature = payToSignature(main, "12850", 0, -1);
		Activity receipt = sign(signature);
		assertEquals("128.50元", text(receipt, R.id.ticket_amount));
		assertEquals("6222 02** ******** 334", text(receipt, R.id.ticket_cardno));
		assertEquals("00120001", text(receipt, R.id.ticket_termno));
		assertEquals("888011010600001", text(receipt, R.id.ticket_merchno));
		assertTrue(text(receipt, R.id.ticket_refno).matches("\\d{12}"));
		assertTrue(text(receipt, R.id.ticket_datetime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		BitmapDrawable image = (BitmapDrawable) ((ImageView) receipt.findViewById(R.id.ticket_signature)).getDrawable();
		View pad = signature.findViewById(R.id.sign_image);
		assertEquals(pad.getWidth(), image.getBitmap().getWidth());
	}
}
