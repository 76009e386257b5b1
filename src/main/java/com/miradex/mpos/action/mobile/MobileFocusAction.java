/*
 * Click listener for an EditText that turns its text red at size 30 and clears the text if it
 * still starts with the "请输入" prompt.
 */
package com.miradex.mpos.action.mobile;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;

public class MobileFocusAction implements View.OnClickListener {

	public MobileFocusAction() {
	}

	@Override
	public void onClick(View v) {
		EditText text = (EditText) v;
		text.setTextColor(Color.parseColor("#FF0000"));
		text.setTextSize(30);
		if (text.getText().toString().startsWith("请输入")) {
			text.setText("");
		}
	}
}
