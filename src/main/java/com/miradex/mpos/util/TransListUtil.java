/*
 * Turns a fastjson array of transaction records into clickable rows inside a given container. It
 * reads the transaction type passed at construction to choose the layout. Type "1" records show as
 * POS receipts that open TransDetailActivity with the record's refno. Type "2" records show a
 * payment kind and a BigDecimal amount, and any other type shows a "query failed" dialog instead.
 * The clear flag decides whether a divider is drawn first, which lets a later page be appended
 * under rows already in the container. initial must run on the UI thread because it adds views
 * directly.
 */
package com.miradex.mpos.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.activity.trans.TransDetailActivity;
import com.miradex.mpos.comm.util.LogUtil;

import java.math.BigDecimal;

public class TransListUtil {

	
	/**
	 * The Activity is used as the context for every view created, and as the launcher for the
	 * detail screen.
	 */
	private Activity activity;
	private Handler handler;
	private LinearLayout transContainer;
	private JSONArray jsonArray;
	/**
	 * False means rows are being appended to ones already shown, so initial puts a divider line
	 * between the old and new rows.
	 */
	private boolean clear;
	private String transType;
	
	/**
	 * 构造函数
	 */
	public TransListUtil(Activity activity, Handler handler, LinearLayout transContainer,String transType,JSONArray jsonArray, boolean clear) {
		this.activity = activity;
		this.handler = handler;
		this.transContainer = transContainer;
		this.jsonArray = jsonArray;
		this.clear = clear;
		this.transType = transType;
	}
	
	/**
	 * 新建布局
	 */
	private LinearLayout getTransItem(Activity activity){
		LinearLayout.LayoutParams termItemLayout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout termItem = new LinearLayout(activity);
		termItem.setLayoutParams(termItemLayout);
		return termItem;
	}
	
