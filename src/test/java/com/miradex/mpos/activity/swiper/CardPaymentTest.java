/*
 * Runs card payment and balance enquiry through real screens, against the backend that Host starts
 * and a card reader found by Bluetooth. Each test logs in and, through startMe30, stores the
 * reader as an enabled terminal with a known Bluetooth address. It then sets the card number and
 * PIN in system properties before paying. Payments go from amount to business type, optional
 * merchant type, swipe, signature and receipt. Each screen is reached through Host.opened. The
 * refusal test checks amount limits, an unenabled terminal, a wrong PIN, too little balance, a
 * refused card and a merchant under review.
 */
package com.miradex.mpos.activity.swiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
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
import com.miradex.mpos.activity.term.TermStartActivity;
import com.miradex.mpos.activity.trans.TransDetailActivity;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * 刷卡收款(磁条卡, 芯片卡)与余额查询: 金额 → 业务类别 → ME30读卡器(签到装载密钥, 刷卡/插卡, 键盘输入密码) → 后台 → 签名 → 小票;
 * 读卡器是已启用的ME30 N3000120001
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.DeviceTabHost.class, Host.DeviceTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardPaymentTest {

	// Bluetooth address of the reader; setup stores SERIALNO in a system property whose key ends
	// with this address.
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
		// Clears every property set under this prefix, including the card and PIN set inside
		// tests.
		Host.clearProperties("newland.");
	}

	/** 登录后主界面; 读卡器如启用终端后那样存入App(终端已启用, 蓝牙地址已记录), 蓝牙开着 **/
	private static Activity mainWithStartedMe30() throws Exception {
		return startMe30(Host.mainScreen(Host.loginScreen()));
	}

	private static Activity startMe30(Activity main) throws Exception {
		// Enables the terminal, stores its Bluetooth record and makes it discoverable; without
		// this the payment opens the terminal-start screen, as refusals shows.
		new TermDao(main).startTerm(SERIALNO);
		BlueToothBean blueTooth = new BlueToothBean();
		blueTooth.setSerialno(SERIALNO);
		blueTooth.setMacAddress(ADDRESS);
		blueTooth.setTermName("ME30-4431");
		new BlueToothDao(main).add(blueTooth);
		Host.bluetoothFound(ADDRESS, "ME30-4431");
		return main;
	}

	/** 在金额键盘上输入数字并确定 **/
	static void type(Activity amount, String digits) {
		Host.keyIn(amount, digits);
		// The digits are cents: "12850" is 128.50 and "300000" is 3000.00.
		amount.findViewById(R.id.amount_submit).performClick();
	}

	/** 在列表对话框中选一项 **/
	static void choose(String title, int item) {
		ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Checks the title first, so a pick is never made in the wrong list dialog.
		assertEquals(title, dialog.getTitle().toString());
		dialog.clickOnItem(item);
	}

	/** 金额 → 业务类别(和商户) → 刷卡界面, 直到签名界面 **/
	private static Activity payToSignature(Activity main, String digits, int bizItem, int merchItem) throws Exception {
		main.findViewById(R.id.main_icon_pos).performClick();
		Activity amount = Host.opened(main, AmountActivity.class);
		type(amount, digits);
		choose("选择业务类别", bizItem);
		// A negative merchItem skips the merchant-type dialog; only the chip-card test passes one.
		if (merchItem >= 0) {
			choose("选择商户类别", merchItem);
		}
		Activity swiper = Host.opened(amount, SwiperActivity.class);
		return Host.opened(swiper, SignatureActivity.class);
	}

	/** 签名并提交, 到小票 **/
	private static Activity sign(Activity signature) throws Exception {
		Host.draw(signature.findViewById(R.id.sign_image));
		signature.findViewById(R.id.sign_confirm).performClick();
		return Host.opened(signature, ConsumResultActivity.class);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void swipedPaymentToReceipt() throws Exception {
		Activity main = mainWithStartedMe30();
		System.setProperty("newland.card", "6222021001112223334");
		System.setProperty("newland.pin", "123456");
		// Item 0 of the business type list, with no merchant-type dialog.
		Activity signature = payToSignature(main, "12850", 0, -1);
		Activity receipt = sign(signature);
		assertEquals("128.50元", text(receipt, R.id.ticket_amount));
		// The card number is masked: the first six digits and the last three stay, the rest become
		// stars.
		assertEquals("6222 02** ******** 334", text(receipt, R.id.ticket_cardno));
		// Matches the last eight characters of SERIALNO, N3000120001.
		assertEquals("00120001", text(receipt, R.id.ticket_termno));
		assertEquals("888011010600001", text(receipt, R.id.ticket_merchno));
		assertTrue(text(receipt, R.id.ticket_refno).matches("\\d{12}"));
		assertTrue(text(receipt, R.id.ticket_datetime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// Only waits; the cast on the next line fails if no drawable arrived.
		Host.waitFor(() -> ((ImageView) receipt.findViewById(R.id.ticket_signature)).getDrawable() != null);
		BitmapDrawable image = (BitmapDrawable) ((ImageView) receipt.findViewById(R.id.ticket_signature)).getDrawable();
		View pad = signature.findViewById(R.id.sign_image);
		// The receipt's signature bitmap is as wide as the pad it was drawn on.
		assertEquals(pad.getWidth(), image.getBitmap().getWidth());

		// 交易记录带上传的签名: 明细(按参考号)显示同一张签名
		Intent open = new Intent(receipt, TransDetailActivity.class).putExtra("refno", text(receipt, R.id.ticket_refno));
		Activity detail = Robolectric.buildActivity(TransDetailActivity.class, open).setup().get();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(Host.waitFor(() -> ((ImageView) detail.findViewById(R.id.detail_ticket)).getDrawable() instanceof BitmapDrawable));
		assertEquals("￥128.50", text(detail, R.id.detail_amount));
		BitmapDrawable ticket = (BitmapDrawable) ((ImageView) detail.findViewById(R.id.detail_ticket)).getDrawable();
		assertEquals(pad.getWidth(), ticket.getBitmap().getWidth());
	}

	@Test
	public void chipCardPaymentToReceipt() throws Exception {
		Activity main = mainWithStartedMe30();
		System.setProperty("newland.card", "6225880212345678");
		System.setProperty("newland.pin", "666666");
		Activity receipt = sign(payToSignature(main, "300000", 1, 0));
		assertEquals("3000.00元", text(receipt, R.id.ticket_amount));
		// A 16-digit card keeps the same six-and-three masking: "6225880212345678" shows as "6225
		// 88** ***** 678".
		assertEquals("6225 88** ***** 678", text(receipt, R.id.ticket_cardno));
		assertTrue(((ImageView) receipt.findViewById(R.id.ticket_signature)).getDrawable() instanceof BitmapDrawable);
		// 芯片数据(55域)的授权金额(9F02)是输入的金额
		assertTrue(ShadowLog.getLogsForTag("mpos").stream().anyMatch(l -> l.msg.startsWith("55域数据:")
				&& l.msg.toUpperCase().contains("9F0206000000300000")));
	}

	@Test
	public void balanceQuery() throws Exception {
		Activity main = mainWithStartedMe30();
		System.setProperty("newland.card", "6222021001112223334");
		System.setProperty("newland.pin", "123456");
		// Balance enquiry goes straight to the swipe screen with no amount step.
		main.findViewById(R.id.main_icon_card_query).performClick();
		Activity swiper = Host.opened(main, SwiperActivity.class);
		assertEquals("支持所有的银联卡", text(swiper, R.id.pay_info));
		Activity result = Host.opened(swiper, CardResultActivity.class);
		assertEquals("中国工商银行", text(result, R.id.query_bank));
		assertEquals("6222 02** ******** 334", text(result, R.id.query_cardno));
		// This card's balance is 8000.00, which is why a 9000.00 payment below is refused.
		assertEquals("￥8000.00", text(result, R.id.query_amount));
	}

	@Test
	public void refusals() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());
		main.findViewById(R.id.main_icon_pos).performClick();
		Activity amount = Host.opened(main, AmountActivity.class);
		type(amount, "");
		assertEquals("请输入金额", Host.messageShown());
		ShadowAlertDialog.reset();
		// "950" is 9.50, below the 10.00 minimum.
		type(amount, "950");
		assertEquals("金额不能小于10元", Host.messageShown());
		// 商户的终端(登录时存入)都未启用: 去设备管理启用
		type(amount, "5");
		Host.opened(amount, TermStartActivity.class);
		startMe30(main);

		System.setProperty("newland.card", "6222021001112223334");
		System.setProperty("newland.pin", "654321");
		assertEquals("密码输入错误！请重新交易", refused(main, "5000"));
		System.setProperty("newland.pin", "123456");
		// "900000" is 9000.00, more than the 8000.00 balance.
		assertEquals("余额不足，请查询余额或请换卡重试！", refused(main, "900000"));
		// A different card that the backend refuses with a general failure.
		System.setProperty("newland.card", "6212260200001234567");
		assertEquals("交易失败,请联系客服！", refused(main, "5000"));

		// A merchant whose data is under review can log in but not start a payment.
		Activity underReview = Host.mainScreen(Host.loginScreen(), "13900139000", "888888");
		ShadowAlertDialog.reset();
		underReview.findViewById(R.id.main_icon_pos).performClick();
		assertEquals("资料正在审核当中,请耐心等待!", Host.messageShown());
		assertEquals(null, shadowOf(underReview).getNextStartedActivity());
	}

	/** 一笔被拒的收款: 留在刷卡界面, 提示拒绝的原因 **/
	private static String refused(Activity main, String digits) throws Exception {
		main.findViewById(R.id.main_icon_pos).performClick();
		Activity amount = Host.opened(main, AmountActivity.class);
		type(amount, digits);
		choose("选择业务类别", 0);
		// Reset before the swipe screen opens, so messageShown reads only this attempt's refusal.
		ShadowAlertDialog.reset();
		Activity swiper = Host.opened(amount, SwiperActivity.class);
		String message = Host.messageShown();
		// A refused payment must not move on to the signature screen.
		assertEquals(null, shadowOf(swiper).getNextStartedActivity());
		return message;
	}
}
