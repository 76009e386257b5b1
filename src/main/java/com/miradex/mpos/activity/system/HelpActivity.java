/*
 * Builds the help screen as a list of tappable entries. Each entry is three views (title, image
 * and body), and tapping a title hands its image and body to ShowHelpAction. The entries are
 * grouped by id prefixes 1xx, 2xx and 3xx, with 4, 9 and 5 entries respectively.
 */
package com.miradex.mpos.activity.system;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.action.help.ShowHelpAction;
import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.activity.R;

/**
 * @classDesc: 功能说明：使用帮助首页
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		((TextView) findViewById(R.id.title_text)).setText("使用帮助");
		LinearLayout reback = (LinearLayout) findViewById(R.id.title_reback);
		reback.setOnClickListener(new RebackAction(this));
		// Each call wires one entry. A help item added to the layout needs a matching bind line
		// here, or its title will not respond to taps.
		bind(R.id.help_101_1, R.id.help_101_2, R.id.help_101_3);
		bind(R.id.help_102_1, R.id.help_102_2, R.id.help_102_3);
		bind(R.id.help_103_1, R.id.help_103_2, R.id.help_103_3);
		bind(R.id.help_104_1, R.id.help_104_2, R.id.help_104_3);
		
		bind(R.id.help_201_1, R.id.help_201_2, R.id.help_201_3);
		bind(R.id.help_202_1, R.id.help_202_2, R.id.help_202_3);
		bind(R.id.help_203_1, R.id.help_203_2, R.id.help_203_3);
		bind(R.id.help_204_1, R.id.help_204_2, R.id.help_204_3);
		bind(R.id.help_205_1, R.id.help_205_2, R.id.help_205_3);
		bind(R.id.help_206_1, R.id.help_206_2, R.id.help_206_3);
		bind(R.id.help_207_1, R.id.help_207_2, R.id.help_207_3);
		bind(R.id.help_208_1, R.id.help_208_2, R.id.help_208_3);
		bind(R.id.help_209_1, R.id.help_209_2, R.id.help_209_3);
		
		bind(R.id.help_301_1, R.id.help_301_2, R.id.help_301_3);
		bind(R.id.help_302_1, R.id.help_302_2, R.id.help_302_3);
		bind(R.id.help_303_1, R.id.help_303_2, R.id.help_303_3);
		bind(R.id.help_304_1, R.id.help_304_2, R.id.help_304_3);
		bind(R.id.help_305_1, R.id.help_305_2, R.id.help_305_3);
	}
	/**
	 * Arguments must be given in title, image, content order. All three ids must exist in
	 * activity_help, because the views are cast to fixed types and the title is used directly to
	 * set a listener.
	 */
	private void bind(int title, int image, int content){
		TextView tit = (TextView)findViewById(title);
		ImageView img = (ImageView)findViewById(image);
		TextView con = (TextView)findViewById(content);
		tit.setOnClickListener(new ShowHelpAction(img, con));
	}
	
}
