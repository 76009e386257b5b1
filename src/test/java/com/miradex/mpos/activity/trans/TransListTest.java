/*
 * Walks the transaction query screen through its today, yesterday and seven-day views, pages the
 * seven-day list by scrolling, then opens one transaction's detail. The simulated backend is
 * started before each test and stopped after it. Counts, totals and rows are polled with
 * Host.waitFor after idling the main looper, because the data arrives asynchronously. rows counts
 * only list children that respond to clicks, so any child without a listener is left out of the
 * totals.
 */
package com.miradex.mpos.activity.trans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.Host;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.util.TransScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * 交易查询: 今日/昨日/七日的刷卡交易, 滚到底部加载下一页直到没有更多, 点开一笔看明细
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.DeviceTabHost.class, Host.DeviceTabSpec.class})
public class TransListTest {

	@Before
	public void startPosp() throws Exception {
		Host.startPosp();
	}

	@After
	public void stopPosp() {
		Host.stopPosp();
	}

	/** 列表中的交易行(可点开明细的行) **/
	private static int rows(LinearLayout list) {
		// A child adds 1 only if it has a click listener; for example, 3 clickable rows among 5
		// children give 3.
		int n = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			n += list.getChildAt(i).hasOnClickListeners() ? 1 : 0;
		}
		return n;
	}

	@Test
	public void listPagesToItsEndAndOpensDetail() throws Exception {
		Activity main = Host.mainScreen(Host.loginScreen());
		Activity summary = Host.open(main, R.id.main_icon_trans_query, TransSummaryActivity.class);
		TextView count = (TextView) summary.findViewById(R.id.trans_count);
		TextView amount = (TextView) summary.findViewById(R.id.trans_amount);
		LinearLayout list = (LinearLayout) summary.findViewById(R.id.trans1_item);
		// Idles the main looper so the query for today is sent before its results are polled.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(Host.waitFor(() -> "3".equals(count.getText().toString())));
		assertEquals("484.50", amount.getText().toString());
		// Today's three transactions all fit on the first page.
		assertEquals(3, rows(list));

		summary.findViewById(R.id.trans_yesterday).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(Host.waitFor(() -> "4".equals(count.getText().toString())));
		assertEquals("1349.80", amount.getText().toString());
		assertEquals(4, rows(list));

		summary.findViewById(R.id.trans_sevenday).performClick();
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(Host.waitFor(() -> "23".equals(count.getText().toString())));
		assertEquals("5614.90", amount.getText().toString());
		// The seven-day total is 23, but only 10 rows are shown, so the first page holds ten.
		assertEquals(10, rows(list));
		TransScrollView scroll = (TransScrollView) summary.findViewById(R.id.trans_scroll);
		// Each scroll to the bottom loads one more page: 10 rows become 20, then 23, with three on
		// the last page.
		for (int expect : new int[] { 20, 23 }) {
			scroll.scrollTo(0, list.getHeight());
			// computeScroll is called directly after scrollTo; the test relies on it to run the
			// scroll view's bottom check.
			scroll.computeScroll();
			assertTrue(Host.waitFor(() -> rows(list) == expect));
		}
		// A third scroll finds nothing more: the load ends with running false, finish true and
		// still 23 rows.
		scroll.scrollTo(0, list.getHeight());
		scroll.computeScroll();
		assertTrue(Host.waitFor(() -> !TransScrollView.running));
		assertTrue(TransScrollView.finish);
		assertEquals(23, rows(list));

		// Clicking the first seven-day row opens its detail.
		list.getChildAt(0).performClick();
		Activity detail = Host.open(summary, 0, TransDetailActivity.class);
		TextView amountText = (TextView) detail.findViewById(R.id.detail_amount);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertTrue(Host.waitFor(() -> "￥56.50".equals(amountText.getText().toString())));
		assertEquals("800000000101", ((TextView) detail.findViewById(R.id.detail_refno)).getText().toString());
		assertEquals("6225 88** ***** 678", ((TextView) detail.findViewById(R.id.detail_cardno)).getText().toString());
		assertEquals("招商银行", ((TextView) detail.findViewById(R.id.detail_bank_name)).getText().toString());
		assertEquals("百货批发", ((TextView) detail.findViewById(R.id.detail_biz_type)).getText().toString());
		Host.waitFor(() -> ((ImageView) detail.findViewById(R.id.detail_ticket)).getDrawable() != null);
		BitmapDrawable signature = (BitmapDrawable) ((ImageView) detail.findViewById(R.id.detail_ticket)).getDrawable();
		// The signature image is decoded at a width of 200 pixels.
		assertEquals(200, signature.getBitmap().getWidth());
	}
}
