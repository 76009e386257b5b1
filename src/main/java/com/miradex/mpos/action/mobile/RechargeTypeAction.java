/*
 * Click listener for one recharge amount tile out of three. On a click it highlights its own tile
 * and resets the other two. It then gives the pay button a new MobileRechargeAction carrying that
 * amount, so the last tile tapped decides what is charged.
 */
package com.miradex.mpos.action.mobile;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class RechargeTypeAction implements View.OnClickListener {

	public static final int TYPE_50 = 50;
	public static final int TYPE_100 = 100;
	public static final int TYPE_300 = 300;

	private Activity activity;
	private Handler handler;

	/**
	 * Chooses the branch in onClick; any value other than 50, 100 or 300 makes the click do
	 * nothing.
	 */
	private int type = 0;
	private TextView charge50;
	private TextView charge100;
	private TextView charge300;

	private Button btn;

	public RechargeTypeAction(Activity activity, Handler handler,
			TextView charge50, TextView charge100, TextView charge300,
			Button btn, int type) {
		this.activity = activity;
		this.handler = handler;
		this.charge50 = charge50;
		this.charge100 = charge100;
		this.charge300 = charge300;
		this.btn = btn;
		this.type = type;
	}

	@Override
	public void onClick(View v) {
		if (type == TYPE_50) {
			// The chosen tile gets a blue background with white text, and the other two go back to
			// white with black text.
			charge50.setBackgroundColor(Color.parseColor("#4BAAEA"));
			charge50.setTextColor(Color.parseColor("#FFFFFF"));

			charge100.setBackgroundColor(Color.parseColor("#FFFFFF"));
			charge100.setTextColor(Color.parseColor("#000000"));

			charge300.setBackgroundColor(Color.parseColor("#FFFFFF"));
			charge300.setTextColor(Color.parseColor("#000000"));

			// Stops any running animation on the pay button before it gets its new listener.
			btn.clearAnimation();
			// The amount goes on as a two-decimal string, so 50 becomes "50.00" in the intent
			// built by MobileRechargeAction.
			btn.setOnClickListener(new MobileRechargeAction(activity, handler, "50.00"));
		} else if (type == TYPE_100) {
			charge100.setBackgroundColor(Color.parseColor("#4BAAEA"));
			charge100.setTextColor(Color.parseColor("#FFFFFF"));

			charge50.setBackgroundColor(Color.parseColor("#FFFFFF"));
			charge50.setTextColor(Color.parseColor("#000000"));

			charge300.setBackgroundColor(Color.parseColor("#FFFFFF"));
			charge300.setTextColor(Color.parseColor("#000000"));

			btn.clearAnimation();
			btn.setOnClickListener(new MobileRechargeAction(activity, handler, "100.00"));
		} else if (type == TYPE_300) {
			charge300.setBackgroundColor(Color.parseColor("#4BAAEA"));
			charge300.setTextColor(Color.parseColor("#FFFFFF"));

			charge100.setBackgroundColor(Color.parseColor("#FFFFFF"));
			charge100.setTextColor(Color.parseColor("#000000"));

			charge50.setBackgroundColor(Color.parseColor("#FFFFFF"));
			charge50.setTextColor(Color.parseColor("#000000"));

			btn.clearAnimation();
			btn.setOnClickListener(new MobileRechargeAction(activity, handler, "300.00"));
		}
	}

}
