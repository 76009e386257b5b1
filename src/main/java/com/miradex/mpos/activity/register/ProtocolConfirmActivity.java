/*
 * Agreement confirmation screen: the user ticks agreement, draws a signature on a SignView and
 * submits through SignatureSubmitAction, with a reset button that clears the drawing.
 */
package com.miradex.mpos.activity.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.miradex.mpos.action.common.CheckCommonAction;
import com.miradex.mpos.action.register.SignatureSubmitAction;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.util.SignView;

public class ProtocolConfirmActivity extends Activity {

	/**
	 * 签名
	 */
	private SignView signView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protocol_confirm);
		CheckBox check  = (CheckBox)findViewById(R.id.protocol_confirm_check);
		TextView confirmText = (TextView)findViewById(R.id.protocol_confirm_text);
		// Html.fromHtml renders the agreement title in red, and the text gets CheckCommonAction
		// with the checkbox, so taps on the text act on the box.
		confirmText.setText(Html.fromHtml("本人已阅读并同意<font color='red'>《金卡管家服务协议》</font>"));
		confirmText.setOnClickListener(new CheckCommonAction(check));
		signView = (SignView) findViewById(R.id.sign_image);
		Button resetBtn = (Button) findViewById(R.id.protocol_reset);
		resetBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				signView.clearScreen();
			}
		});
		Button submitBtn = (Button) findViewById(R.id.protocol_confirm);
		submitBtn.setOnClickListener(new SignatureSubmitAction(this));
	}

	@Override
	public void onBackPressed() {
		// Back opens ProtocolDisplayActivity and finishes this screen, so it does not remain in
		// the back stack beneath the display screen.
		Intent intent = new Intent(this, ProtocolDisplayActivity.class);
		startActivity(intent);
		finish();
	}
}
