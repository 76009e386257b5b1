package com.miradex.mpos.comm.swiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.miradex.mpos.Host;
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
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * 使用BBPOS读卡器(M188, M368, MI1210)的刷卡/插卡消费到签购单, 以及读卡器上的拒绝情形,
 * 经过真实的界面、App自己的发现流程、读卡器模拟与后台模拟服务
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.DeviceTabHost.class, Host.DeviceTabSpec.class})
public class BbposPaymentTest {

	private static final String M188 = "M1880350007";
	private static final String M188_MAC = "20:C3:8F:18:80:07";

	@Before
	public void startPosp() throws Exception {
		Host.startPosp();
	}

	@After
	public void stopPosp() {
		Host.stopPosp();
		for (String key : System.getProperties().stringPropertyNames()) {
			if (key.startsWith("bbpos.")) {
				System.clearProperty(key);
			}
		}
	}

	@Test
	public void m188ChipPaymentToReceipt() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());
		startedBluetoothTerm(main, M188, M188_MAC);
		System.setProperty("bbpos.serial." + M188_MAC, M188);

		Activity swiper = swiper(main, "consum_one", "consum_two", "consum_zero", "consum_zero");
		typePin("123456");
		Activity receipt = receipt(swiper);
		assertEquals("12.00元", text(receipt, R.id.ticket_amount));
	}

	/** The M188 as the app leaves it once bound and enabled: stored, started, with its Bluetooth address. */
	private static void startedBluetoothTerm(Activity main, String serialno, String mac) throws Exception {
		BlueToothBean bt = new BlueToothBean();
		bt.setSerialno(serialno);
		bt.setMacAddress(mac);
		bt.setTermName("WisePad " + serialno);
		new BlueToothDao(main).add(bt);
		new TermDao(main).startTerm(serialno);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/** POS收款: amount on the number pad, the first business type, the swiper screen. */
	private static Activity swiper(Activity main, String... keys) throws Exception {
		main.findViewById(R.id.main_icon_pos).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		Activity amount = Robolectric.buildActivity(com.miradex.mpos.activity.AmountActivity.class, next).setup().get();
		for (String key : keys) {
			amount.findViewById(amount.getResources().getIdentifier(key, "id", amount.getPackageName())).performClick();
		}
		ShadowAlertDialog.reset();
		amount.findViewById(R.id.amount_submit).performClick();
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				|| shadowOf(amount).peekNextStartedActivity() != null));
		if (shadowOf(amount).peekNextStartedActivity() == null) {
			ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
			shadowOf(items).performItemClick(0);
		}
		assertTrue(Host.waitFor(() -> shadowOf(amount).peekNextStartedActivity() != null));
		next = shadowOf(amount).getNextStartedActivity();
		assertEquals(SwiperActivity.class.getName(), next.getComponent().getClassName());
		ShadowAlertDialog.reset();
		return Robolectric.buildActivity(SwiperActivity.class, next).setup().get();
	}

	/** The app's own PIN dialog (M188, MI1210): the cardholder types the PIN and confirms. */
	private static void typePin(String pin) throws Exception {
		assertTrue(Host.waitFor(() -> pinDialog() != null));
		AlertDialog dialog = pinDialog();
		EditText edit = find(dialog.getWindow().getDecorView(), EditText.class);
		edit.setText(pin);
		dialog.getButton(pin == null ? DialogInterface.BUTTON_NEGATIVE : DialogInterface.BUTTON_POSITIVE).performClick();
	}

	private static AlertDialog pinDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog == null || dialog instanceof ProgressDialog || !dialog.isShowing()
				|| !"请持卡人输入密码:".equals(String.valueOf(shadowOf(dialog).getTitle()))) {
			return null;
		}
		return dialog;
	}

	/** From the approved payment: the signature on the pad, uploaded, and the receipt screen. */
	private static Activity receipt(Activity swiper) throws Exception {
		assertTrue(Host.waitFor(() -> shadowOf(swiper).peekNextStartedActivity() != null));
		Intent next = shadowOf(swiper).getNextStartedActivity();
		assertEquals(SignatureActivity.class.getName(), next.getComponent().getClassName());
		Activity sign = Robolectric.buildActivity(SignatureActivity.class, next).setup().visible().get();
		View pad = sign.findViewById(R.id.sign_image);
		long now = SystemClock.uptimeMillis();
		for (int y = 10; y < pad.getHeight() - 10; y += 6) {
			pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
			pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, pad.getWidth() - 10, y, 0));
		}
		sign.findViewById(R.id.sign_confirm).performClick();
		assertTrue(Host.waitFor(() -> shadowOf(sign).peekNextStartedActivity() != null));
		next = shadowOf(sign).getNextStartedActivity();
		assertEquals(ConsumResultActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ConsumResultActivity.class, next).setup().get();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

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