	/**
	 * 加载交易数据
	 */
	public void initial() {

		int size = jsonArray.size();
		LogUtil.info("交易总记录数["+size+"]");
		LogUtil.info("Size: "+size);

		// Zero width with a weight lets the date text fill the space left over, which pushes the
		// amount to the right edge of the row.
		LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		textLayout.gravity = Gravity.CENTER_VERTICAL;
		textLayout.weight = 2;
		LinearLayout.LayoutParams amountLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		amountLayout.gravity = Gravity.CENTER_VERTICAL;
		amountLayout.setMargins(0, 0, 10, 0);
		LinearLayout.LayoutParams imageLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		LinearLayout.LayoutParams itemLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// A 1px-high TextView with a grey background serves as a divider line, with a 10px side
		// margin and 10px below.
		LinearLayout.LayoutParams lineLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		 lineLayout.setMargins(10, 0, 10, 10);

        // With rows from an earlier page already shown, this line separates the last old row from
        // the first new one; when clear is true, no line is added.
        if (!clear) {
			TextView line = new TextView(activity);
			line.setBackgroundColor(Color.parseColor("#999999"));
			transContainer.addView(line, lineLayout);
		}

		if("1".equals(transType)) {
			// Each field is cast to String, so a record where a field is held as a number would
			// throw ClassCastException here.
			for(int i=0; i<size; i++) {
				JSONObject obj = jsonArray.getJSONObject(i);
				final String codeMemo = (String)obj.get("codeMemo");
				String transDate = (String)obj.get("transDate");
				String transTime = (String)obj.get("transTime");
				final String cardno = (String)obj.get("cardno");
				String amount = (String)obj.get("amount");
				String traceno = (String)obj.get("traceno");
				String batchno = (String)obj.get("batchno");
				String settleType = ""+obj.get("settleType");
				// Declared final so the click listener below can capture each row's own refno.
				final String refno = (String)obj.get("refno");
				if(settleType != "" && settleType.equals("2") ){
				}
				LinearLayout transItem = getTransItem(activity);
				ImageView image = new ImageView(activity);
				image.setImageResource(R.drawable.main_app_item8);
				transItem.addView(image, imageLayout);
				TextView textObj = new TextView(activity);
				textObj.setText(Html.fromHtml("<b>POS收款</b><br/><font color='#989898'>" + transDate + " " + transTime + "</font>"));
				transItem.addView(textObj, textLayout);
				TextView amountObj = new TextView(activity);
				amountObj.setText(amount);
				transItem.addView(amountObj, amountLayout);
				// Tapping a row opens TransDetailActivity with that row's refno as the "refno"
				// extra.
				transItem.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v){
						Intent intent = new Intent(activity,TransDetailActivity.class);
						intent.putExtra("refno",refno);
						activity.startActivity(intent);
					}
				});
				transContainer.addView(transItem, itemLayout);
				// Dividers go only between rows: for 3 records, lines follow rows 0 and 1 but not
				// row 2.
				if (i < size - 1) {
					TextView line = new TextView(activity);
					line.setBackgroundColor(Color.parseColor("#999999"));
					transContainer.addView(line, lineLayout);
				}
			}
		}else if("2".equals(transType)) {
			for(int i=0; i<size; i++) {
				LogUtil.info();
				JSONObject obj = jsonArray.getJSONObject(i);
				String transDate = (String)obj.get("transDate");
				String transTime = (String)obj.get("transTime");
				final String backupOrderno = (String)obj.get("backupOrderno");
				// transAmount must be a BigDecimal in the parsed object, or the cast throws; a
				// missing amount throws NullPointerException at the log line below.
				BigDecimal transAmount = (BigDecimal) obj.get("transAmount");
				LogUtil.info("transDate:"+transDate+";transTime:"+transTime+";transAmount:"+transAmount.toString());
				// pay_type must be present, since toString on a missing field throws
				// NullPointerException.
				String pay_type = obj.get("pay_type").toString();

				// "0" is labelled a scan-code payment and "1" a POS payment; any other value is
				// shown as an unknown type.
				if(pay_type != "" && pay_type.equals("0")){
					pay_type = "扫码支付";
				}else if(pay_type != "" && pay_type.equals("1")){
					pay_type = "POS支付";
				}else{
					pay_type = "未知类型";
				}
				LinearLayout transItem = getTransItem(activity);
				ImageView image = new ImageView(activity);
				image.setImageResource(R.drawable.main_app_item3);
				transItem.addView(image, imageLayout);
				TextView textObj = new TextView(activity);
				textObj.setText(Html.fromHtml("<b>"+pay_type+"</b><br/><font color='#989898'>" + transDate + " " + transTime + "</font>"));
				transItem.addView(textObj, textLayout);
				TextView amountObj = new TextView(activity);
				amountObj.setText(transAmount.toString());
				transItem.addView(amountObj, amountLayout);
				transContainer.addView(transItem, itemLayout);
				if (i < size - 1) {
					TextView line = new TextView(activity);
					line.setBackgroundColor(Color.parseColor("#999999"));
					transContainer.addView(line, lineLayout);
				}
			}
		}else{
			// For an unknown transType, no rows are added; a "query failed" dialog is shown
			// instead.
			final AlertDialog dialog = new AlertDialog.Builder(activity).create();
            dialog.show();
            Window win = dialog.getWindow();
            // The custom layout is set after show(), since the dialog window is ready only after
            // the dialog has been shown.
            win.setContentView(R.layout.dialog_tip);
            
            TextView title = (TextView) win.findViewById(R.id.dialog_title);
            title.setText("提示");
            
            TextView context = (TextView) win.findViewById(R.id.dialog_context);
            context.setText("查询失败！");
            
            Button btn = (Button) win.findViewById(R.id.dialog_btn_ok);
            
            btn.setOnClickListener(new View.OnClickListener(){
            	public void onClick(View v){
              		dialog.dismiss();
				}
			});
		}
	}	
}
