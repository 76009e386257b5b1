/*
 * Lists the string array from extra "item" under the extra "title", and on a tap returns that
 * entry as RESULT_OK with extra "value" before finishing. Leaving without a tap sets no result in
 * this class.
 */
package com.miradex.mpos.activity.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.activity.R;

/**
 * 通用选择列表: 显示extra "item"中的选项,选中的选项以extra "value"返回
 */
public class CommonSelectActivity extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * Kept as a field so onItemClick can map the tapped position back to the same array the
	 * adapter displays.
	 */
	private String[] item;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_select);

		Intent intent = getIntent();
		item = intent.getStringArrayExtra("item");
		((TextView) findViewById(R.id.title_text)).setText(intent.getStringExtra("title"));
		LinearLayout reback = (LinearLayout) findViewById(R.id.title_reback);
		reback.setOnClickListener(new RebackAction(this));

		ListView list = (ListView) findViewById(R.id.select_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, item));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes item directly because the ArrayAdapter shows the array in order;
		// tapping the third row returns item[2].
		setResult(RESULT_OK, new Intent().putExtra("value", item[position]));
		finish();
	}
}
