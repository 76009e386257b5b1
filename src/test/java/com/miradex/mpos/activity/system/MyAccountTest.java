package com.miradex.mpos.activity.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.miradex.mpos.Host;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.activity.web.WebActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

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
		main.findViewById(R.id.system_set_header).performClick();
		Activity info = next(main, MyInfoActivity.class);
		later();
		String text = Host.screenText(info);
		for (String shown : new String[] { "13800138000", "张伟", "张伟便利店", "已开通", "110105198003150017", "民生服务(0.49%)",
				"6222020200012345678", "中国工商银行北京建国路支行" }) {
			assertTrue(shown + " in " + text, text.contains(shown));
		}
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
	public void helpTitleOpensAndClosesItsAnswerAndAboutShowsVersion() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());
		main.findViewById(R.id.main_set_sybz).performClick();
		Activity help = next(main, HelpActivity.class);
		View answer = help.findViewById(R.id.help_102_3);
		assertEquals(View.GONE, answer.getVisibility());
		help.findViewById(R.id.help_102_1).performClick();
		assertEquals(View.VISIBLE, answer.getVisibility());
		help.findViewById(R.id.help_102_1).performClick();
		assertEquals(View.GONE, answer.getVisibility());

		main.findViewById(R.id.main_set_gywm).performClick();
		Activity about = next(main, AboutActivity.class);
		assertEquals("1.0", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
	}

	@Test
	public void webTilesOpenTheirPages() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());
		Object[][] tiles = { { R.id.main_icon_loan, "我要贷款", "http://www.mpos-portal.example/plugin.php?id=cxpform:style2&form_id=1" },
				{ R.id.main_icon_gdw, "我要理财", "http://www.guodaiwang.com/indexp2pmobile.html" },
				{ R.id.main_icon_xykbl, "我要办卡", "http://www.mpos-portal.example/plugin.php?id=cxpform:style2&form_id=2" } };
		for (Object[] tile : tiles) {
			main.findViewById((Integer) tile[0]).performClick();
			Activity web = next(main, WebActivity.class);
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
		main.findViewById(R.id.main_set_xgmm).performClick();
		Activity pwd = next(main, ModPwdActivity.class);
		ShadowAlertDialog.reset();
		changePassword(pwd, "", "654321", "654321");
		assertEquals("密码修改失败,原始密码不能为空", Host.messageShown());
		ShadowAlertDialog.reset();
		changePassword(pwd, "123456", "654321", "654320");
		assertEquals("密码修改失败,确认密码与新密码不一致", Host.messageShown());

		// 审核中的商户
		ShadowAlertDialog.reset();
		Activity reviewed = Host.mainScreen(Host.loginScreen(), "13900139000", "888888");
		reviewed.findViewById(R.id.main_set_smrz).performClick();
		assertEquals("审核中，请耐心等待.", Host.messageShown());

		// 资料被退回的商户: 申请表单类的网页先要补全资料, 显示退回原因; 实名表单查出空的真实姓名
		Activity returned = Host.mainScreen(Host.loginScreen(), "13700137000", "123456");
		returned.findViewById(R.id.main_icon_loan).performClick();
		Activity reason = next(returned, MyCertInfoActivity.class);
		later();
		assertEquals("资料审核未通过,请重新上传用户资料!\n原因:身份证反面照片不清晰, 请重新拍摄后提交", Host.messageShown());
		EditText trueName = (EditText) reason.findViewById(R.id.info_true_name);
		assertTrue(Host.waitFor(() -> "王芳".equals(trueName.getText().toString())));
		trueName.setText("");
		ShadowAlertDialog.reset();
		reason.findViewById(R.id.cert_next).performClick();
		assertEquals("请输入真实姓名", Host.messageShown());
		trueName.setText("王芳");
		((EditText) reason.findViewById(R.id.info_certno)).setText("11010819900708004");
		ShadowAlertDialog.reset();
		reason.findViewById(R.id.cert_next).performClick();
		assertEquals("请输入有效的身份证号", Host.messageShown());
	}

	private static void changePassword(Activity pwd, String old, String pwd1, String pwd2) {
		((EditText) pwd.findViewById(R.id.pwd1)).setText(old);
		((EditText) pwd.findViewById(R.id.pwd2)).setText(pwd1);
		((EditText) pwd.findViewById(R.id.pwd3)).setText(pwd2);
		pwd.findViewById(R.id.pwdBtn).performClick();
	}

	/** The screen the activity started last, brought up. */
	private static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Runs what a screen posted for later (the app posts its fills and downloads 100 ms ahead). */
	private static void later() {
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Width of the photo an image view shows, -1 for none. */
	private static int width(Activity activity, int id) {
		ImageView view = (ImageView) activity.findViewById(id);
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : -1;
	}
}
