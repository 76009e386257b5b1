/*
 * Drives terminal binding and enabling end to end through the real screens, using Host to log in,
 * open screens from the main menu, run the Bluetooth search and read the alert shown. Each test
 * starts the simulated backend before it runs and stops it afterwards, also clearing every system
 * property that begins with "newland.". The reader's serial is injected by setting
 * "newland.serial." plus ADDRESS before a search. The search helper then picks the found reader
 * and, on the bind screen, returns the TermUseActivity the app starts. shown, row and text flatten
 * views into strings, so a whole screen state is compared in one assertion.
 */
package com.miradex.mpos.activity.term;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.miradex.mpos.Host;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.bean.TermBean;
import com.miradex.mpos.bean.TermBindBean;
import com.miradex.mpos.dao.impl.TermDao;
import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 设备绑定与设备管理(启用), 经过真实的界面、App自己的蓝牙搜索、新大陆读卡器与后台模拟服务
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.DeviceTabHost.class, Host.DeviceTabSpec.class})
public class TermFlowTest {

	// Address the simulated radio reports the reader at; the "newland.serial." property keyed by
	// it sets the serial the reader hands over during discovery.
	private static final String ADDRESS = "00:11:22:33:44:30";

	@Before
	public void startPosp() throws Exception {
		Host.startPosp();
	}

	@After
	public void stopPosp() {
		Host.stopPosp();
		// Without this, a serial set in one test would still be answered by the reader in the next
		// test.
		Host.clearProperties("newland.");
	}

