/*
 * Walks registration through real screens against the backend that Host starts: protocol,
 * signature, basic data with an SMS code, settlement, five photos, summary and success. It then
 * logs the new merchant in. Other tests check refusals in registration and password recovery, the
 * range of generated codes, a summary submitted without settlement data, and the city list for
 * Chongqing. The helpers next, open and choose follow the started-activity intents that
 * Robolectric records and build each target screen. They record every controller that open
 * creates, so teardown can shut those screens down.
 */
package com.miradex.mpos.activity.register;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miradex.mpos.Host;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.activity.common.CommonSelectActivity;
import com.miradex.mpos.activity.login.LoginActivity;
import com.miradex.mpos.activity.system.FindPwdActivity;
import com.miradex.mpos.bean.MerchBean;
import com.miradex.mpos.dao.impl.MerchDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * 登录界面 → 注册协议 → 签名 → 基本资料 → 结算信息 → 资质照片 → 资料确认 → 注册成功, 经过真实的界面与后台模拟服务;
 * 新商户审核中, 可以登录; 以及注册与找回密码中被拒的情形
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {Host.DeviceTabHost.class, Host.DeviceTabSpec.class})
public class RegisterFlowTest {

	// Only screens built through open are listed here; those built by Host or inside choose are
	// not closed by the teardown.
	private final List<ActivityController<? extends Activity>> opened = new ArrayList<ActivityController<? extends Activity>>();

	@Before
	public void startPosp() throws Exception {
		Host.startPosp();
	}

	/** 短信验证码的60秒倒计时线程在测试之后还会改按钮文字: 关掉打开过的界面, 不再重新布局 */
	@After
	public void stopPosp() {
		for (ActivityController<? extends Activity> controller : opened) {
			// Runs the lifecycle in its normal order, so each screen is torn down the way the
			// platform would do it.
			controller.pause().stop().destroy();
		}
		Host.stopPosp();
	}

	@Test
	public void registerFromLoginScreenThenLogIn() throws Exception {
		Activity basic = signProtocol(Host.loginScreen());

		type(basic, R.id.register_mobile, "13700137000");
		basic.findViewById(R.id.register_msgfetch).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The idle above lets the fetch finish; getMsgCode then gives the code this screen
		// received for the number.
		String code = ((RegisterBasicActivity) basic).getMsgCode();
		// 只有发出的验证码, 且只对发送验证码的号码有效
		type(basic, R.id.register_valid_code, "0000");
		basic.findViewById(R.id.register_next).performClick();
		assertEquals("短信验证码有误", Host.messageShown());
		type(basic, R.id.register_valid_code, code);
		// The correct code with a different number must still be refused.
		type(basic, R.id.register_mobile, "13500135000");
		basic.findViewById(R.id.register_next).performClick();
		assertEquals("短信验证码有误", Host.messageShown());
		// Switching back to the number the code was sent for makes the code valid again for the
		// final submit.
		type(basic, R.id.register_mobile, "13700137000");
		type(basic, R.id.register_true_name, "王芳");
		type(basic, R.id.register_merch_name, "王芳花店");
		type(basic, R.id.register_address, "北京市海淀区中关村大街1号");
		type(basic, R.id.register_certno, "110108199002020048");
		basic.findViewById(R.id.register_next).performClick();
		Activity settle = next(basic, RegisterSettleActivity.class);

		type(settle, R.id.register_accountno, "6222020200098765432");
		type(settle, R.id.register_account_name, "王芳");
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// The bank code, name and image fill in from the account number. The wait's result is not
		// asserted because the next lines assert each value and give a clearer failure.
		Host.waitFor(() -> "102".equals(text(settle, R.id.bank_type_code)));
		assertEquals("102", text(settle, R.id.bank_type_code));
		assertEquals("中国工商银行", text(settle, R.id.bank_type_name));
		assertNotNull(settle.findViewById(R.id.bank_type_img).getBackground());
		// Each choice goes through choose, which opens the shared select list and hands the picked
		// value back to this screen.
		choose(settle, R.id.register_province, "北京市");
		choose(settle, R.id.register_city, "北京市");
		choose(settle, R.id.register_bank, "中国工商银行北京西单支行");
		settle.findViewById(R.id.settle_next).performClick();
		Activity file = next(settle, RegisterFileActivity.class);

		// For each of the five photo slots: tap it, take item 0 of the source dialog, let
		// Host.takePhoto supply the picture, then wait until the slot shows a bitmap.
		for (int id : new int[] { R.id.register_sfz_1, R.id.register_sfz_2, R.id.register_sfz_3, R.id.register_card_1, R.id.register_card_2 }) {
			file.findViewById(id).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			Host.takePhoto(file);
			ImageView photo = (ImageView) file.findViewById(id);
			assertTrue(Host.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable));
		}
		file.findViewById(R.id.file_submit).performClick();
		Activity summary = next(file, RegisterSummaryActivity.class);

		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		String shown = Host.screenText(summary);
		// The summary must repeat the values entered on the earlier screens: mobile, merchant
		// name, ID number, account number and branch.
		for (String field : new String[] { "13700137000", "王芳花店", "110108199002020048", "6222020200098765432", "中国工商银行北京西单支行" }) {
			assertTrue(shown, shown.contains(field));
		}
		// The summary shows the same five photos again; each may load late, so each is awaited.
		for (int id : new int[] { R.id.register_sfz_1, R.id.register_sfz_2, R.id.register_sfz_3, R.id.register_card_1, R.id.register_card_2 }) {
			ImageView photo = (ImageView) summary.findViewById(id);
			assertTrue(Host.waitFor(() -> photo.getDrawable() instanceof BitmapDrawable));
		}
		summary.findViewById(R.id.summary_submit).performClick();
		Activity success = next(summary, RegisterSuccessActivity.class);

