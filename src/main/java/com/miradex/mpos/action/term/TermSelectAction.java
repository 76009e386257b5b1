/*
 * Steps through the terminals held in TermStartActivity's arrays by moving the shared static
 * selectedIndex back or forward. It then redraws the image, the model, Bluetooth name and serial
 * number labels, and the position counter. Last, it sets the enable button's text from the
 * terminal's stored status.
 */
package com.miradex.mpos.action.term;

import android.view.View;
import android.widget.Button;
import android.widget.ImageSwitcher;
import android.widget.TextView;

import com.miradex.mpos.activity.R;
import com.miradex.mpos.activity.term.TermStartActivity;
import com.miradex.mpos.bean.TermBean;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.TermDao;
import com.miradex.mpos.util.StrUtil;

/**
 * 终端方向选择
 * 
 * 
 */
public class TermSelectAction implements View.OnClickListener {
	private TermStartActivity activity;

	private ImageSwitcher switcher;

	private TextView termSerialnoComp;

	private TextView termBTNameComp;

	private TextView termModelComp;

	private TextView termCount;

	private Button searchComp;

	private TermDao termDao;

	/**
	 * 1 steps back and 2 steps forward; any other value leaves the index alone and only redraws
	 * the current entry.
	 */
	private int type = 0; // 上翻，下翻

	public TermSelectAction(TermStartActivity activity, ImageSwitcher switcher, TextView termCount, Button searchComp, int type) {
		this.activity = activity;
		this.switcher = switcher;
		this.termCount = termCount;
		this.searchComp = searchComp;
		this.type = type;
		this.termDao = new TermDao(activity);
	}

	public void onClick(View v) {
		if (type == 1) {// 上一组
			// The index wraps around: with five images, stepping back from 0 gives 4, and stepping
			// forward from 4 gives 0.
			if (TermStartActivity.selectedIndex <= 0) {
				TermStartActivity.selectedIndex = activity.img.length - 1;
			} else {
				TermStartActivity.selectedIndex--;
			}
		} else if (type == 2) {// 下一组
			if (TermStartActivity.selectedIndex >= activity.img.length - 1) {
				TermStartActivity.selectedIndex = 0;
			} else {
				TermStartActivity.selectedIndex++;
			}
		}
		LogUtil.info("selectedIndex = [" + TermStartActivity.selectedIndex + "]");
		switcher.setBackgroundResource(activity.img[TermStartActivity.selectedIndex]);
		this.termModelComp = (TextView) activity.findViewById(R.id.term_model);
		this.termBTNameComp = (TextView) activity.findViewById(R.id.term_btname);
		this.termSerialnoComp = (TextView) activity.findViewById(R.id.term_serialno);
		termModelComp.setText(activity.model[TermStartActivity.selectedIndex]);
		termBTNameComp.setText(activity.btName[TermStartActivity.selectedIndex]);
		termSerialnoComp.setText(activity.serialno[TermStartActivity.selectedIndex]);
		// The counter is one-based, so index 2 of five models reads 3/5.
		termCount.setText((TermStartActivity.selectedIndex + 1) + "/" + activity.model.length);

		// 启用按钮
		searchComp.setText("立即启用");
		if (StrUtil.isEmpty(activity.serialno[TermStartActivity.selectedIndex]))
			return;
		try {
			TermBean term = termDao.getBySerialno(activity.serialno[TermStartActivity.selectedIndex]);
			LogUtil.info(term.toString());
			if (term.getStatus().equals("1")) {
				searchComp.setText("已启用");
			}
		} catch (Exception e) {
			LogUtil.error("获取终端信息出错", e);
		}
	}
}
