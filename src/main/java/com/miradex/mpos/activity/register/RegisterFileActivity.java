/*
 * Lets the user supply five qualification photos: three for the identity card and two for the bank
 * card. Tapping an image opens ImageAction with a request code. When that activity returns
 * RESULT_OK, an UploadThread runs with the same request code and a FileHandler that holds the five
 * image views. Submit moves on through InitRegisterSummaryAction.
 */
package com.miradex.mpos.activity.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.action.open.ImageAction;
import com.miradex.mpos.action.register.InitRegisterSummaryAction;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.handler.common.FileHandler;
import com.miradex.mpos.thread.open.UploadThread;
import com.miradex.mpos.util.UIUtil;

/**
 * 注册资料的照片
 */
public class RegisterFileActivity extends Activity {
	
	private ImageView idCard1;
	private ImageView idCard2;
	private ImageView idCard3;
	
	private ImageView bank1;
	private ImageView bank2;
	
	private FileHandler handler;
	
	private void registerCompant(){
		
		TextView textView = (TextView)findViewById(R.id.title_text);
		textView.setText("资质照片");
		LinearLayout reback = (LinearLayout)findViewById(R.id.title_reback);
		reback.setOnClickListener(new RebackAction(this));
		
		idCard1 = (ImageView)findViewById(R.id.register_sfz_1);
		idCard2 = (ImageView)findViewById(R.id.register_sfz_2);
		idCard3 = (ImageView)findViewById(R.id.register_sfz_3);
		
		bank1 = (ImageView)findViewById(R.id.register_card_1);
		bank2 = (ImageView)findViewById(R.id.register_card_2);
		
		
		// The tens digit groups the codes, 1x for identity images and 2x for bank images.
		// RegisterSummaryActivity passes the same codes when it displays the saved photos.
		idCard1.setOnClickListener(new ImageAction(this, 11));
		idCard2.setOnClickListener(new ImageAction(this, 12));
		idCard3.setOnClickListener(new ImageAction(this, 13));
		bank1.setOnClickListener(new ImageAction(this, 21));
		bank2.setOnClickListener(new ImageAction(this, 22));
		Button btn = (Button)findViewById(R.id.file_submit);
		btn.setOnClickListener(new InitRegisterSummaryAction(this));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_file);
		this.registerCompant();
		
		// The handler is built after registerCompant so the image fields are already set when they
		// are handed to setIdcard and setBank.
		ProgressDialog dialog = UIUtil.createProgressDialog(this);
		handler = new FileHandler(dialog,this);
		handler.setIdcard(idCard1, idCard2, idCard3);
		handler.setBank(bank1, bank2);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick starts no upload; the intent data is not passed on, only the request
		// code reaches UploadThread.
		if (resultCode == Activity.RESULT_OK){
			UploadThread thread = new UploadThread(this,handler,requestCode);
			new Thread(thread).start();
		}
	}
}