		success.findViewById(R.id.success_login).performClick();
		Activity login = next(success, LoginActivity.class);
		// The password is the last six digits of the registered mobile: 13700137000 gives 137000.
		Host.mainScreen(login, "13700137000", "137000");
		// After this login, the locally stored merchant record carries status "2".
		assertEquals("2", new MerchDao(login).getLastMerch().getStatus());
	}

	@Test
	public void refusals() throws Exception {
		Activity confirm = protocolConfirmScreen(Host.loginScreen());
		// The confirm button is pressed three times: unticked gives the agreement prompt, ticked
		// without a drawing gives the too-simple signature prompt, and ticked with a drawing moves
		// on.
		confirm.findViewById(R.id.protocol_confirm).performClick();
		assertEquals("请先同意该协议!", Host.messageShown());
		ShadowAlertDialog.reset();
		// Tapping the agreement text ticks the agreement.
		confirm.findViewById(R.id.protocol_confirm_text).performClick();
		confirm.findViewById(R.id.protocol_confirm).performClick();
		assertEquals("签名过于简单,请用正楷进行签名!", Host.messageShown());
		ShadowAlertDialog.reset();
		Host.draw(confirm.findViewById(R.id.sign_image));
		confirm.findViewById(R.id.protocol_confirm).performClick();
		Activity basic = next(confirm, RegisterBasicActivity.class);

		// A number that is already registered is refused at the code fetch, before any code is
		// used.
		type(basic, R.id.register_mobile, "13800138000");
		basic.findViewById(R.id.register_msgfetch).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("当前账号已存在!", Host.messageShown());
		ShadowAlertDialog.reset();
		type(basic, R.id.register_mobile, "13700137000");
		basic.findViewById(R.id.register_msgfetch).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		String code = ((RegisterBasicActivity) basic).getMsgCode();
		// Adding 1 always gives a different number, for example "0123" becomes "124" and "9999"
		// becomes "10000". parseInt drops leading zeros, so the typed text may also be shorter.
		type(basic, R.id.register_valid_code, Integer.toString(Integer.parseInt(code) + 1));
		basic.findViewById(R.id.register_next).performClick();
		assertEquals("短信验证码有误", Host.messageShown());
		ShadowAlertDialog.reset();
		type(basic, R.id.register_valid_code, code);
		type(basic, R.id.register_true_name, "王芳");
		// A merchant name that already exists is refused at the next step even though the code is
		// correct.
		type(basic, R.id.register_merch_name, "张伟便利店");
		basic.findViewById(R.id.register_next).performClick();
		assertEquals("商户名称已经存在", Host.messageShown());
		ShadowAlertDialog.reset();

		// 照片: 基本资料已如该步骤所存, 还没有拍照
		MerchBean merch = new MerchBean();
		merch.setMobile("13700137000");
		merch.setMerchName("王芳花店");
		// The record is stored through MerchDao directly, so the file screen has a merchant to
		// work on without the earlier steps.
		new MerchDao(basic).add(merch);
		// A null intent is passed because the file screen reads its data from the stored record
		// here.
		Activity file = open(RegisterFileActivity.class, null);
		file.findViewById(R.id.file_submit).performClick();
		assertEquals("有照片未上传，请重新上传！", Host.messageShown());
		ShadowAlertDialog.reset();

		Activity login = Host.loginScreen();
		// The reset link leads to password recovery, which the next call checks.
		login.findViewById(R.id.login_reset).performClick();
		Activity find = next(login, FindPwdActivity.class);
		type(find, R.id.find_mobile, "13800138000");
		find.findViewById(R.id.find_msgfetch).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		code = ((FindPwdActivity) find).getMsgCode();
		// Same trick as in registration: the code plus 1 can never match.
		type(find, R.id.find_msgcode, Integer.toString(Integer.parseInt(code) + 1));
		find.findViewById(R.id.btn_find).performClick();
		assertEquals("短信验证码有误", Host.messageShown());
		ShadowAlertDialog.reset();
		type(find, R.id.find_msgcode, code);
		// With the code now right, the checks that remain are the empty new password, then two
		// passwords that differ.
		type(find, R.id.find_pwd1, "");
		find.findViewById(R.id.btn_find).performClick();
		assertEquals("密码修改失败,新密码不能为空", Host.messageShown());
		ShadowAlertDialog.reset();
		type(find, R.id.find_pwd1, "111111");
		type(find, R.id.find_pwd2, "222222");
		find.findViewById(R.id.btn_find).performClick();
		assertEquals("密码修改失败,确认密码与新密码不一致", Host.messageShown());
	}

	/** 验证码取自全部四位数: 已注册的号码得到提示后再次获取, 二十次里总有不以1开头的 */
	@Test
	public void verificationCodeTakesAnyFourDigits() throws Exception {
		RegisterBasicActivity basic = (RegisterBasicActivity) signProtocol(Host.loginScreen());
		type(basic, R.id.register_mobile, "13800138000");
		Set<String> first = new HashSet<String>();
		for (int i = 0; i < 20; i++) {
			ShadowAlertDialog.reset();
			basic.findViewById(R.id.register_msgfetch).performClick();
			assertEquals("当前账号已存在!", Host.messageShown());
			// The code must be exactly four digits even when the number is refused; the first
			// digit of each is gathered into the set.
			assertTrue(basic.getMsgCode(), basic.getMsgCode().matches("\\d{4}"));
			first.add(basic.getMsgCode().substring(0, 1));
		}
		assertTrue(first.toString(), first.size() > 1);
	}

	@Test
	public void summaryWithoutSettlementSaysSoAndClosesTheProgress() throws Exception {
		// 资料确认: 记录如基本资料一步所存, 还没有结算信息
		MerchBean merch = new MerchBean();
		merch.setProtocol("/files/sign.png");
		merch.setMobile("13700137000");
		merch.setTrueName("王芳");
		merch.setMerchName("王芳花店");
		merch.setIdentityCard("110108199002020048");
		merch.setAddress("北京市海淀区中关村大街1号");
		MerchDao merchDao = new MerchDao(RuntimeEnvironment.getApplication());
		merchDao.add(merch);
		// Business type 14 is set on the stored record before the summary screen reads it.
		merchDao.setBizType(14);
		Activity summary = open(RegisterSummaryActivity.class, null);
		ShadowAlertDialog.reset();
		summary.findViewById(R.id.summary_submit).performClick();
		// With no settlement data, the message names the account number as null.
		assertEquals(";Accountno:null", Host.messageShown());
		// The progress dialog opened for the submit must be closed again after the refusal.
		assertTrue(Host.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing())));
	}

	/** 登录界面 → 注册协议 → 勾选同意并签名 → 基本资料界面 */
	private Activity signProtocol(Activity login) throws Exception {
		Activity confirm = protocolConfirmScreen(login);
		confirm.findViewById(R.id.protocol_confirm_text).performClick();
		// Without a drawing the confirm is refused as too simple, as refusals shows.
		Host.draw(confirm.findViewById(R.id.sign_image));
		confirm.findViewById(R.id.protocol_confirm).performClick();
		return next(confirm, RegisterBasicActivity.class);
	}

	private Activity protocolConfirmScreen(Activity login) throws Exception {
		// Login, then the register link to the protocol display, then its signature button to the
		// confirm screen.
		login.findViewById(R.id.login_user_register).performClick();
		Activity protocol = next(login, ProtocolDisplayActivity.class);
		protocol.findViewById(R.id.protocol_signature).performClick();
		return next(protocol, ProtocolConfirmActivity.class);
	}

	/** 等待界面启动下一个界面并打开它 */
	private Activity next(Activity from, Class<? extends Activity> expected) throws Exception {
		// peek does not remove the intent, so the wait can retry; getNextStartedActivity then
		// takes it off, so the next call sees only later starts.
		assertTrue(Host.waitFor(() -> shadowOf(from).peekNextStartedActivity() != null));
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails at once if the screen started a different activity than the one expected.
		assertEquals(expected.getName(), intent.getComponent().getClassName());
		return open(expected, intent);
	}

	private Activity open(Class<? extends Activity> screen, Intent intent) {
		// setup runs the activity to resumed and visible, so views are laid out before tests click
		// them.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
		opened.add(controller);
		return controller.get();
	}

	/** 点选择框, 在通用选择列表中选中一项, 结果交回原界面 */
	private void choose(Activity activity, int id, String value) throws Exception {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(Host.waitFor(() -> shadowOf(activity).peekNextStartedActivityForResult() != null));
		// The for-result start is taken off the queue here.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		// The same start is also on the plain started list. Taking it off there too keeps a later
		// next from picking up the select screen.
		assertEquals(request, shadowOf(activity).getNextStartedActivity());
		Activity select = Robolectric.buildActivity(CommonSelectActivity.class, request).setup().get();
		ListView list = (ListView) select.findViewById(R.id.select_list);
		// The position comes from the "item" array in the request, so the value must be one of the
		// offered items or the assertion fails.
		int position = java.util.Arrays.asList(request.getStringArrayExtra("item")).indexOf(value);
		assertTrue(value, position >= 0);
		list.performItemClick(null, position, position);
		// Picking an item must finish the select screen, which sets the result passed back on the
		// next line.
		assertTrue(select.isFinishing());
		// Hands the select screen's result code and intent to the caller's result handling, as if
		// the select screen had returned.
		shadowOf(activity).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		// The chosen value must now show in the field that was tapped.
		assertEquals(value, text(activity, id));
	}

	private static void type(Activity activity, int id, String value) {
		EditText edit = (EditText) activity.findViewById(id);
		edit.requestFocus();
		edit.setText(value);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** 直辖市重庆: 开户城市列表里有重庆市本身 */
	@Test
	public void chongqingListsItsOwnCity() throws Exception {
		// An empty Intent starts the settlement screen with no extras.
		Activity settle = open(RegisterSettleActivity.class, new Intent());
		choose(settle, R.id.register_province, "重庆市");
		choose(settle, R.id.register_city, "重庆市");
	}
}
