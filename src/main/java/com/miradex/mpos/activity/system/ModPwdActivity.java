/*
 * Shows the change-password form, which has three masked fields for the old password, the new
 * password and its confirmation. Each field gets a focus listener with the argument 20. There is
 * also a back control, and the submit button hands the activity to PwdUpdateAction.
 */
package com.miradex.mpos.activity.system;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.action.common.InputFocusAction;
import com.miradex.mpos.action.main.PwdUpdateAction;
import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.activity.R;

/**
 * @classDesc: 功能说明：密码主页
 */
public class ModPwdActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		((TextView) findViewById(R.id.title_text)).setText("修改密码");
		final EditText pwd1 = (EditText) findViewById(R.id.pwd1);
		// All three password fields share the same input type and the same trailing argument of
		// 20, so changing one without the others makes them differ.
		pwd1.setOnFocusChangeListener(new InputFocusAction(pwd1, "请输入原密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 20));
		final EditText pwd2 = (EditText) findViewById(R.id.pwd2);
		pwd2.setOnFocusChangeListener(new InputFocusAction(pwd2, "请输入新密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 20));
		final EditText pwd3 = (EditText) findViewById(R.id.pwd3);
		pwd3.setOnFocusChangeListener(new InputFocusAction(pwd3, "请确认新密码", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, 20));
		LinearLayout reback = (LinearLayout)findViewById(R.id.title_reback);
		reback.setOnClickListener(new RebackAction(this));
		Button pwdBtn = (Button)findViewById(R.id.pwdBtn);
		// Validation and any server call are not done in this class; the button's action receives
		// only the activity.
		pwdBtn.setOnClickListener(new PwdUpdateAction(this));
	}
}
