package com.miradex.mpos.comm.swiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.miradex.mpos.Host;
import com.miradex.mpos.activity.AmountActivity;
import com.miradex.mpos.activity.CardInfoValidActivity;
import com.miradex.mpos.activity.CardResultActivity;
import com.miradex.mpos.activity.CardValidActivity;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.activity.SignatureActivity;
import com.miradex.mpos.activity.SwiperActivity;
import com.miradex.mpos.activity.term.TermBindActivity;
import com.miradex.mpos.activity.term.TermStartActivity;
import com.miradex.mpos.activity.term.TermUseActivity;
import com.miradex.mpos.bean.BlueToothBean;
import com.miradex.mpos.bean.TermBean;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.dao.impl.BlueToothDao;
import com.miradex.mpos.dao.impl.TermDao;
import com.miradex.mpos.handler.common.MessageHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * ME15收款、余额查询, 大额风控的卡片认证与拍照认证, 经过真实的界面、新大陆读卡器与后台模拟服务;
 * 密码在App自己的密码框中输入
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.DeviceTabHost.class, Host.DeviceTabSpec.class})
public class Me15FlowTest {

	// Bluetooth address of the simulated reader; the property "newland.serial." plus this address
	// sets the serial that reader reports.
	private static final String ADDRESS = "00:11:22:33:44:15";
	private static final String ME15 = "N1500120002";
	/** 磁条卡(王芳, 余额8000.00) 和芯片卡(陈军, 余额20000.00) **/
	private static final String STRIPE = "6222021001112223334";
	private static final String CHIP = "6225880212345678";
	/** 拍照认证未通过的卡(赵敏) **/
	private static final String REFUSED = "6217000010001234567";

	@Before
	public void startPosp() throws Exception {
		Host.startPosp();
		// Set before any screen opens, so the reader at ADDRESS reports ME15 as its serial (CSN),
		// which the bind screen then shows.
		System.setProperty("newland.serial." + ADDRESS, ME15);
	}

	@After
	public void stopPosp() {
		Host.stopPosp();
		// Both properties are cleared after each test, so a serial or card set in one test does
		// not carry into the next.
		System.clearProperty("newland.serial." + ADDRESS);
		System.clearProperty("newland.card");
	}

