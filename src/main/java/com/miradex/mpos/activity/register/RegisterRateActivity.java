/*
 * Shows the business-type choices, where each of three checkboxes is paired with a description
 * label whose taps go through CheckCommonAction. All three boxes are checked in code and made
 * non-clickable, so the screen always presents every type selected. Next goes on through
 * InitRegisterSettleAction.
 */
package com.miradex.mpos.activity.register;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.action.common.CheckCommonAction;
import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.action.register.InitRegisterSettleAction;
import com.miradex.mpos.activity.R;

/**
 * 运营参数选择项
 */
public class RegisterRateActivity extends Activity{

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_rate);
		
		TextView textView = (TextView)findViewById(R.id.title_text);
		textView.setText("业务类型");
		LinearLayout reback = (LinearLayout)findViewById(R.id.title_reback);
		reback.setOnClickListener(new RebackAction(this));
		
		
		CheckBox c1 = (CheckBox)findViewById(R.id.info_open_t1);
		TextView c1desc = (TextView)findViewById(R.id.info_t1_desc);
		c1desc.setOnClickListener(new CheckCommonAction(c1));
		
		CheckBox c0 = (CheckBox)findViewById(R.id.info_open_t0);
		TextView c0desc = (TextView)findViewById(R.id.info_t0_desc);
		c0desc.setOnClickListener(new CheckCommonAction(c0));
		
		CheckBox cn = (CheckBox)findViewById(R.id.info_open_tn);
		TextView cndesc = (TextView)findViewById(R.id.info_tn_desc);
		cndesc.setOnClickListener(new CheckCommonAction(cn));
		
		// The boxes are checked before being made non-clickable; setClickable(false) stops direct
		// touch toggling of the box but not changes made in code.
		c0.setChecked(true);
		c1.setChecked(true);
		cn.setChecked(true);
		c0.setClickable(false);
		c1.setClickable(false);
		cn.setClickable(false);
		
		Button btn = (Button)findViewById(R.id.register_next);
		btn.setOnClickListener(new InitRegisterSettleAction(this));
	}
	
}
