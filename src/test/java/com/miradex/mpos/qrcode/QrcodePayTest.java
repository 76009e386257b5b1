/*
 * Runs both QR payment flows through the real screens: the amount screen, the payment screen, the
 * result screen and today's transaction list. Robolectric does not launch the activities an app
 * starts, so the helpers build each next screen from the intent the previous one started. They
 * also route activity results back by hand. Amounts are keyed in cents, so "1250" shows as ￥12.50
 * and "3000" as ￥30.00.
 */
package com.miradex.mpos.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TabHost;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;
import com.miradex.mpos.Host;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.qrcode.activity.QrcodeResultActivity;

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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import posp.server.QrcodeServlet;

/**
 * 生活服务的二维码收款: 扫码支付(顾客扫应用的二维码)与刷卡支付(应用拍顾客的付款码), 经过真实的界面与后台模拟服务.
 * 顾客的钱包App由QrcodeServlet.pay扮演, 相机由本测试扮演.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.DeviceTabHost.class, Host.DeviceTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrcodePayTest {

	/** 王芳的微信钱包(余额500.00)与赵强的支付宝钱包(余额20.00), 见stubs/posp/data/wallets.json */
	private static final String WECHAT = "134527839160452873";
	private static final String ALIPAY = "286130549728163054";

	@Before
	public void startPosp() throws Exception {
		Host.startPosp();
	}

	@After
	public void stopPosp() {
		Host.stopPosp();
	}

	@Test
	public void scanPayShowsTheOrderCodeTheCustomerPays() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());
		Activity scan = submit(amountScreen(main, R.id.main_icon_wx_scan, "1250"));
		ImageView code = (ImageView) scan.findViewById(R.id.wxpay_code);
		// The image is set asynchronously, so the test waits for it before decoding.
		assertTrue(Host.waitFor(() -> code.getDrawable() != null));
		// Real time at which the code appeared. The tap moment below is measured from it.
		long shown = System.nanoTime();
		// The wallet pays the decoded order and returns the channel order number that the result
		// screen must show.
		String channelOrderno = QrcodeServlet.pay(decode(((BitmapDrawable) code.getDrawable()).getBitmap()), WECHAT);

		// The app polls from 15 s on, every 3 s; "完成" tapped at 16 s queries 3 s later: both see the order paid.
		long tap = shown + 16_000_000_000L;
		// Keeps calling waitFor until real time passes the tap moment. The loop is needed because
		// a single call can return false before then, and the empty body is deliberate.
		while (!Host.waitFor(() -> System.nanoTime() > tap)) {
		}
		// Clears earlier alerts, so the null check after the tap sees only alerts raised from then
		// on.
		ShadowAlertDialog.reset();
		scan.findViewById(R.id.wxpay_finish).performClick();
		List<Intent> results = new ArrayList<Intent>();
		// Collects two started intents: one from the background poll and one from the finish
		// query. Both must carry the same amount, pay type and order number.
		assertTrue(Host.waitFor(() -> {
			Intent intent = shadowOf(scan).getNextStartedActivity();
			if (intent != null) {
				results.add(intent);
			}
			return results.size() == 2;
		}));
		for (String key : new String[] { "amount", "payType", "channelOrderno" }) {
			assertEquals(results.get(0).getStringExtra(key), results.get(1).getStringExtra(key));
		}
		Activity result = Robolectric.buildActivity(QrcodeResultActivity.class, results.get(0)).setup().get();
		String text = Host.screenText(result);
		for (String shows : new String[] { "￥12.50", "张伟便利店", "微信支付", channelOrderno }) {
			assertTrue(text, text.contains(shows));
		}
		// A paid order ends the "完成" query: no "等待支付中..." after it.
		ShadowLooper.idleMainLooper();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		String list = qrList(main);
		assertTrue(list, list.contains("扫码支付") && list.contains("12.50"));
	}

	@Test
	public void swiperPayChargesTheCustomersPaymentCode() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());
		Activity swiper = submit(amountScreen(main, R.id.main_icon_wx_swiper, "3000"));
		// The payment screen has already started the capture screen. This takes it and photographs
		// the wallet's code.
		Activity capture = next(swiper);
		photograph(capture, qrcode(WECHAT));
		// Delivers the code the capture screen read to the payment screen, which then charges it.
		handBack(swiper, capture);

		assertTrue(Host.waitFor(() -> shadowOf(swiper).peekNextStartedActivity() != null));
		Intent polled = shadowOf(swiper).getNextStartedActivity();
		String text = Host.screenText(Robolectric.buildActivity(QrcodeResultActivity.class, polled).setup().get());
		// The order number sits on the line under its label and begins with 4200.
		for (String shows : new String[] { "￥30.00", "张伟便利店", "微信支付", "订单号\n4200" }) {
			assertTrue(text, text.contains(shows));
		}
		swiper.findViewById(R.id.wxpay_finish).performClick();
		// Tapping finish queries the same order. Its result intent must match the polled one in
		// every key checked.
		Intent queried = Host.started(swiper, QrcodeResultActivity.class);
		for (String key : new String[] { "amount", "payType", "channelOrderno" }) {
			assertEquals(polled.getStringExtra(key), queried.getStringExtra(key));
		}
		String list = qrList(main);
		// The list gives a payment-code charge the same label as a scan payment.
		assertTrue(list, list.contains("扫码支付") && list.contains("30.00"));
	}

	@Test
	public void refusals() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());
		Activity amount = amountScreen(main, R.id.main_icon_wx_scan, "");
		amount.findViewById(R.id.amount_submit).performClick();
		assertEquals("请输入金额", Host.messageShown());
		// Clears the alert just checked, so the next check sees a new one.
		ShadowAlertDialog.reset();
		amount.findViewById(R.id.consum_one).performClick();
		amount.findViewById(R.id.amount_submit).performClick();
		assertEquals("金额要大于0.01", Host.messageShown());

		// A photo with no code, then a code no wallet has; and a wallet with too little balance.
		ShadowAlertDialog.reset();
		Activity unknown = submit(amountScreen(main, R.id.main_icon_wx_swiper, "1000"));
		Activity capture = next(unknown);
		// A plain white picture carries no code. The capture screen asks for another photo and
		// stays open for the second one.
		Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		blank.eraseColor(Color.WHITE);
		photograph(capture, blank);
		assertEquals("未识别到付款码,请重新拍照!", Host.messageShown());
		// This code is readable but matches no wallet. It is handed back, and the server must
		// refuse the charge.
		photograph(capture, qrcode("134500000000000000"));
		handBack(unknown, capture);

		// "5000" is 50.00, more than that wallet's 20.00 balance.
		Activity poor = submit(amountScreen(main, R.id.main_icon_wx_swiper, "5000"));
		capture = next(poor);
		photograph(capture, qrcode(ALIPAY));
		handBack(poor, capture);
		// Both refusals arrive asynchronously and in no fixed order, so the check scans every
		// shown alert for both response codes.
		assertTrue(Host.waitFor(() -> messages().contains("支付失败,响应码[14]") && messages().contains("支付失败,响应码[51]")));
	}

	/** From the second tab ("生活服务"): the icon's amount screen, with the digits keyed in. */
	private static Activity amountScreen(Activity main, int icon, String digits) {
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(1).performClick();
		// An empty digit string leaves the amount blank, which the refusal test relies on.
		main.findViewById(icon).performClick();
		Activity amount = next(main);
		Host.keyIn(amount, digits);
		return amount;
	}

	/** Today's QR list of "交易查询" (first tab). */
	private static String qrList(Activity main) {
		((TabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(0).performClick();
		main.findViewById(R.id.main_icon_trans_query).performClick();
		Activity trans = next(main);
		trans.findViewById(R.id.trans_code).performClick();
		// Advances the main looper one second, so work posted with a delay of up to a second runs
		// before the text is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		return Host.screenText(trans.findViewById(R.id.trans1_item));
	}

	/** Submits the amount and opens the payment screen it starts. */
	private static Activity submit(Activity amount) {
		amount.findViewById(R.id.amount_submit).performClick();
		return next(amount);
	}

	/** The screen the activity started. */
	private static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// A missing class ends the test as a failure rather than an error. If nothing was started,
		// the null intent throws a NullPointerException.
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup()
					.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The camera app: takes the picture into the file the capture screen names, and hands back. */
	private static void photograph(Activity capture, Bitmap picture) throws Exception {
		capture.findViewById(R.id.capture_btn).performClick();
		Intent camera = shadowOf(capture).getNextStartedActivity();
		// The capture button must start the standard camera intent with an output file.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The folder may not exist yet, so the camera side creates it.
		photo.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(photo)) {
			// PNG is lossless, so the quality argument has no effect and the code's pixels survive
			// exactly.
			picture.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		// As with a real camera writing to EXTRA_OUTPUT, the result has no data intent, so the app
		// must read the file itself.
		shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** The capture screen hands the code it read back to the screen that opened it. */
	private static void handBack(Activity swiper, Activity capture) {
		// Passes the capture screen's own intent as the request, along with its setResult code and
		// data, as the system does when a screen finishes.
		shadowOf(swiper).receiveResult(capture.getIntent(), shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	/** The customer's payment code as the wallet shows it. */
	private static Bitmap qrcode(String content) throws Exception {
		// Each module of the 300 by 300 matrix, quiet zone included, becomes one black or white
		// pixel.
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300);
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 300; x++) {
			for (int y = 0; y < 300; y++) {
				bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		return bitmap;
	}

	/** What the customer's wallet reads from the code on the screen. */
	private static String decode(Bitmap bitmap) throws Exception {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// Converts the ARGB pixels to luminance, binarizes them and tries every supported format.
		// A picture without a code makes ZXing throw NotFoundException.
		return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
	}

	/** The messages of the alerts shown so far. */
	private static List<String> messages() {
		List<String> messages = new ArrayList<String>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// ProgressDialog extends AlertDialog, so it is excluded to keep progress texts out of
			// the list.
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
				messages.add(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
			}
		}
		return messages;
	}
}
