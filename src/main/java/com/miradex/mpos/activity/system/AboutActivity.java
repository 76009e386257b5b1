package com.miradex.mpos.activity.system;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.util.Util;

/**
 * @classDesc: 功能说明：关于我们
 */
public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		((TextView) findViewById(R.id.title_text)).setText("关于我们");
		LinearLayout reback = (LinearLayout) findViewById(R.id.title_reback);
		reback.setOnClickListener(new RebackAction(this));
		// The version text is fetched from Util, with this activity as context, each time the
		// screen is created. It is not stored in the layout.
		String version = Util.getVersion(this);
		TextView appVersion = (TextView)findViewById(R.id.app_version);
		appVersion.setText(version);
		
		TextView aboutCom = (TextView)findViewById(R.id.about_com);
		aboutCom.setText("Example Corp 版权所有");
		
		TextView aboutRight = (TextView)findViewById(R.id.about_right);
		aboutRight.setText("@2016-2017 www.payapp.example All Rights Reserved");
	}
	
}
