/*
 * Exercises the account section against the mock back end: profile, real-name and settlement
 * forms, password change, help, about, and the web tiles. Three accounts appear, one approved, one
 * under review and one whose documents were returned, and each test logs in as the one whose state
 * it needs. Photos are checked by the bitmap width an image view holds: 96 for photos served from
 * the start, 64 after a retake through the host camera, -1 for none. That is how a test tells a
 * replaced photo from one left unchanged. later() runs the screens' posted fills before fields are
 * read.
 */
package com.miradex.mpos.activity.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.miradex.mpos.Host;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.activity.common.CommonSelectActivity;
import com.miradex.mpos.activity.web.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * "我的管家"的各项(我的资料, 实名认证, 结算卡, 修改密码, 使用帮助, 关于我们)与首页的网页图标, 经过真实的界面与后台模拟服务
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.DeviceTabHost.class, Host.DeviceTabSpec.class})
public class MyAccountTest {

	@Before
	public void startPosp() throws Exception {
		Host.startPosp();
	}

	@After
	public void stopPosp() {
		Host.stopPosp();
	}

	@Test
	public void profileShowsMerchantAndItsFivePhotos() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());
		// The header row on the main screen opens the profile.
		Activity info = Host.open(main, R.id.system_set_header, MyInfoActivity.class);
		later();
		String text = Host.screenText(info);
		// Each value only has to appear somewhere in the screen text, in any order.
		for (String shown : new String[] { "13800138000", "张伟", "张伟便利店", "已开通", "110105198003150017", "民生服务(0.49%)",
				"6222020200012345678", "中国工商银行北京建国路支行" }) {
			assertTrue(shown + " in " + text, text.contains(shown));
		}
		// Waits until all five views hold a 96-wide bitmap.
		int[] photos = { R.id.info_cert1, R.id.info_cert2, R.id.info_cert3, R.id.info_bank_1, R.id.info_bank_2 };
		assertTrue(Host.waitFor(() -> {
			for (int id : photos) {
				if (width(info, id) != 96) {
					return false;
				}
			}
			return true;
		}));
	}

	@Test
	public void realNameInfoEditedWithRetakenPhotoIsStoredAndReviewedAgain() throws Exception {
		// This account's documents were returned, so its forms can be edited.
		Activity main = Host.mainScreen(Host.loginScreen(), "13600136000", "123456");
		Activity form = Host.open(main, R.id.main_set_smrz, MyCertInfoActivity.class);
		later();
		EditText trueName = (EditText) form.findViewById(R.id.info_true_name);
		EditText address = (EditText) form.findViewById(R.id.info_address);
		// The form arrives already filled with the stored name and ID number.
		assertEquals("赵敏", trueName.getText().toString());
		assertEquals("110102198806060021", ((EditText) form.findViewById(R.id.info_certno)).getText().toString());
		trueName.setText("赵晓敏");
		address.setText("北京市海淀区中关村大街29号");
		// cert_next carries the edited fields on to the photo screen.
		form.findViewById(R.id.cert_next).performClick();

		Activity photos = Host.open(form, 0, MyCertFileActivity.class);
		int[] shown = { R.id.register_sfz_1, R.id.register_sfz_2, R.id.register_sfz_3 };
		assertTrue(Host.waitFor(() -> width(photos, shown[0]) == 96 && width(photos, shown[1]) == 96 && width(photos, shown[2]) == 96));
		// Only the second ID photo is retaken.
		retake(photos, R.id.register_sfz_2);
		ShadowAlertDialog.reset();
		photos.findViewById(R.id.cert_submit).performClick();
		assertEquals("修改商户资料成功", Host.messageShown());

		// 重新提交的资料: 重新审核, 我的资料中是新的资料
		Activity again = Host.mainScreen(Host.loginScreen(), "13600136000", "123456");
		again.findViewById(R.id.main_icon_pos).performClick();
		// After resubmission the merchant is under review, so the POS tile refuses.
		assertEquals("资料正在审核当中,请耐心等待!", Host.messageShown());
		Activity info = Host.open(again, R.id.system_set_header, MyInfoActivity.class);
		later();
		String text = Host.screenText(info);
		assertTrue(text, text.contains("赵晓敏") && text.contains("审核中"));
		// The first photo is still 96 wide and the second is 64, so only the retaken photo was
		// replaced.
		assertTrue(Host.waitFor(() -> width(info, R.id.info_cert1) == 96 && width(info, R.id.info_cert2) == 64));
	}

	@Test
	public void settlementCardLookedUpPickedStoredAndReviewedAgain() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen(), "13600136000", "123456");
		Activity form = Host.open(main, R.id.main_set_jsk, MySettleInfoActivity.class);
		later();
		EditText accountno = (EditText) form.findViewById(R.id.register_accountno);
		assertEquals("6228480010012345671", accountno.getText().toString());
		// The bank name is filled asynchronously. The wait's result is unchecked, and the assert
		// after it does the checking.
		Host.waitFor(() -> "中国农业银行".equals(text(form, R.id.bank_type_name)));
		assertEquals("中国农业银行", text(form, R.id.bank_type_name));
		assertEquals("北京市", text(form, R.id.register_province));
		assertEquals("中国农业银行北京朝阳支行", text(form, R.id.register_bank));

		accountno.requestFocus();
		accountno.setText("6222020200098765432");
		// Moving focus off the account field triggers the lookup of the new card's bank.
		form.findViewById(R.id.register_account_name).requestFocus();
		Host.waitFor(() -> "中国工商银行".equals(text(form, R.id.bank_type_name)));
		assertEquals("中国工商银行", text(form, R.id.bank_type_name));
		// Picks run province, then city, then branch, and each opens its own list screen.
		pick(form, R.id.register_province, "上海市");
		pick(form, R.id.register_city, "上海市");
		pick(form, R.id.register_bank, "中国工商银行上海漕溪北路支行");
		form.findViewById(R.id.settle_next).performClick();

		Activity photos = Host.open(form, 0, MySettleFileActivity.class);
		assertTrue(Host.waitFor(() -> width(photos, R.id.register_card_1) == 96 && width(photos, R.id.register_card_2) == 96));
		retake(photos, R.id.register_card_1);
		ShadowAlertDialog.reset();
		photos.findViewById(R.id.cert_submit).performClick();
		assertEquals("修改商户资料成功", Host.messageShown());

		Activity again = Host.mainScreen(Host.loginScreen(), "13600136000", "123456");
		Activity info = Host.open(again, R.id.system_set_header, MyInfoActivity.class);
		later();
		String text = Host.screenText(info);
		assertTrue(text, text.contains("6222020200098765432") && text.contains("中国工商银行上海漕溪北路支行") && text.contains("审核中"));
		// card_1 was retaken, so bank_1 shows 64 while bank_2 keeps 96.
		assertTrue(Host.waitFor(() -> width(info, R.id.info_bank_1) == 64 && width(info, R.id.info_bank_2) == 96));
	}

	@Test
	public void passwordChangedAndNeededAtNextLogin() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());
		Activity pwd = Host.open(main, R.id.main_set_xgmm, ModPwdActivity.class);
		// The old password is given, then the new one twice.
		changePassword(pwd, "123456", "246810", "246810");
		assertEquals("密码修改成功", Host.messageShown());

		ShadowAlertDialog.reset();
		Activity login = Host.loginScreen();
		// The old password must now fail.
		Host.submit(login, "13800138000", "123456");
		assertEquals("用户名或密码错误", Host.messageShown());
		Host.mainScreen(login, "13800138000", "246810");
	}

	@Test
	public void helpTitleOpensAndClosesItsAnswerAndAboutShowsVersion() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());
		Activity help = Host.open(main, R.id.main_set_sybz, HelpActivity.class);
		// The answer starts hidden, and each click on its title toggles it.
		View answer = help.findViewById(R.id.help_102_3);
		assertEquals(View.GONE, answer.getVisibility());
		help.findViewById(R.id.help_102_1).performClick();
		assertEquals(View.VISIBLE, answer.getVisibility());
		help.findViewById(R.id.help_102_1).performClick();
		assertEquals(View.GONE, answer.getVisibility());

		Activity about = Host.open(main, R.id.main_set_gywm, AboutActivity.class);
		assertEquals("1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
	}

	@Test
	public void webTilesOpenTheirPages() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());
		// Each row holds the tile id, the expected page title and the URL the web view must load.
		Object[][] tiles = { { R.id.main_icon_loan, "我要贷款", "http://www.mpos-portal.example/plugin.php?id=cxpform:style2&form_id=1" },
				{ R.id.main_icon_gdw, "我要理财", "http://www.guodaiwang.com/indexp2pmobile.html" },
				{ R.id.main_icon_xykbl, "我要办卡", "http://www.mpos-portal.example/plugin.php?id=cxpform:style2&form_id=2" } };
		for (Object[] tile : tiles) {
			// The click starts WebActivity, which Host.open then builds.
			main.findViewById((Integer) tile[0]).performClick();
			Activity web = Host.open(main, 0, WebActivity.class);
			assertEquals(tile[1], ((TextView) web.findViewById(R.id.title_text)).getText().toString());
			assertEquals(tile[2], shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
		}
	}

	@Test
	public void refusals() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());
		// 已通过审核的商户不能再改实名资料与结算卡
		main.findViewById(R.id.main_set_smrz).performClick();
		assertEquals("您已通过审核，无需重复提交资料.", Host.messageShown());
		ShadowAlertDialog.reset();
		main.findViewById(R.id.main_set_jsk).performClick();
		assertEquals("您已通过审核，无需重复提交资料.", Host.messageShown());

		// 修改密码: 空的原密码, 两次新密码不同
		Activity pwd = Host.open(main, R.id.main_set_xgmm, ModPwdActivity.class);
		ShadowAlertDialog.reset();
		changePassword(pwd, "", "654321", "654321");
		assertEquals("密码修改失败,原始密码不能为空", Host.messageShown());
		ShadowAlertDialog.reset();
		// The mismatch is reported for the correct old password, and a wrong old password with
		// matching new ones gets its own message.
		changePassword(pwd, "123456", "654321", "654320");
		assertEquals("密码修改失败,确认密码与新密码不一致", Host.messageShown());
		ShadowAlertDialog.reset();
		changePassword(pwd, "111111", "654321", "654321");
		assertEquals("密码修改失败,原始密码错误", Host.messageShown());

		// 审核中的商户
		ShadowAlertDialog.reset();
		// This account is under review, so the real-name entry refuses with a different message.
		Activity reviewed = Host.mainScreen(Host.loginScreen(), "13900139000", "888888");
		reviewed.findViewById(R.id.main_set_smrz).performClick();
		assertEquals("审核中，请耐心等待.", Host.messageShown());

		// 资料被退回的商户: 申请表单类的网页先要补全资料并显示退回原因; 实名表单检查空的真实姓名与身份证号的长度
		Activity returned = Host.mainScreen(Host.loginScreen(), "13600136000", "123456");
		// For a returned merchant, the loan tile opens the real-name form instead of the web page.
		Activity reason = Host.open(returned, R.id.main_icon_loan, MyCertInfoActivity.class);
		later();
		// The return reason is appended after a newline.
		assertEquals("资料审核未通过,请重新上传用户资料!\n原因:身份证反面照片不清晰, 请重新拍摄后提交", Host.messageShown());
		EditText trueName = (EditText) reason.findViewById(R.id.info_true_name);
		assertTrue(Host.waitFor(() -> "赵敏".equals(trueName.getText().toString())));
		trueName.setText("");
		ShadowAlertDialog.reset();
		reason.findViewById(R.id.cert_next).performClick();
		assertEquals("请输入真实姓名", Host.messageShown());
		trueName.setText("赵敏");
		((EditText) reason.findViewById(R.id.info_certno)).setText("11010219880606002");
		ShadowAlertDialog.reset();
		reason.findViewById(R.id.cert_next).performClick();
		assertEquals("请输入有效的身份证号", Host.messageShown());
	}

	/** Taps a photo, chooses the camera and takes a new one (the host's camera app); the uploaded photo shows. */
	private static void retake(Activity photos, int id) throws Exception {
		photos.findViewById(id).performClick();
		// Item 0 of the chooser is the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Host.takePhoto(photos);
		// A width of 64 marks the newly uploaded photo.
		assertTrue(Host.waitFor(() -> width(photos, id) == 64));
	}

	/** Taps a picker field and chooses the value in the list screen it opens. */
	private static void pick(Activity form, int field, String value) throws Exception {
		form.findViewById(field).performClick();
		later();
		Host.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		Activity select = Host.open(form, 0, CommonSelectActivity.class);
		ListView list = (ListView) select.findViewById(R.id.select_list);
		// The row is found in the item array passed to the list screen. A value missing from it
		// gives -1 and fails the assert.
		int position = Arrays.asList(select.getIntent().getStringArrayExtra("item")).indexOf(value);
		assertTrue(value, position >= 0);
		// Clicks the row through the adapter's view, as a tap would.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		assertTrue(select.isFinishing());
		// Robolectric does not deliver the list screen's result on its own, so it is handed to the
		// form by hand.
		shadowOf(form).receiveResult(select.getIntent(), shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals(value, text(form, field));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void changePassword(Activity pwd, String old, String pwd1, String pwd2) {
		((EditText) pwd.findViewById(R.id.pwd1)).setText(old);
		((EditText) pwd.findViewById(R.id.pwd2)).setText(pwd1);
		((EditText) pwd.findViewById(R.id.pwd3)).setText(pwd2);
		pwd.findViewById(R.id.pwdBtn).performClick();
	}

	/** Runs what a screen posted for later (the app posts its fills 100 ms ahead). */
	private static void later() {
		// One second covers the 100 ms delay the screens use for their fills.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Width of the photo an image view shows, -1 for none. */
	private static int width(Activity activity, int id) {
		ImageView view = (ImageView) activity.findViewById(id);
		// Views without a bitmap drawable report -1, so a placeholder never matches 96 or 64.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
	}
}
