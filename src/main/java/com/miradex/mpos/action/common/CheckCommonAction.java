/*
 * Click listener that flips the given check box, so tapping a whole row toggles it like the box
 * itself.
 */
package com.miradex.mpos.action.common;

import android.view.View;
import android.widget.CheckBox;

/**
 * @Description 多选框通用事件，点击整块区域时改变复选框状态
 */
public class CheckCommonAction implements View.OnClickListener {
	private CheckBox check;

	public CheckCommonAction(CheckBox check) {
		this.check = check;
	}

	@Override
	public void onClick(View v) {
		this.check.setChecked(!this.check.isChecked());
	}

}
