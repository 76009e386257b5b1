/*
 * Builds the views for one row of a terminal list in code rather than XML. A row is a horizontal
 * grey container. It holds an icon column picked from the terminal type and a text column showing
 * type, serial number and a display name. The name is looked up in nameMap by serial number. Each
 * builder returns a fresh view for the caller to add.
 */
package com.miradex.mpos.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.activity.R;
import com.miradex.mpos.bean.TermBean;

import java.util.List;
import java.util.Map;

public class TermListUtil {
	
	/**
	 * Only the Activity and nameMap are read in this class: the Activity is passed into the
	 * builders as a view context, and nameMap is read by getTermRemark.
	 */
	private Activity activity;
	private Handler handler;
	private List<TermBean> termList;
	/**
	 * Maps a terminal serial number to the name shown under it; it must not be null when
	 * getTermRemark runs.
	 */
	private Map<String, String> nameMap;
	
	/**
	 * 构造函数
	 */
	public TermListUtil(Activity activity, Handler handler, List<TermBean> termList, Map<String, String> nameMap) {
		this.activity = activity;
		this.handler = handler;
		this.termList = termList;
		this.nameMap = nameMap;
	}
	
	/**
	 * 新建布局
	 */
	private LinearLayout getTermItem(Activity activity){
		// Full-width row with 10px margins on left, top and right but none below, so stacked rows
		// are separated only by the top margin.
		LinearLayout.LayoutParams termItemLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		termItemLayout.setMargins(10, 10, 10, 0);
		LinearLayout termItem = new LinearLayout(activity);
		termItem.setOrientation(LinearLayout.HORIZONTAL);
		termItem.setBackgroundColor(Color.parseColor("#DAD9D9"));
		termItem.setLayoutParams(termItemLayout);
		return termItem;
	}
	
	/**
	 * 终端图标
	 */
	private LinearLayout getTermIcon(Activity activity, String termType) {
		LinearLayout.LayoutParams common = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(common);

		// 终端品牌图标
		ImageView termTypeIcon = new ImageView(activity);
		// Grey is only the fallback: setBackgroundResource below replaces it for each listed type,
		// so an unlisted type such as a null one shows a plain grey box.
		termTypeIcon.setBackgroundColor(Color.parseColor("#A4A4A4"));
		// Comparing with the constant first avoids a NullPointerException when termType is null.
		if ("ME30".equals(termType)) {
			termTypeIcon.setBackgroundResource(R.drawable.term_type_me30);
		} else if ("ME15".equals(termType)) {
			termTypeIcon.setBackgroundResource(R.drawable.term_type_me15);
		} else if ("MI1210".equals(termType)) {
			termTypeIcon.setBackgroundResource(R.drawable.term_type_mi1210);
		} else if ("M368".equals(termType)) {
			termTypeIcon.setBackgroundResource(R.drawable.term_type_m368);
		} else if ("M188".equals(termType)) {
			termTypeIcon.setBackgroundResource(R.drawable.term_type_m188);
		} else if ("I21A".equals(termType)) {
			termTypeIcon.setBackgroundResource(R.drawable.term_type_i21a);
		} else if ("I21B".equals(termType)) {
			termTypeIcon.setBackgroundResource(R.drawable.term_type_i21b);
		} else if ("S100".equals(termType)){
			termTypeIcon.setBackgroundResource(R.drawable.term_type_s100);
		}
		// The icon is added with wrap-content size, so the drawable's own size sets the column
		// width.
		linearLayout.addView(termTypeIcon, common);
		return linearLayout;
	}
	
	/**
	 * 终端说明
	 */
	private LinearLayout getTermRemark(Activity activity, TermBean term){
		LinearLayout.LayoutParams common = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Kept as a separate params object from common, because common is reused for each child
		// TextView while this one belongs to the container.
		LinearLayout.LayoutParams containerLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout linearLayout = new LinearLayout(activity);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(containerLayout);
		// Left padding of 10px puts space between the icon column and the text column.
		linearLayout.setPadding(10, 5, 0, 0);
		TextView termType = new TextView(activity);
		termType.setText(term.getTermType());
		termType.setTextSize(16);
		linearLayout.addView(termType, common);
		TextView termSerialno = new TextView(activity);
		termSerialno.setText(term.getSerialno());
		termSerialno.setTextSize(14);
		linearLayout.addView(termSerialno, common);
		TextView termName = new TextView(activity);
		// A serial number missing from nameMap gives an empty third line rather than the text
		// "null", so each row keeps three lines.
		if(nameMap.containsKey(term.getSerialno())) {
			termName.setText(nameMap.get(term.getSerialno()));
		} else {
			termName.setText("");
		}
		termName.setTextSize(14);
		linearLayout.addView(termName, common);
		return linearLayout;
	}
}
