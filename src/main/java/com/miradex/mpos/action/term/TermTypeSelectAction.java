/*
 * Steps back or forward through the terminal models in TermIC by moving the static
 * TermBindActivity.selectedIndex. It then shows that model's image, source, model name,
 * communication type and position. TermModelSelectAction later reads the same index when the
 * search is confirmed.
 */
package com.miradex.mpos.action.term;

import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.TextView;

import com.miradex.mpos.activity.R;
import com.miradex.mpos.activity.term.TermBindActivity;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.ic.TermIC;

public class TermTypeSelectAction implements View.OnClickListener {
	private TermBindActivity activity;

	private ImageSwitcher switcher;

	private TextView termSrcComp;

	private TextView termModelComp;

	private TextView termCommComp;

	private TextView termCount;

	/**
	 * 1 moves back and 2 moves forward; any other value keeps the index and only redraws.
	 */
	private int type = 0; // 上翻，下翻

	public TermTypeSelectAction(TermBindActivity activity, ImageSwitcher switcher, TextView termCount, int type) {
		this.activity = activity;
		this.switcher = switcher;
		this.termCount = termCount;
		this.type = type;
	}

	public void onClick(View v) {
		if (type == 1) {// 上一组
			// termImg's length bounds the index for all four TermIC arrays, so they must be
			// equally long; with six entries, stepping back from 0 gives 5.
			if (TermBindActivity.selectedIndex <= 0) {
				TermBindActivity.selectedIndex = TermIC.termImg.length - 1;
			} else {
				TermBindActivity.selectedIndex--;
			}
		} else if (type == 2) {// 下一组
			if (TermBindActivity.selectedIndex >= TermIC.termImg.length - 1) {
				TermBindActivity.selectedIndex = 0;
			} else {
				TermBindActivity.selectedIndex++;
			}
		}
		LogUtil.info("selectedIndex = [" + TermBindActivity.selectedIndex + "]");
		switcher.setBackgroundResource(TermIC.termImg[TermBindActivity.selectedIndex]);

		this.termSrcComp = (TextView) activity.findViewById(R.id.term_bind_src);
		this.termModelComp = (TextView) activity.findViewById(R.id.term_bind_model);
		this.termCommComp = (TextView) activity.findViewById(R.id.term_bind_comm);
		termSrcComp.setText(TermIC.termSrc[TermBindActivity.selectedIndex]);
		termModelComp.setText(TermIC.termModel[TermBindActivity.selectedIndex]);
		termCommComp.setText(TermIC.termComm[TermBindActivity.selectedIndex]);
		termCount.setText((TermBindActivity.selectedIndex + 1) + "/" + TermIC.termImg.length);
	}
}