	@Test
	public void paymentsAndBalance() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());
		// 绑定: 机身号取自读卡器的CSN
		Activity bind = Host.open(main, R.id.main_set_sbbd, TermBindActivity.class);
		bind.findViewById(R.id.term_type_right).performClick();
		assertEquals("ME15", text(bind, R.id.term_bind_model));
		bind.findViewById(R.id.bind_search).performClick();
		pickFoundReader();
		Activity use = Host.opened(bind, TermUseActivity.class);
		assertEquals(ME15, text(use, R.id.term_bind_serialno));
		use.findViewById(R.id.bind_submit).performClick();
		assertEquals("绑定成功!", Host.messageShown());
		// 启用
		Activity start = Host.open(main, R.id.main_set_sbgl, TermStartActivity.class);
		// Lets the start screen load its terminals before the model is checked.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Steps through the models until ME15 is shown, so it relies on ME15 having been bound
		// above.
		while (!"ME15".equals(text(start, R.id.term_model))) {
			start.findViewById(R.id.term_type_right).performClick();
		}
		start.findViewById(R.id.term_start).performClick();
		pickFoundReader();
		assertEquals("终端[" + ME15 + "]启用成功", Host.messageShown());

		// "10000" is in cents, so the payment is 100.00.
		Activity swiper = swiper(main, STRIPE, "10000");
		pin("123456", DialogInterface.BUTTON_POSITIVE);
		Intent signature = Host.started(swiper, SignatureActivity.class);
		// The card number keeps its first 6 and last 3 digits: 19 digits become 622202, 10 stars
		// and 334.
		assertEquals("00 100.00 622202**********334 中国工商银行", signature.getStringExtra("respCode") + " " + signature.getStringExtra("amount")
				+ " " + signature.getStringExtra("cardno") + " " + signature.getStringExtra("bankName"));

		// 250000 cents is 2500.00. The chip's 9F02 carries it as 6 bytes of digits, 000000250000,
		// and the 16-digit card masks to 622588, 7 stars and 678.
		swiper = swiper(main, CHIP, "250000");
		pin("666666", DialogInterface.BUTTON_POSITIVE);
		signature = Host.started(swiper, SignatureActivity.class);
		assertEquals("00 2500.00 622588*******678 招商银行", signature.getStringExtra("respCode") + " " + signature.getStringExtra("amount")
				+ " " + signature.getStringExtra("cardno") + " " + signature.getStringExtra("bankName"));
		// 芯片数据(55域)的授权金额(9F02)是输入的金额
		assertTrue(ShadowLog.getLogsForTag("mpos").stream().anyMatch(l -> l.msg.startsWith("55域数据:")
				&& l.msg.toUpperCase().contains("9F0206000000250000")));

		// 余额查询: 无金额, 不做风控
		System.setProperty("newland.card", STRIPE);
		// The balance query goes straight to the reader with no amount screen, so the card
		// property has to be set before it opens.
		Activity query = Host.open(main, R.id.main_icon_card_query, SwiperActivity.class);
		pin("123456", DialogInterface.BUTTON_POSITIVE);
		Activity result = Host.opened(query, CardResultActivity.class);
		// 8000.00 on the stripe card less the 100.00 paid above leaves 7900.00.
		assertEquals("￥7900.00", ((TextView) result.findViewById(R.id.query_amount)).getText().toString());
	}

	@Test
	public void riskCheckThenCardValidation() throws Exception {
		Activity main = mainWithMe15();
		// 1200000 cents is 12000.00. At this amount the risk check sends the card to validation,
		// where 2500.00 went straight to PIN entry.
		Activity swiper = swiper(main, CHIP, "1200000");
		// Cleared here, so logHides only looks at lines logged from the validation screen on.
		ShadowLog.clear();
		Activity valid = Host.opened(swiper, CardValidActivity.class);
		assertEquals(CHIP, ((TextView) valid.findViewById(R.id.valid_cardno)).getText().toString());
		validate(valid, "陈军", "440301197905120518", "13600136000");
		Host.dialogWith("银行卡验证成功，请重新刷卡.").findViewById(R.id.dialog_btn_ok).performClick();
		logHides(CHIP, "陈军", "440301197905120518");
		// This masked form is what the screen logs in place of the full number.
		assertTrue(ShadowLog.getLogsForTag("mpos").stream().anyMatch(l -> l.msg.equals("cardno:6225 88** ***** 678")));
		Activity amount = Host.opened(valid, AmountActivity.class);

		// 已认证的卡: 风控通过, 输入密码后交易成功
		swiper = pay(amount, CHIP, "1200000");
		// The same card and amount now pass the risk check, because the card is validated.
		pin("666666", DialogInterface.BUTTON_POSITIVE);
		assertEquals("12000.00", Host.started(swiper, SignatureActivity.class).getStringExtra("amount"));
	}

	@Test
	public void riskCheckThenPhotoValidation() throws Exception {
		Activity main = mainWithMe15();
		// 审核未通过的卡(刷磁条): 重新拍照认证
		Activity swiper = swiper(main, REFUSED, "1500000");
		// 1500000 cents is 15000.00. The refused card first shows the reason the backend gives for
		// failing the earlier review.
		Host.dialogWith("审核失败，原因：照片模糊").findViewById(R.id.dialog_btn_ok).performClick();
		// Cleared after the dialog, so logHides covers only the photo screen.
		ShadowLog.clear();
		Activity photos = Host.opened(swiper, CardInfoValidActivity.class);
		for (int id : new int[] { R.id.idFront, R.id.bankFront, R.id.idToPerson }) {
			// Reset before each photo, so the asserted message belongs to this upload.
			ShadowAlertDialog.reset();
			photos.findViewById(id).performClick();
			Host.takePhoto(photos);
			assertEquals("上传成功", Host.messageShown());
		}
		photos.findViewById(R.id.b_confirm).performClick();
		Host.dialogWith("卡已提交认证,请稍候再用这张卡交易");
		logHides(REFUSED);

		// 审核中的卡不能交易
		swiper(main, REFUSED, "1500000");
		// A second try with the same card, while it is still under review, is refused before any
		// PIN is asked.
		assertEquals("该银行卡还在审核中,请稍候再试或使用其他卡片支付!", Host.messageShown());
	}

	@Test
	public void refusals() throws Exception {
		Activity main = mainWithMe15();
		// 卡片认证: 姓名、身份证号、手机号格式
		Intent toValid = new Intent(main, CardValidActivity.class).putExtra("cardno", CHIP).putExtra("amount", "12000.00")
				.putExtra("bizType", "01001").putExtra("payType", "2").putExtra("traceno", "20261212230000000001");
		// Opening the screen directly, with the extras a payment passes, skips the reader.
		Activity valid = Robolectric.buildActivity(CardValidActivity.class, toValid).setup().get();
		// Each row breaks one field and gives the expected message: a non-Chinese name, a 17-digit
		// ID, then a 10-digit phone starting with 2.
		String[][] wrong = { { "Chen", "440301197905120518", "13600136000", "请输入中文姓名" },
				{ "陈军", "44030119790512051", "13600136000", "请输入合法身份证" },
				{ "陈军", "440301197905120518", "2360013600", "手机号格式不正确" } };
		for (String[] w : wrong) {
			ShadowAlertDialog.reset();
			validate(valid, w[0], w[1], w[2]);
			assertEquals(w[3], Host.messageShown());
		}

		// 持卡人信息三次不符后, 后台不再核对身份: 信息正确也只能拍照认证
		for (String name : new String[] { "陈俊", "陈君", "程军", "陈军" }) {
			// A fresh screen for each try. Three wrong names are followed by the right one, and
			// every try still ends on the photo screen.
			valid = Robolectric.buildActivity(CardValidActivity.class, toValid).setup().get();
			validate(valid, name, "440301197905120518", "13600136000");
			Host.started(valid, CardInfoValidActivity.class);
		}

		// 拍照认证: 缺照片不能提交
		Activity photos = Robolectric.buildActivity(CardInfoValidActivity.class, toValid.setClass(main, CardInfoValidActivity.class)).setup().get();
		// setClass above changes toValid itself, which is not used again after this.
		ShadowAlertDialog.reset();
		photos.findViewById(R.id.b_confirm).performClick();
		// The missing photos are reported in a fixed order, ID front first, then bank card front.
		assertEquals("请上传身份证正面照", Host.messageShown());
		ShadowAlertDialog.reset();
		photos.findViewById(R.id.idFront).performClick();
		Host.takePhoto(photos);
		assertEquals("上传成功", Host.messageShown());
		ShadowAlertDialog.reset();
		photos.findViewById(R.id.b_confirm).performClick();
		assertEquals("请上传银行卡正面照", Host.messageShown());

		// 密码框中取消
		swiper(main, STRIPE, "10000");
		// Cancel with an empty PIN.
		pin("", DialogInterface.BUTTON_NEGATIVE);
		assertEquals("交易失败,请联系客服！", Host.messageShown());

		// 密码不足六位: 没有PIN块, 不上送
		swiper(main, STRIPE, "10000");
		// Five digits is one short of the six a PIN needs.
		pin("12345", DialogInterface.BUTTON_POSITIVE);
		assertEquals("交易失败,请联系客服！", Host.messageShown());

		// 后台连不上: 大额收款的风控检测失败, 提示交易失败
		Host.stopPosp();
		swiper(main, STRIPE, "1200000");
		assertEquals("交易失败,请联系客服！", Host.messageShown());
		swiper(main, CHIP, "1200000");
		assertEquals("交易失败,请联系客服！", Host.messageShown());
	}

	@Test
	public void photoScreenRecreatedWhileTheCameraIsInFront() throws Exception {
		Activity main = mainWithMe15();
		Intent toPhotos = new Intent(main, CardInfoValidActivity.class).putExtra("cardno", CHIP).putExtra("amount", "12000.00")
				.putExtra("bizType", "01001").putExtra("payType", "2").putExtra("traceno", "20261212230000000002");
		ActivityController<CardInfoValidActivity> controller = Robolectric.buildActivity(CardInfoValidActivity.class, toPhotos).setup();
		controller.get().findViewById(R.id.bankFront).performClick();
		// 相机在前台时系统回收了界面, 照片交回重建的界面
		Activity photos = controller.recreate().get();
		ShadowAlertDialog.reset();
		Host.takePhoto(photos);
		assertEquals("上传成功", Host.messageShown());
		assertEquals(View.GONE, photos.findViewById(R.id.bankFrontPic).getVisibility());
		ShadowAlertDialog.reset();
		photos.findViewById(R.id.idFront).performClick();
		Host.takePhoto(photos);
		assertEquals("上传成功", Host.messageShown());
		ShadowAlertDialog.reset();
		photos.findViewById(R.id.b_confirm).performClick();
		// Asking for the third photo next shows that both earlier uploads were counted, including
		// the one delivered to the recreated screen.
		assertEquals("请上传手持身份证照", Host.messageShown());
	}

	/**
	 * The seeded merchant's main screen, its ME15 bound at the backend (as the bind screen asks it) and
	 * stored as started with its Bluetooth record (as enabling leaves it), the radio on.
	 */
	private static Activity mainWithMe15() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());
		Properties bind = new Properties();
		bind.put("userName", "13800138000");
		bind.put("serialno", ME15);
		// Binds the serial to the seeded merchant 13800138000 at the backend. "00" is the success
		// code.
		assertEquals("00", new PospCommImpl(new MessageHandler(main), "bind").receiveBySend(bind, true).getProperty("respCode"));
		TermBean term = new TermBean();
		term.setSerialno(ME15);
		term.setTermType("ME15");
		// Status "0" is the not-started state; startTerm then marks this terminal as the started
		// one.
		term.setStatus("0");
		TermDao terms = new TermDao(main);
		terms.add(term);
		terms.startTerm(ME15);
		BlueToothBean blueTooth = new BlueToothBean();
		blueTooth.setSerialno(ME15);
		blueTooth.setMacAddress(ADDRESS);
		blueTooth.setTermName("ME15-4415");
		new BlueToothDao(main).add(blueTooth);
		// Without these grants the app cannot scan for or connect to the reader.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN,
				Manifest.permission.BLUETOOTH_CONNECT);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// 手机的外部存储(拍照认证存放照片)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return main;
	}

	/** The validation screens' own log lines (PospCommImpl logs the backend's messages) hold none of these values. */
	private static void logHides(String... values) {
		for (ShadowLog.LogItem line : ShadowLog.getLogsForTag("mpos")) {
			// The backend message lines are skipped, since they carry the values being checked.
			if (!line.msg.startsWith("发送报文") && !line.msg.startsWith("接收报文")) {
				for (String value : values) {
					assertFalse(line.msg, line.msg.contains(value));
				}
			}
		}
	}

	/** The radio finds the ME15 and the first reader of the app's list is picked. */
	private static void pickFoundReader() throws Exception {
		ShadowAlertDialog.reset();
		// Waits for discovery to start before the device is reported found, so the app sees the
		// find.
		assertTrue(Host.waitFor(() -> BluetoothAdapter.getDefaultAdapter().isDiscovering()));
		Host.bluetoothFound(ADDRESS, "ME15-4415");
		// Waits until the latest alert is the reader list, meaning it has a ListView.
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& ShadowAlertDialog.getLatestAlertDialog().getListView() != null));
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// Reset before the click, so later waits only see dialogs opened after this one.
		ShadowAlertDialog.reset();
		shadowOf(list).clickOnItem(0);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** POS收款 from the main screen: the amount typed in cents, the card presented to the reader. */
	private static Activity swiper(Activity main, String card, String cents) throws Exception {
		return pay(Host.open(main, R.id.main_icon_pos, AmountActivity.class), card, cents);
	}

	/** Types the amount, takes the first business type (and merchant), and the reader reads the card. */
	private static Activity pay(Activity amount, String card, String cents) throws Exception {
		Host.keyIn(amount, cents);
		// Set before submitting, so the reader returns this card.
		System.setProperty("newland.card", card);
		ShadowAlertDialog.reset();
		amount.findViewById(R.id.amount_submit).performClick();
		// Any choice dialogs (business type, merchant) are answered with their first item until
		// the swiper screen is started.
		while (shadowOf(amount).peekNextStartedActivity() == null) {
			assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
			AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
			ShadowAlertDialog.reset();
			shadowOf(list).clickOnItem(0);
		}
		ShadowAlertDialog.reset();
		return Host.opened(amount, SwiperActivity.class);
	}

	/** Types the PIN in the app's PIN dialog and presses the button. */
	private static void pin(String pin, int button) throws Exception {
		// Only the dialog with the PIN title is accepted.
		assertTrue(Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "请持卡人输入密码:".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Reset, so the next wait does not find this dialog again.
		ShadowAlertDialog.reset();
		((EditText) shadowOf(dialog).getView()).setText(pin);
		dialog.getButton(button).performClick();
	}

	private static void validate(Activity valid, String name, String id, String phone) {
		((EditText) valid.findViewById(R.id.valid_name)).setText(name);
		((EditText) valid.findViewById(R.id.valid_id)).setText(id);
		((EditText) valid.findViewById(R.id.valid_phone)).setText(phone);
		valid.findViewById(R.id.valid_sub).performClick();
	}
}
