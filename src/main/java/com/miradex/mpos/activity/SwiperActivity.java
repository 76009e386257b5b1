/*
 * Prepares the card-reading screen from the intent extras: a reader animation chosen by terminal
 * type, a prompt chosen by transaction type, and a submit button. startSwiper runs once from
 * onCreate and again on each button tap. Each run creates a progress dialog, builds a
 * MessageHandler for that dialog and terminal type, and starts a SwiperThread with the transaction
 * details, which reports back through that handler.
 */
package com.miradex.mpos.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.thread.swiper.SwiperThread;
import com.miradex.mpos.util.UIUtil;

/**
 * 刷卡页面
 */
@SuppressLint("DefaultLocale")
public class SwiperActivity extends Activity implements View.OnClickListener {
	private Handler			handler		=	null;
	private Button			startSwiper;
	private WebView			swiperWeb;
	private ProgressDialog	progress;
	private String			termType;
	private String			serialno;
	private String			amount;
	private String			payMerchCode;
	private String			transType;
	private String			bizType;
	private String			mobile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pos_swiper);
		
		LinearLayout	payReback	=	(LinearLayout)this.findViewById(R.id.title_reback);
		payReback.setOnClickListener(new RebackAction(this));		
		
		Intent intent = this.getIntent();
		transType	=	intent.getStringExtra("transType");
		amount		=	intent.getStringExtra("amount");
		bizType		=	intent.getStringExtra("bizType");
		termType	=	intent.getStringExtra("termType");
		serialno	=	intent.getStringExtra("serialno");
		payMerchCode=	intent.getStringExtra("payMerchCode");
		mobile 		= 	intent.getStringExtra("mobile");
		
		// Lowercased before it forms the asset file name, e.g. "XY" loads swper_xy.gif. A null
		// termType is left as is, and the name becomes swper_null.gif.
		if(termType != null) {
			termType	=	termType.toLowerCase();
		}
		
		((TextView)this.findViewById(R.id.title_text)).setText("请刷卡/插卡");
		TextView	payInfo	=	(TextView)this.findViewById(R.id.pay_info);
		
		swiperWeb	=	(WebView)this.findViewById(R.id.swiper_web);
		
		// WEB控件配置、加载
		swiperWeb.loadDataWithBaseURL(null,"<center><img width='80%' src='file:///android_asset/swper_" + termType + ".gif'></center>","text/html","utf-8",null);
		
		// 变更提示语，如消费交易、查询业务等
		if("consum".equals(transType)) {
			payInfo.setText("消费金额: ￥" + amount);
		} else if("cardQuery".equals(transType)) {
			payInfo.setText("支持所有的银联卡");
		} else if("mobileRecharge".equals(transType)) {
			payInfo.setText("充值金额: ￥" + amount);
		} else if("creditRepay".equals(transType)) {
			payInfo.setText("还款金额: ￥" + amount);
		} else if("cardTransfer".equals(transType)) {
			payInfo.setText("转账金额: ￥" + amount);
		}
		
		startSwiper	=	(Button)this.findViewById(R.id.pos_swiper_submit);
		startSwiper.setOnClickListener(this);
		
		// 刷卡事务处理
		startSwiper();
	}
	
	@Override
	protected void onDestroy() {
		try	{
			swiperWeb.loadUrl("about:blank");
			swiperWeb.stopLoading();
			swiperWeb	=	null;
			// The progress dialog from the last startSwiper run is dismissed so it does not
			// outlive the activity.
			if(progress != null) {
				progress.dismiss();
			}
			super.onDestroy();
		}
		catch(Exception e) {
			LogUtil.error("销毁出错",e);
		}
	}


	@Override
	public void onClick(View v) {
		this.startSwiper();
	}
	/**
	 * 刷卡事务处理
	 */
	private void	startSwiper()	{
		try {
			// The button is disabled here and re-enabled in finally. Because swiper.start()
			// returns at once, the button is usable again while the read is still running.
			this.startSwiper.setEnabled(false);
			
			// 进度条
			this.progress	=	UIUtil.createProgressDialog(this,"开始连接读卡器...");
			
			// 根据终端类型创建消息句柄
			this.handler	=	MessageHandler.buildMessageHandler(this.progress,this,termType);
			
			// 在工作线程中进行读卡事务处理
			Thread swiper	=	new SwiperThread(this,handler,serialno,amount,bizType,transType,mobile,payMerchCode);
			
			swiper.start();
		} catch(Exception e) {
			// handler may still be null if the failure came before it was built, so a plain
			// MessageHandler is made to show the exception message.
			handler	=	new MessageHandler(this);
			UIUtil.showMessage(handler,e.getMessage());
		} finally {
			this.startSwiper.setEnabled(true);
		}
	}
	
}
