/*
 * Keypad click handler that edits a ￥-prefixed two-decimal amount: code 11 resets it to zero, code
 * 12 deletes the last digit, and any other code appends num as a new last digit.
 */
package com.miradex.mpos.action.amount;

import android.view.View;
import android.widget.EditText;

import java.math.BigDecimal;

public class AmountSetAction implements View.OnClickListener {
	private EditText amount;
	private int num;

	public AmountSetAction(EditText amount, int num) {
		this.amount = amount;
		this.num = num;
	}

	@Override
	public void onClick(View v) {
		// 归零
		if (num == 11) {
			amount.setText("￥0.00");
		} else {
			// 去掉￥处理
			String money = amount.getText().toString().replace("￥", "");
			BigDecimal dec = new BigDecimal(money);
			if (num == 12) {
				// Drops the last digit, e.g. 12.35 / 10 = 1.235, truncated to 1.23.
				dec = dec.divide(BigDecimal.valueOf(10)).setScale(2, BigDecimal.ROUND_DOWN);
				amount.setText("￥" + dec.toString());
			} else {
				// Digits are appended only while the value is below 100000.
				if (dec.compareTo(BigDecimal.valueOf(100000)) <= -1) {
					// Shifts left and adds num as the new last digit, e.g. 1.23 * 1000 + 5 = 1235,
					// then / 100 = 12.35.
					dec = dec.multiply(BigDecimal.valueOf(1000)).add(BigDecimal.valueOf(num)).divide(BigDecimal.valueOf(100)).setScale(2, BigDecimal.ROUND_HALF_UP);
					amount.setText("￥" + dec.toString());
				}
			}
		}
	}
}
