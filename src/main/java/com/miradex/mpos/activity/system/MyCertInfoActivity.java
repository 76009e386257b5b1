/*
 * Shows the merchant's stored profile (real name, merchant name, ID number and address) for a
 * change request. onCreate sets up the title, back control and next button, and shows an optional
 * "reason" extra from the launching intent as a message. It then schedules run() about 100 ms
 * later through a MessageHandler. run() loads the last merchant from MerchDao and fills the four
 * text fields.
 */
package com.miradex.mpos.activity.system;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.action.system.InitMyCertFileAction;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.bean.MerchBean;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.MerchDao;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.util.UIUtil;

/**
 * @classDesc: 功能说明：申请提交——信息补全（到账户信息）
 */
public class MyCertInfoActivity extends Activity implements Runnable{

	private MerchDao merchDao;
	/**
	 * Used only to show the reason message. A second MessageHandler is created in onCreate for the
	 * delayed fill.
	 */
	private Handler messageHandler = new MessageHandler(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cert_info);
		((TextView) findViewById(R.id.title_text)).setText("基本资料变更");
		LinearLayout reback = (LinearLayout) findViewById(R.id.title_reback);
		reback.setOnClickListener(new RebackAction(this));
		
		Button submit = (Button)findViewById(R.id.cert_next);
		submit.setOnClickListener(new InitMyCertFileAction(this));
		
		String reason = getIntent().getStringExtra("reason");
		LogUtil.info(reason);
		// The reason extra is optional, and when it is absent no message is shown.
		if(reason!=null){
			UIUtil.showMessage(messageHandler,reason);	
		}
		
		merchDao = new MerchDao(this);
		MessageHandler handler = new MessageHandler(this);
		// run() is posted through MessageHandler and executes about 100 ms later. merchDao must be
		// assigned before this line, because run() uses it.
		handler.postDelayed(this, 100);
	}

	@Override
	public void run() {
		try {
			MerchBean bean = merchDao.getLastMerch();
			
			EditText trueNameComp = (EditText)findViewById(R.id.info_true_name);
			trueNameComp.setText(bean.getTrueName());
			
			EditText merchNameComp = (EditText)findViewById(R.id.info_merch_name);
			merchNameComp.setText(bean.getMerchName());
			
			EditText certnoComp = (EditText)findViewById(R.id.info_certno);
			certnoComp.setText(bean.getIdentityCard());
			
			EditText addressComp = (EditText)findViewById(R.id.info_address);
			addressComp.setText(bean.getAddress());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
}
