/*
 * Water bill query screen: onCreate inflates the layout, then registerCompant wires the views. The
 * city label is prefilled from GPSUtil when it has a non-empty city. Tapping the label launches
 * CitySelectAction, and onActivityResult writes the chosen name back into the same label. The user
 * number field gets a focus hint handler and a click handler that clears leftover hint text, and
 * the query button is handed to WaterQueryAction.
 */
package com.miradex.mpos.activity.water;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.action.common.InputFocusAction;
import com.miradex.mpos.action.easy.CitySelectAction;
import com.miradex.mpos.action.easy.WaterQueryAction;
import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.util.GPSUtil;
import com.miradex.mpos.util.StrUtil;

public class WaterQueryActivity extends Activity {

	/**
	 * Kept as a field so onActivityResult can update it after the city picker returns.
	 */
	private TextView cityComp;

	private void registerCompant() {
		((TextView) this.findViewById(R.id.title_text)).setText("缴水费");

		LinearLayout layout = (LinearLayout) this.findViewById(R.id.title_reback);
		layout.setOnClickListener(new RebackAction(this));

		cityComp = (TextView) this.findViewById(R.id.water_area);
		cityComp.setOnClickListener(new CitySelectAction(this));
		GPSUtil gps = GPSUtil.getInstance();
		// When GPS has no city yet, the label keeps whatever text the layout gives it.
		if (!StrUtil.isEmpty(gps.getCity())) {
			cityComp.setText(gps.getCity());
		}

		EditText userComp = (EditText) this.findViewById(R.id.water_userno);
		userComp.setOnFocusChangeListener(new InputFocusAction(userComp, "请输入1-10位用户编号", InputType.TYPE_CLASS_TEXT, 10));
		userComp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				EditText comp = (EditText) view;
				// Any text beginning with "请输入" is treated as the hint and cleared, so a real
				// entry that happened to start with those characters would be wiped as well.
				if (comp.getText().toString().startsWith("请输入")) {
					comp.setText("");
				}
			}
		});

		Button login = (Button) this.findViewById(R.id.water_query);
		login.setOnClickListener(new WaterQueryAction(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_water_query);
		// Must run after setContentView, because every lookup inside it depends on the inflated
		// layout.
		registerCompant();

	}

	/**
	 * 参数回来赋值
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null intent or one without a "value" extra is ignored; resultCode is not checked, so
		// only the presence of the extra decides.
		if (data != null && data.hasExtra("value")) {
			if (requestCode == CitySelectAction.TYPE_CITY) {
				String areaName = data.getStringExtra("value");
				cityComp.setText(areaName);
			}
		}
	}

}