	@Test
	public void bindAnMe30FromTheStock() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());
		Activity bind = Host.open(main, R.id.main_set_sbbd, TermBindActivity.class);
		// Opening the bind screen shows the first of nine models, and the counter reads
		// position/total.
		assertEquals("Newland\nME30\n蓝牙\n1/9", shown(bind));
		assertEquals(R.drawable.term_me30, shadowOf(bind.findViewById(R.id.term_type_img).getBackground()).getCreatedFromResId());
		StringBuilder models = new StringBuilder();
		// Nine right taps walk the whole list: the ninth lands on ME30 again, so the list wraps
		// around instead of stopping at the end.
		for (int i = 0; i < 9; i++) {
			bind.findViewById(R.id.term_type_right).performClick();
			models.append(text(bind, R.id.term_bind_model)).append(' ');
		}
		assertEquals("ME15 I21A I21B S100 RY8100 M368 M188 MI1210 ME30 ", models.toString());
		// A tenth tap shows ME15 at 2/9, so the counter keeps following the position after
		// wrapping.
		bind.findViewById(R.id.term_type_right).performClick();
		assertEquals("Newland\nME15\n蓝牙\n2/9", shown(bind));

		// 再次打开: 显示且搜索第一个型号
		bind = Host.open(main, R.id.main_set_sbbd, TermBindActivity.class);
		// A fresh screen starts back at ME30 1/9, so the position chosen on an earlier screen is
		// not kept.
		assertEquals("Newland\nME30\n蓝牙\n1/9", shown(bind));
		// Set before the search, because the reader reports its serial during discovery.
		System.setProperty("newland.serial." + ADDRESS, "N3000120010");
		Activity use = search(bind, R.id.bind_search, "ME30-4430");
		assertEquals("Newland\nME30\n蓝牙\nME30-4430\nN3000120010", text(use, R.id.term_bind_src) + "\n" + text(use, R.id.term_bind_model)
				+ "\n" + text(use, R.id.term_bind_comm) + "\n" + text(use, R.id.term_bind_bt_name) + "\n" + text(use, R.id.term_bind_serialno));

		// Binding stores the terminal with status "0" and does not start it, which the last two
		// assertions check.
		use.findViewById(R.id.bind_submit).performClick();
		assertEquals("绑定成功!", Host.messageShown());
		TermBean term = new TermDao(use).getBySerialno("N3000120010");
		assertEquals("ME30", term.getTermType());
		assertEquals("0", term.getStatus());
		assertTrue(new TermDao(use).listStartedTerm().isEmpty());
	}

	@Test
	public void enableTheMe30() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());
		Activity first = Host.open(main, R.id.main_set_sbgl, TermStartActivity.class);
		// Lets the main looper run for 100 ms so the list of bound terminals loads before its rows
		// are read.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// The logged-in merchant has two bound terminals, so the counter reads 1/2 and then 2/2
		// after one right tap.
		assertEquals("ME30 N3000120001 立即启用 1/2", row(first));
		first.findViewById(R.id.term_type_right).performClick();
		assertEquals("M188 M1880350007 立即启用 2/2", row(first));

		// 再次打开: 从第一行翻页
		Activity start = Host.open(main, R.id.main_set_sbgl, TermStartActivity.class);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// Right and then left returns to the first row, so paging is checked in both directions on
		// a fresh screen.
		start.findViewById(R.id.term_type_right).performClick();
		assertEquals("M188 M1880350007 立即启用 2/2", row(start));
		start.findViewById(R.id.term_type_left).performClick();
		assertEquals("ME30 N3000120001 立即启用 1/2", row(start));
		// Matches the serial bound on the ME30 row, so enabling passes the serial comparison.
		System.setProperty("newland.serial." + ADDRESS, "N3000120001");
		// No Bluetooth name is given here, so search expects Host.search to return the address
		// itself.
		search(start, R.id.term_start, null);
		assertEquals("终端[N3000120001]启用成功", Host.messageShown());
		// Exactly one terminal is started after enabling, and it is the one whose serial the
		// reader reported.
		List<TermBean> started = new TermDao(start).listStartedTerm();
		assertEquals(1, started.size());
		assertEquals("N3000120001", started.get(0).getSerialno());
	}

	@Test
	public void refusals() throws Exception {
		// 没有绑定任何终端: 设备管理转到设备绑定
		Activity main = Host.mainScreen(Host.loginScreen(), "13900139000", "888888");
		// A merchant with no bound terminal opens device management and lands on TermBindActivity
		// instead of TermStartActivity.
		Host.open(main, R.id.main_set_sbgl, TermBindActivity.class);

		// bindScreen skips discovery and submits an unknown serial, so the refusal comes from the
		// backend's answer.
		assertEquals("绑定失败,终端[N3000199999]不存在", bindScreen(main, "N3000199999"));
		assertEquals("绑定失败,终端[N3000120001]已被其他商户绑定", bindScreen(main, "N3000120001"));
		// Neither refusal stores a terminal locally.
		assertTrue(new TermDao(main).listAll().isEmpty());

		// 启用时搜索到的设备机身号与绑定的不同
		main = Host.mainScreen(Host.loginScreen());
		Activity start = Host.open(main, R.id.main_set_sbgl, TermStartActivity.class);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// The reader reports N3000120010 while the bound row holds N3000120001; the message lists
		// found/bound, and nothing is started.
		System.setProperty("newland.serial." + ADDRESS, "N3000120010");
		search(start, R.id.term_start, "ME30-4430");
		assertEquals("找不到蓝牙设备[N3000120010/N3000120001]", Host.messageShown());
		assertTrue(new TermDao(start).listStartedTerm().isEmpty());
	}

	/**
	 * Taps the search button, the radio finds the reader at ADDRESS, and the first device of the
	 * app's list is picked; in binding, the screen the app then opens.
	 */
	private static Activity search(Activity screen, int button, String name) throws Exception {
		// With a null name, the expected value falls back to ADDRESS.
		assertEquals(name == null ? ADDRESS : name, Host.search(screen, button, ADDRESS, name));
		// Only binding hands over to another screen; when enabling, the outcome is read from the
		// alert instead.
		if (!(screen instanceof TermBindActivity)) {
			return null;
		}
		// The use screen is started from discovery off the test thread, so this polls until an
		// intent is queued.
		assertTrue(Host.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(TermUseActivity.class.getName(), next.getComponent().getClassName());
		// the discovery disconnects the reader once it has handed over the serial: no second screen
		assertTrue(Host.waitFor(() -> ConnUtils.getDeviceManager().getDeviceConnState() != DeviceManager.DeviceConnState.CONNECTED));
		// Checked after the connection has dropped, so any second start from the same discovery
		// would already be queued.
		assertNull(shadowOf(screen).getNextStartedActivity());
		// Robolectric does not launch the queued intent, so the screen is built from it here.
		return Robolectric.buildActivity(TermUseActivity.class, next).setup().get();
	}

	/** The bind screen as the app opens it for a found reader, and the answer to "绑定". */
	private static String bindScreen(Activity from, String serialno) throws Exception {
		// Filled the way discovery fills it for the ME30; only the serial varies between calls.
		TermBindBean termBind = new TermBindBean();
		termBind.setImg(R.drawable.term_me30);
		termBind.setSrc("Newland");
		termBind.setModel("ME30");
		termBind.setComm("蓝牙");
		termBind.setBtName("ME30-4430");
		termBind.setSerialno(serialno);
		Activity use = Robolectric.buildActivity(TermUseActivity.class, new Intent(from, TermUseActivity.class).putExtra("termBind", termBind))
				.setup().get();
		// Forgets earlier dialogs, so messageShown returns the answer to this submit.
		ShadowAlertDialog.reset();
		use.findViewById(R.id.bind_submit).performClick();
		return Host.messageShown();
	}

	// Source, model, communication type and counter, joined with newlines in that order.
	private static String shown(Activity bind) {
		return text(bind, R.id.term_bind_src) + "\n" + text(bind, R.id.term_bind_model) + "\n" + text(bind, R.id.term_bind_comm) + "\n"
				+ text(bind, R.id.term_count);
	}

	// Model, serial, start button label and counter, joined with spaces.
	private static String row(Activity start) {
		return text(start, R.id.term_model) + " " + text(start, R.id.term_serialno) + " " + text(start, R.id.term_start) + " "
				+ text(start, R.id.term_count);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
