/*
 * TextWatcher that puts dashes into a phone number as it is typed and names the carrier from the
 * first three digits. beforeTextChanged records in STATUS whether the last edit added or removed
 * one character. afterTextChanged reads that flag to add or strip a dash, then looks up the
 * three-digit prefix in the sorted tables of MobileRechargeAction.
 */
package com.miradex.mpos.action.mobile;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.miradex.mpos.comm.util.LogUtil;

import java.util.Arrays;

/*
 * 自动格式化手机号
 * 根据号段显示运营商
 */
public class MobileKeyAction implements TextWatcher {

	private static final int STATUS_ADD = 1;
	private static final int STATUS_DEL = 2;

	/**
	 * Kind of the last one-character edit; edits of other sizes keep the previous value, and 0
	 * means none seen yet.
	 */
	private int STATUS = 0;

	private EditText editText;
	private TextView mobileType;

	public MobileKeyAction(EditText editText, TextView mobileType) {
		this.editText = editText;
		this.mobileType = mobileType;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// 增加
		if (count == 0 && after == 1) {
			STATUS = STATUS_ADD;
		}
		// 删除
		if (count == 1 && after == 0) {
			STATUS = STATUS_DEL;
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		String context = editText.getText().toString();
		if (context.startsWith("请输入")) {
			return;
		}
		int length = context.length();
		if (STATUS == STATUS_ADD) {
			// Reaching 3 or 8 characters by typing appends a dash, so typing 13812345678 shows
			// 138-1234-5678.
			if (length == 3 || length == 8) {
				editText.append("-");
			}
		} else if (STATUS == STATUS_DEL) {
			// Deleting the dash from "138-1234-" leaves length 8, and the digit before it is cut
			// too, giving "138-123".
			if (length == 3 || length == 8) {
				// 删除分隔符后同时删除其前一位字符
				editText.setText(context.substring(0,
						context.length() - 1));
				editText.requestFocusFromTouch();
				// 移动光标到字符串最后位置
				editText.setSelection(editText.getText().length());
			}
		}
		// 根据前三位显示手机类型
		if (context.length() >= 3) {
			try {
				// A non-numeric prefix throws here and the catch clears the label; a prefix found
				// in no table leaves the label's earlier text.
				int start = Integer.parseInt(context.substring(0, 3));
				if (Arrays.binarySearch(MobileRechargeAction.TYPE_LT, start) > -1) {
					mobileType.setText("中国联通");
				} else if (Arrays.binarySearch(MobileRechargeAction.TYPE_YD, start) > -1) {
					mobileType.setText("中国移动");
				} else if (Arrays.binarySearch(MobileRechargeAction.TYPE_DX, start) > -1) {
					mobileType.setText("中国电信");
				}
			} catch (Exception e) {
				LogUtil.error("查找手机类型出错", e);
				mobileType.setText("");
			}
		} else {
			mobileType.setText("");
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
}
