/*
 * Swaps an input field between a hint text and real input as focus changes. The constructor puts
 * the hint in the field. Gaining focus while the hint is shown clears it, opens the keyboard and
 * applies the requested input type and length. Losing focus with an empty field restores the hint,
 * plain text input and a 30-character limit.
 */
package com.miradex.mpos.action.common;

import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.miradex.mpos.util.Util;

/**
 * @Description 输入框焦点事件，获得焦点时清空提示文字，失去焦点且为空时恢复提示文字
 */
public class InputFocusAction implements View.OnFocusChangeListener {

	/**
	 * Limit used while the hint is shown, so a hint up to 30 characters fits whatever input length
	 * is later applied.
	 */
	private final static InputFilter[] common = {new InputFilter.LengthFilter(30)};

	// 初始化值
	private String tip;

	private InputMethodManager manager;

	// 输入限制
	private InputFilter[] filters;

	// 输入模式
	private int inputType;

	public InputFocusAction(EditText text, String tip, int inputType, int length) {
		text.setText(tip);
		this.inputType = inputType;
		this.tip = tip;
		this.filters = new InputFilter[]{new InputFilter.LengthFilter(length)};
		this.manager = (InputMethodManager) text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		EditText text = (EditText) v;
		// 有焦点-清空默认初始值
		if (this.tip.equals(text.getText().toString()) && hasFocus) {
			this.manager.showSoftInput(text, 0);
			text.setText("");
			// 设置输入模式
			text.setInputType(this.inputType);
			if (this.filters != null) {
				text.setFilters(this.filters);
			}
		}

		// 失去焦点-初始化默认值
		if (!hasFocus && Util.isEmpty(text.getText())) {
			// 放开长度设置
			text.setFilters(common);
			// 赋初始化值
			text.setText(this.tip);
			// Switches back to plain text so the hint shows as readable text even if the input
			// type was numeric or password.
			text.setInputType(InputType.TYPE_CLASS_TEXT);
		}
	}
}
