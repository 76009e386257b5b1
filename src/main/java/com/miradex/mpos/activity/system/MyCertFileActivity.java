/*
 * Lets a merchant view and replace three identity photos. On start it reads the last stored
 * merchant from MerchDao, downloads each non-empty photo path on a worker thread and posts the
 * bitmaps to the image views through FileHandler. Tapping a photo uses ImageAction with 11, 12 or
 * 13. When a result returns RESULT_OK, onActivityResult starts an UploadThread with that request
 * code and the shared handler. The submit button passes the activity to MyCertModifyAction.
 */
package com.miradex.mpos.activity.system;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.action.open.ImageAction;
import com.miradex.mpos.action.system.MyCertModifyAction;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.bean.MerchBean;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.MerchDao;
import com.miradex.mpos.handler.common.FileHandler;
import com.miradex.mpos.thread.open.UploadThread;
import com.miradex.mpos.util.StrUtil;
import com.miradex.mpos.util.UIUtil;

/**
 * @classDesc: 功能说明：申请提交——信息补全（附件上传）
 */
public class MyCertFileActivity extends Activity {
	/**
	 * Created once in showMerchPhoto and shared by the download thread and every later upload
	 * thread, so showMerchPhoto must run before any activity result arrives.
	 */
	private FileHandler handler;
	private MerchDao merchDao;
	
	private ImageView idCard1;
	private ImageView idCard2;
	private ImageView idCard3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cert_file);
		((TextView) findViewById(R.id.title_text)).setText("基本资料变更");
		LinearLayout reback = (LinearLayout) findViewById(R.id.title_reback);
		reback.setOnClickListener(new RebackAction(this));
		
		// 加载图片
		showMerchPhoto();
		
		Button btn = (Button)findViewById(R.id.cert_submit);
		btn.setOnClickListener(new MyCertModifyAction(this));
	}
	
	private void showMerchPhoto() {
		merchDao = new MerchDao(this);
		
		idCard1 = (ImageView)findViewById(R.id.register_sfz_1);
		idCard2 = (ImageView)findViewById(R.id.register_sfz_2);
		idCard3 = (ImageView)findViewById(R.id.register_sfz_3);
		
		try{
			// The numbers 11, 12 and 13 tie each image view to a photo slot. The same numbers are
			// passed as the type to FileHandler.showImage after download.
			idCard1.setOnClickListener(new ImageAction(this, 11));
			idCard2.setOnClickListener(new ImageAction(this, 12));
			idCard3.setOnClickListener(new ImageAction(this, 13));
			
			ProgressDialog progress = UIUtil.createProgressDialog(this);
			handler = new FileHandler(progress,this);
			
			final MerchBean merch = merchDao.getLastMerch();
			
			// 图片显示(下载图片在子线程中)
			handler.setIdcard(idCard1, idCard2, idCard3);
			new Thread() {
				public void run() {
					// Network downloads run off the main thread. The paths are tried in turn, and
					// a failure on one is logged without stopping the next.
					showMerchPhoto(merch.getCert1(), 11);
					showMerchPhoto(merch.getCert2(), 12);
					showMerchPhoto(merch.getCert3(), 13);
				}
			}.start();
		}catch(Exception e){
			LogUtil.error("初始化身份证信息失败",e);
		}
	}
	
	private void showMerchPhoto(String path, int type) {
		// Null or empty paths are skipped, which leaves that image view as it appears in the
		// layout.
		if(StrUtil.isEmpty(path)) return;
		try {
			Bitmap bm = PospCommImpl.downloadImage(path);
			FileHandler.showImage(handler, bm, type);
		} catch (Exception e) {
			LogUtil.error("显示照片失败",e);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Cancelled or failed results do nothing. Any OK result starts an upload, with the request
		// code passed through unchanged.
		if (resultCode == RESULT_OK) {
			UploadThread upLoadThread = new UploadThread(this,handler,requestCode);
			new Thread(upLoadThread).start();
		}
	
	}

}
