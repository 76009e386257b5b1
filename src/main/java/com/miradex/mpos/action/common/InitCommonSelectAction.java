/*
 * Opens a picker for the bank branch's province, city or sub-branch, as chosen by selectType. A
 * click reads the province, city, bank-type code and bank name fields. For 1 and 2 it builds the
 * list from BankUtil.AREA and opens CommonSelectActivity at once. For 3 it checks the entries and
 * then runs a remote query on a worker thread. onClick sets the handler, field values and intent,
 * and run() then reuses them, so run() depends on a prior onClick.
 */
package com.miradex.mpos.action.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.activity.common.CommonSelectActivity;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.util.BankUtil;
import com.miradex.mpos.util.StrUtil;
import com.miradex.mpos.util.UIUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * @Description 初始化通用选择组件事件-银行开户行省份/城市/联行行号
 */
public class InitCommonSelectAction implements View.OnClickListener, Runnable {

	/**
	 * Read from the bank_type_code view on each click and sent as arg1 in the branch query.
	 */
	private String bankTypeCode;
	private String cityName;
	private Handler handler;

	/**
	 * Built in onClick and filled later by run() for type 3, so the same intent carries the branch
	 * list.
	 */
	private Intent intent;
	// 开户行所在省份
	private String provinceName;
	private Activity activity;
	// 弹出内容类型
	private int selectType;

	public InitCommonSelectAction(Activity activity, int selectType) {
		this.activity = activity;
		this.selectType = selectType;
	}

	@Override
	public void onClick(View v) {
		ProgressDialog pd = UIUtil.createProgressDialog(this.activity);
		// A new handler is made per click; run() reports progress and messages through this same
		// instance.
		this.handler = new MessageHandler(pd, this.activity);

		// 初始化开户行省份信息
		TextView provinceComp = (TextView) this.activity.findViewById(R.id.register_province);
		this.provinceName = provinceComp.getText().toString();

		// 初始化开户行城市信息
		TextView cityComp = (TextView) this.activity.findViewById(R.id.register_city);
		this.cityName = cityComp.getText().toString();

		// 初始化银行类型代码
		TextView bankTypeCodeComp = (TextView) this.activity.findViewById(R.id.bank_type_code);
		this.bankTypeCode = bankTypeCodeComp.getText().toString();

		// 初始化开户行信息
		TextView bankNameComp = (TextView) this.activity.findViewById(R.id.register_bank);
		String bankName = bankNameComp.getText().toString();

		// 初始化基础弹出框
		this.intent = new Intent(this.activity, CommonSelectActivity.class);

		// 开户行省份选择弹出框
		if (this.selectType == 1) {
			// 开户行城市信息清空
			cityComp.setText("请选择开户城市");

			// AREA keys are province names and each value maps city name to area code; the list
			// follows the map's key order.
			Set<String> data = BankUtil.AREA.keySet();
			String[] item = new String[data.size()];
			int i = 0;
			for (String s : data) {
				item[i] = s;
				i++;
			}
			this.intent.putExtra("item", item);
			this.intent.putExtra("title", "请选择开户省份");
			// The request code is selectType, so the result for province (1), city (2) or branch
			// (3) can be told apart.
			this.activity.startActivityForResult(this.intent, this.selectType);
		} else if (this.selectType == 2) {
			// 开户行城市选择弹出框
			if (StrUtil.isEmpty(this.provinceName) || this.provinceName.startsWith("请选择")) {
				// A blank field or one still showing a "请选择" placeholder counts as no province
				// chosen; choosing a province resets the city to such a placeholder.
				UIUtil.showMessage(this.handler, "请先选择开户省份");
			} else {
				LogUtil.info("根据省份[" + this.provinceName + "]显示城市信息");
				Map<String, String> data = BankUtil.AREA.get(this.provinceName);
				Set<String> pSet = data.keySet();
				String[] item = new String[pSet.size()];
				int i = 0;
				for (String s : pSet) {
					item[i] = s;
					i++;
				}
				this.intent.putExtra("item", item);
				this.intent.putExtra("title", "请选择开户城市");
				this.activity.startActivityForResult(this.intent, this.selectType);
			}
		} else if (this.selectType == 3) {
			// Checks run in order: bank-type code, then province, then city; the first missing one
			// shows its message and nothing is queried.
			if (StrUtil.isEmpty(this.bankTypeCode)) {
				UIUtil.showMessage(this.handler, "请先输入卡号");
			} else {
				if (StrUtil.isEmpty(this.provinceName) || this.provinceName.startsWith("请选择")) {
					UIUtil.showMessage(this.handler, "请先选择开户省份");
				} else {
					if (StrUtil.isEmpty(this.cityName) || this.cityName.startsWith("请选择")) {
						UIUtil.showMessage(this.handler, "请先选择开户城市");
					} else {
						UIUtil.startProgress(this.handler, "正在查询开户行信息,请稍候...");
						// The query runs in run() on a worker thread; the progress dialog and the
						// messages go through the handler.
						new Thread(this).start();
					}
				}
			}
		}
	}

	@Override
	public void run() {
		// 支行行号信息
		try {
			// 根据城市获取地区代码
			Map<String, String> cityMap = BankUtil.AREA.get(this.provinceName);
			// Only a city listed under the chosen province has an area code; otherwise the user is
			// told and no query is sent.
			if (cityMap.containsKey(this.cityName)) {
				// 地区代码
				String areaCode = cityMap.get(this.cityName);

				// 开户行信息查询,解析JSON内容
				Properties params = new Properties();
				params.put("queryType", "3031");// 查询类型
				params.put("arg1", this.bankTypeCode);// 银行类型代码
				params.put("arg2", areaCode);// 地区代码

				// A respCode of "00" counts as success; any other code throws with the response
				// message, which the catch below only logs.
				Properties resultProps = new PospCommImpl(this.handler, "param").receiveBySend(params, true);
				if (!"00".equals(resultProps.getProperty("respCode"))) {
					throw new Exception(resultProps.getProperty("message"));
				}
				String respData = resultProps.getProperty("result");

				// The result is a JSON array of objects whose "value" becomes one list entry, e.g.
				// [{"value":"A"},{"value":"B"}] gives two items.
				JSONArray ja = JSONArray.parseArray(respData);
				int len = ja.size();
				String[] item = new String[len];
				for (int i = 0; i < len; i++) {
					item[i] = (String) ja.getJSONObject(i).get("value");
				}

				// The progress dialog is closed before the branch list opens so it does not stay
				// over the picker.
				UIUtil.stopProgressDialog(this.handler);
				// 显示银行信息列表
				this.intent.putExtra("item", item);
				this.intent.putExtra("title", "请选择营业网点");
				this.activity.startActivityForResult(this.intent, this.selectType);
			} else {
				UIUtil.showMessage(this.handler, "找不到该城市的地区代码");
			}
		} catch (Exception e) {
			// On any failure the error is logged and the dialog closed; no picker opens.
			LogUtil.error("查询开户行出现异常", e);
			UIUtil.stopProgressDialog(this.handler);
		}
	}
}
