/*
 * Offers the cities of the province reported by GPSUtil in CommonSelectActivity. The province name
 * is looked up in BankUtil.AREA. If it is found, its city names become the list items with a fixed
 * title, and the activity starts with TYPE_CITY as its request code. If the name is not found, a
 * message is shown and no picker opens.
 */
package com.miradex.mpos.action.easy;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.miradex.mpos.activity.common.CommonSelectActivity;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.util.BankUtil;
import com.miradex.mpos.util.GPSUtil;
import com.miradex.mpos.util.UIUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Description 根据GPS取省份城市-通用选择器事件
 */
public class CitySelectAction implements View.OnClickListener {

	// 城市选择
	public static final int TYPE_CITY = 4;
	private Activity activity;

	public CitySelectAction(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Reads the province from the shared GPSUtil instance at click time, so the list reflects
		// the latest location it holds.
		GPSUtil gps = GPSUtil.getInstance();
		Intent intent = new Intent(this.activity, CommonSelectActivity.class);
		// 弹出框信息
		List<String> list = new ArrayList<>();

		// 根据省份获取城市列表
		String provinceName = gps.getProvince();
		LogUtil.info("省份:" + provinceName);
		// The GPS province must match an AREA key exactly; if it is null or unknown, there is no
		// city list to show.
		Map<String, String> cityMap = BankUtil.AREA.get(provinceName);
		if (cityMap == null) {
			UIUtil.showMessage(new MessageHandler(this.activity), "无法获取所在省份,请稍后再试");
			return;
		}
		// City names come from the keys of the province's map and keep its iteration order; the
		// area-code values are not used here.
		Set<String> citySet = cityMap.keySet();
		Iterator<String> cityIt = citySet.iterator();
		while (cityIt.hasNext()) {
			String cityName = cityIt.next();
			list.add(cityName);
		}

		// Copies the list into an array because the picker receives its items as a string array
		// extra.
		String[] item = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			item[i] = list.get(i);
		}
		// 显示城市列表
		intent.putExtra("item", item);
		intent.putExtra("title", "请选择所在地区");
		this.activity.startActivityForResult(intent, TYPE_CITY);
	}
}
