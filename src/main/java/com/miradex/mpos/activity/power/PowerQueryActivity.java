/*
 * Electricity bill query screen. registerCompant sets up the title, city, user number and date
 * fields and the query button. onActivityResult writes back a city chosen through
 * CitySelectAction. The city view is kept as a field because both methods use it.
 */
package com.miradex.mpos.activity.power;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.action.common.InputFocusAction;
import com.miradex.mpos.action.easy.CitySelectAction;
import com.miradex.mpos.action.easy.PowerQueryAction;
import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.util.GPSUtil;
import com.miradex.mpos.util.StrUtil;

public class PowerQueryActivity extends Activity {

	/**
	 * 城市控件
	 */
	private TextView cityComp;

	/**
	 * 注册事件
	 */
	private void registerCompant() {
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setText("缴电费");
		LinearLayout reback = (LinearLayout) findViewById(R.id.title_reback);
		reback.setOnClickListener(new RebackAction(this));
		// 初始化城市
		cityComp = (TextView)findViewById(R.id.power_area);
		cityComp.setOnClickListener(new CitySelectAction(this));
		// 读取当前GPS城市
		GPSUtil gps = GPSUtil.getInstance();
		// The city from the GPSUtil singleton is applied only when non-empty; otherwise the text
		// from the layout stays.
		if(!StrUtil.isEmpty(gps.getCity())){
			cityComp.setText(gps.getCity());
		}
		// 用户编号
		EditText userComp = (EditText)findViewById(R.id.power_userno);
		userComp.setOnFocusChangeListener(new InputFocusAction(userComp,"请输入5-20位用户编号",InputType.TYPE_CLASS_TEXT,20));
		// 查询日期
		EditText dateComp = (EditText)findViewById(R.id.power_date);
		// The count of 6 fits the year-and-month form of the example in the hint, 201601.
		dateComp.setOnFocusChangeListener(new InputFocusAction(dateComp,"请输入查询日期,例如:201601",InputType.TYPE_CLASS_NUMBER,6));
		Button login = (Button) findViewById(R.id.power_query);
		login.setOnClickListener(new PowerQueryAction(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_power_query);
		registerCompant();
	}

	/**
	 * 回调方法
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the presence of the value extra is checked, not resultCode; a return with no data
		// leaves the city unchanged.
		if (data != null && data.hasExtra("value")) {
			// The value is applied only for the TYPE_CITY request code.
			if (requestCode == CitySelectAction.TYPE_CITY) {
				cityComp.setText(data.getStringExtra("value"));
			}
		}
	}

}
