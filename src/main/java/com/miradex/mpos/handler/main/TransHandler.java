/*
 * Fills the transaction list screen with one page of transaction summaries. A SHOW_TRANS message
 * carries request Properties, and initTrans sends them as a "transSummary" request. It writes the
 * returned total count and amount into two text views and hands the returned JSON rows to
 * TransListUtil. It also sets the shared TransScrollView flags that control further paging. All
 * other messages go to MessageHandler.
 */
package com.miradex.mpos.handler.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.comm.posp.PospComm;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.util.TransListUtil;
import com.miradex.mpos.util.TransScrollView;
import com.miradex.mpos.util.UIUtil;

import java.util.Properties;

/**********************************************************************
 * 主页面消息类
 **********************************************************************/
public class TransHandler extends MessageHandler {
	
	/**显示交易信息*/
	public static final int SHOW_TRANS = 8;
	
	public TransHandler(Activity activity) {
		super(activity);
	}
	
	public TransHandler(ProgressDialog newProgressDialog,Activity activity) {
		super(newProgressDialog,activity);
	}

	/**
	 * Only SHOW_TRANS is handled here, and msg.obj must be a Properties object because the cast
	 * happens outside initTrans's try block.
	 */
	public void handleMessage(Message msg) {
		if (msg.what == SHOW_TRANS) {
			Properties props = (Properties) msg.obj;
			initTrans(props);
		}else
			super.handleMessage(msg);
	}
	
	/**
	 * 初始化
	 * @param props
	 */
	private void initTrans(Properties props) {
		
		final String userName = props.getProperty("userName");
		final String page = props.getProperty("page");
		final String transType = props.getProperty("transType");
		try {
			LogUtil.info("userName=["+userName+"]");	
			LogUtil.info("page=["+page+"]");
			LinearLayout item = (LinearLayout) activity.findViewById(R.id.trans1_item);
			// clear is true only for the text "true" in any letter case; a missing value parses as
			// false, so new rows are appended to the existing list.
			boolean clear = Boolean.parseBoolean(props.getProperty("clear"));
			if (clear)
				item.removeAllViews();
			
			// The request Properties are sent as they are, including page and clear, and the call
			// returns the response Properties directly, so the views are touched only after the
			// reply is in.
			PospComm posp = new PospCommImpl(this);
			Properties rprops = posp.receiveBySend("transSummary",props,true);
		
			String respCode = rprops.getProperty("respCode");	
			String message = rprops.getProperty("message");
			LogUtil.info("respCode=["+respCode+"]");
			LogUtil.info("message=["+message+"]");
			
			// A response code other than "00" leaves the list and totals unchanged, but the
			// finally block still clears the running flag and stops the progress dialog.
			if (!"00".equals(respCode))
				return;
			
			String transInfo = rprops.getProperty("transInfo");//交易数据列表
			String count = rprops.getProperty("count");//交易总记录数
			String amount = rprops.getProperty("amount");//交易总金额
			LogUtil.info("transInfo=["+transInfo+"]");
			LogUtil.info("count=["+count+"]");
			LogUtil.info("amount=["+amount+"]");
			
			TextView t_count = (TextView)activity.findViewById(R.id.trans_count);
			TextView t_amount = (TextView)activity.findViewById(R.id.trans_amount);
			
			t_count.setText(count);
			t_amount.setText(amount);
			
			JSONArray jsonArray = JSONArray.parseArray(transInfo);
			
			// Worked example for the paging flag below: page 2 with 10 rows and count 20 gives
			// 2*10=20>=20, so finish is true; with count 25 it gives 20<25 and paging continues.
			// When size is 0, the parseInt calls are skipped by the short-circuit.
			int size = jsonArray.size();
			// 没有更多记录(本页为空或已取满总记录数)时停止翻页
			TransScrollView.finish = size == 0 || Integer.parseInt(page) * size >= Integer.parseInt(count);
			
			if (size == 0)
				return;
			
			LogUtil.info("交易总记录数["+size+"]");
			LogUtil.info("Size: " + size);
			// Rows are built only after finish is set, so a page or count that is not a number
			// throws first, is caught below, and no rows are added for this page.
			new TransListUtil(activity, this, item, transType, jsonArray, clear).initial();
			
			
		} catch (Exception e) {
			e.printStackTrace();
		}  finally {
			// running is cleared on every path, including both early returns and any caught
			// exception.
			TransScrollView.running = false;
			UIUtil.stopProgressDialog(this);
		}
	}
}
