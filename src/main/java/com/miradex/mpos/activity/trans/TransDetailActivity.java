/*
 * Shows the details of one transaction, named by the "refno" extra of the starting intent.
 * onCreate sets up the title bar and a MessageHandler that wraps a progress dialog, then starts
 * run() on a new thread. run() reads the last user and the business type map from local DAOs,
 * sends a "transDetail" request and parses its transInfo JSON, then posts the view updates back
 * through the handler. The signature image named by the "ticket" field is downloaded on the same
 * worker thread and posted on its own, and the progress dialog is stopped on success and on
 * failure.
 */
package com.miradex.mpos.activity.trans;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.bean.UserBean;
import com.miradex.mpos.comm.posp.PospComm;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.MultiTypeDao;
import com.miradex.mpos.dao.impl.UserDao;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.util.StrUtil;
import com.miradex.mpos.util.UIUtil;

import java.util.Map;
import java.util.Properties;

/**
 * 交易详情
 * 
 */
public class TransDetailActivity extends Activity implements Runnable {

	private UserDao userDao;
	/**
	 * Set in onCreate before the worker thread starts; run() sends it in the request and also
	 * shows it as the reference number, instead of a value taken from the response.
	 */
	private String refno = null;
	/**
	 * Created before the thread starts, because run() posts both view updates and error messages
	 * through it.
	 */
	private Handler handler = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trans_detail);
		// 设置标题信息
		TextView transName = (TextView) findViewById(R.id.title_text);
		transName.setText("交易明细");
		// 设置返回事件
		LinearLayout reback = (LinearLayout) findViewById(R.id.title_reback);
		reback.setOnClickListener(new RebackAction(this));
		// 获取交易参考号
		refno = getIntent().getStringExtra("refno");
		// 创建处理句柄
		ProgressDialog progress = UIUtil
				.createProgressDialog(this, "正在获取交易信息,请稍候...");
		handler = new MessageHandler(progress, this);
		// run() runs on a worker thread, so the request does not block the UI thread; it sets the
		// views through the handler.
		new Thread(this).start();
	}

	@Override
	public void run() {
		// Any failure, including a missing user, a non-"00" respCode or a missing transInfo, lands
		// in the outer catch, or in the catch of the posted view update. Its message is then shown
		// through the handler.
		try {
			userDao = new UserDao(this);
			UserBean user = userDao.getLastUser();
			// 获取业务类型数据
			MultiTypeDao multiDao = new MultiTypeDao(this);
			// Declared final so the posted Runnable can read it; it is only used to check that the
			// returned bizType is a known key.
			final Map<String, String> multi = multiDao.mapAll();
			// 创建访问类
			PospComm conn = new PospCommImpl(handler);
			// 创建传输参数
			Properties params = new Properties();
			params.put("userName", user.getLoginName());
			params.put("refno", refno);
			// The detail request always sends transType "1".
			params.put("transType", "1");
			// 发送查询请求
			Properties result = conn.receiveBySend("transDetail", params, true);
			// 获取返回码
			String respCode = result.getProperty("respCode");
			// Comparing against the literal keeps a null respCode on the failure path, where a
			// call on respCode would throw a NullPointerException instead.
			if (!"00".equals(respCode)) {
				throw new Exception("查询交易失败,原因:"
						+ result.getProperty("message"));
			}
			// 获取交易数据
			final JSONObject obj = JSONArray.parseObject(result
					.getProperty("transInfo"));
			// The views are set on the UI thread, through the handler.
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// 设置终端号
						String termno = obj.getString("termno");
						TextView termnoObj = (TextView) findViewById(R.id.detail_termno);
						termnoObj.setText(termno);
						// 设置业务类型
						String bizType = obj.getString("bizType");
						TextView bizTypeObj = (TextView) findViewById(R.id.detail_biz_type);
						// A name is shown only if bizType is a key of the local map and one of the
						// three codes below. A key that matches none of them leaves the text the
						// layout gave the view. An empty map or an unknown key shows the
						// unknown-type text.
						if (multi.size() != 0 && multi.containsKey(bizType)) {
							if ("01001".equals(bizType)) {
								bizTypeObj.setText("民生服务");
							} else if ("01003".equals(bizType)) {
								bizTypeObj.setText("百货批发");
							} else if ("02001".equals(bizType)) {
								bizTypeObj.setText("D+0秒到");
							}
						} else {
							bizTypeObj.setText("未知业务类型");
						}
						// 设置交易参考号
						TextView refnoObj = (TextView) findViewById(R.id.detail_refno);
						refnoObj.setText(refno);
						// 设置交易金额
						String amount = obj.getString("amount");
						TextView amountObj = (TextView) findViewById(R.id.detail_amount);
						// The amount is shown exactly as received, with the currency sign in front
						// and no formatting or scaling.
						amountObj.setText("￥" + amount);
						// 设置交易卡号
						String cardno = obj.getString("cardno");
						TextView cardnoObj = (TextView) findViewById(R.id.detail_cardno);
						cardnoObj.setText(getAccountno(cardno));
						// 设置发卡机构
						String bankName = obj.getString("bankName");
						TextView bankNameObj = (TextView) findViewById(R.id.detail_bank_name);
						bankNameObj.setText(bankName);
						// 设置交易地址
						String address = obj.getString("address");
						TextView addressObj = (TextView) findViewById(R.id.detail_address);
						addressObj.setText(address);
						// 设置交易日期
						String transDate = obj.getString("transDate");
						LogUtil.info("---->>>>>>>>"+transDate);
						// 设置交易时间
						String transTime = obj.getString("transTime");
						TextView dateTimeObj = (TextView) findViewById(R.id.detail_date);
						// Date and time are joined by one space; the date is also written to the
						// log above.
						dateTimeObj.setText(transDate+" "+transTime);
					} catch (Exception e) {
						e.printStackTrace();
						UIUtil.showMessage(handler, e.getMessage());
					}
				}
			});
			// 设置签名数据
			try {
				String ticket = obj.getString("ticket");
				if(ticket!=null&&!ticket.trim().equals("")){
					final ImageView signComp = (ImageView) findViewById(R.id.detail_ticket);
					// The download runs here on the worker thread; only setImageBitmap is posted
					// to the UI thread.
					final Bitmap ticketImage = PospCommImpl.downloadImage(ticket);
					handler.post(new Runnable() {
						@Override
						public void run() {
							signComp.setImageBitmap(ticketImage);
						}
					});
				}
			} catch (Exception e) {
				LogUtil.error("设置签名信息失败", e);
			}
		} catch (Exception e) {
			e.printStackTrace();
			UIUtil.showMessage(handler, e.getMessage());
		} finally {
			// In finally, so this is reached after success and after every caught failure.
			UIUtil.stopProgressDialog(handler);
		}
	}
	/**
	 * 获得隐藏处理后的帐号
	 */
	private String getAccountno(String accountno) {
		// Null, empty and any value shorter than 10 characters come back unchanged.
		if (StrUtil.isEmpty(accountno) || accountno.length() < 10) {
			return accountno;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < accountno.length(); i++) {
			String s = accountno.substring(i, i + 1);
			// Masks indexes 6 through length-4 inclusive, so the first six and the last three
			// characters stay visible. For "1234567890123456" (length 16), indexes 6 to 12 become
			// seven asterisks.
			if (i >= 6 && i <= accountno.length() - 4) {
				sb.append("*");
			} else {
				sb.append(s);
			}
			// A space follows index 3, index 7 and index length-4. The 16-character example
			// becomes "1234 56** ***** 456". At length 11, length-4 is 7, so only one space is
			// added there.
			if (i == 3 || i == 7 || i == accountno.length() - 4) {
				sb.append(" ");
			}
		}
		accountno = sb.toString();
		return accountno;
	}
}
