/*
 * Colours a keypad view with the pressed colour on touch-down and the released colour on every
 * other touch action, so a move also resets it.
 */
package com.miradex.mpos.action.amount;

import android.view.MotionEvent;
import android.view.View;

import com.miradex.mpos.activity.R;

/**
 * 金额键盘按下时切换背景色的触摸监听类,点击事件照常处理
 */
public class NumberTouchAction implements View.OnTouchListener {

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundColor(v.getResources().getColor(R.color.system_item_pressed));
		} else {
			v.setBackgroundColor(v.getResources().getColor(R.color.system_item_released));
		}
		// Returning false leaves the event unconsumed, so the click listener still fires.
		return false;
	}
}
