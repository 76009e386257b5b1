/*
 * Shows a read-only confirmation of the saved registration data. onCreate posts this Runnable on a
 * FileHandler with a 100 ms delay. run then loads the last merchant from MerchDao and fills the
 * basic, business-type and account sections in turn. Every non-empty photo path is downloaded on
 * its own thread and passed with its type code to FileHandler.showImage, which draws into the
 * image views registered through setIdcard and setBank. Submit goes through UserRegisterAction.
 */
package com.miradex.mpos.activity.register;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.miradex.mpos.action.main.RebackAction;
import com.miradex.mpos.action.register.UserRegisterAction;
import com.miradex.mpos.activity.R;
import com.miradex.mpos.bean.AppBean;
import com.miradex.mpos.bean.MerchBean;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.MerchDao;
import com.miradex.mpos.handler.common.FileHandler;
import com.miradex.mpos.util.StrUtil;
import com.miradex.mpos.util.UIUtil;

import java.util.Properties;

/**
 * 注册资料汇总
 */
public class RegisterSummaryActivity extends Activity implements Runnable{

	/**
	 * Created in onCreate before run is posted, so it is ready when run executes.
	 */
	private MerchDao merchDao = null;
	
	private FileHandler handler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_summary);
		TextView textView = (TextView)findViewById(R.id.title_text);
		textView.setText("资料确认");
		LinearLayout reback = (LinearLayout)findViewById(R.id.title_reback);
		reback.setOnClickListener(new RebackAction(this));
		
		this.merchDao = new MerchDao(this);
		this.handler = new FileHandler(this);
		// Defers loading by 100 ms on the handler's thread. It runs after setContentView, so the
		// findViewById calls in the show methods find their views.
		this.handler.postDelayed(this, 100);
		
		Button btn = (Button)findViewById(R.id.summary_submit);
		btn.setOnClickListener(new UserRegisterAction(this));
	}
	
	@SuppressWarnings("unused")
	private AppBean getAppBean(){
		try{
			Properties sendData = new Properties();
			sendData.put("queryType", "3102");
			PospCommImpl conn = new PospCommImpl(handler,"param");
			Properties recvData = conn.receiveBySend(sendData, true);
			String respCode = recvData.getProperty("respCode");
			if (!"00".equals(respCode)){
				throw new Exception(recvData.getProperty("message"));
			}
			UIUtil.stopProgressDialog(handler);
			JSONObject app = JSONObject.parseObject(recvData.getProperty("result"));
			AppBean ret = new AppBean();
			ret.setBranchno(app.getString("branchno"));
			if ("2".equals(app.getString("appOpenMulti"))){
				LogUtil.info("该APP有一机多费率的功能");
				ret.setOpenMulti("2");
			}else{
				LogUtil.info("该APP没有一机多费率的功能, APP["+app.getString("appOpenMulti")+"]");
				ret.setOpenMulti("1");
			}
			if ("2".equals(app.getString("appOpenT0"))){
				LogUtil.info("该APP有T+0的功能");
				ret.setOpenT0("2");
			}else{
				LogUtil.info("该APP没有T+0的功能, APP["+app.getString("appOpenT0")+"]");
				ret.setOpenT0("1");
			}
			ret.setT0Rate(app.getString("appRateT0"));
			ret.setT1Rate(app.getString("appRateT1"));
			ret.setVersion(app.getString("appVersion"));
			ret.setAppHelpContent(app.getString("appHelpContent"));
			ret.setAppMyselfContent(app.getString("appMyselfContent"));
			return ret;
		}catch(Exception e){
			LogUtil.error("查询开户行出现异常",e);
			UIUtil.stopProgressDialog(handler);
			UIUtil.showMessage(handler,"查询APP信息失败");
		}
		return null;
	}
	
	@Override
	public void run() {
		try {
			// If getLastMerch returns null, the first getter throws NullPointerException, which is
			// logged here. An exception in any show method skips the sections after it, and those
			// views keep their layout defaults.
			MerchBean merch = merchDao.getLastMerch();
			this.showBasicInfo(merch);
			this.showBizType(merch);
			this.showAccountInfo(merch);
		} catch (Exception e) {
			LogUtil.error("初始化信息出现异常", e);
		}
	}
	
	/**
	 * Fills the text fields and then registers the three identity views with the handler.
	 * Registration has to happen before showMerchPhoto, so the handler has targets when the
	 * downloads finish.
	 */
	private void showBasicInfo(MerchBean merch){
		TextView userName = (TextView)this.findViewById(R.id.info_user_name);
		userName.setText(merch.getMobile());
		
		TextView trueName = (TextView)this.findViewById(R.id.info_true_name);
		trueName.setText(merch.getTrueName());
		
		TextView merchName = (TextView)this.findViewById(R.id.info_merch_name);
		merchName.setText(merch.getMerchName());
		
		TextView merchAddress = (TextView)this.findViewById(R.id.info_merch_address);
		merchAddress.setText(merch.getAddress());
		
		TextView certno = (TextView)this.findViewById(R.id.info_certno);
		certno.setText(merch.getIdentityCard());
		
		ImageView cert1 = (ImageView)this.findViewById(R.id.register_sfz_1);
		ImageView cert2 = (ImageView)this.findViewById(R.id.register_sfz_2);
		ImageView cert3 = (ImageView)this.findViewById(R.id.register_sfz_3);
		this.handler.setIdcard(cert1, cert2, cert3);
		// Codes 11 to 13 match the identity image codes used in RegisterFileActivity.
		this.showMerchPhoto(merch.getCert1(), 11);
		this.showMerchPhoto(merch.getCert2(), 12);
		this.showMerchPhoto(merch.getCert3(), 13);
	}
	
	private void showBizType(MerchBean merch){
		TextView t1desc = (TextView)this.findViewById(R.id.info_t1_desc);
		t1desc.setText("民生服务(0.49%)");
		
		TextView t0desc = (TextView)this.findViewById(R.id.info_t0_desc);
		t0desc.setText("D+0秒到(0.49%+2)");
		
		TextView tn1desc = (TextView)this.findViewById(R.id.info_tn_1);
		tn1desc.setText("百货批发(0.78%,35封顶)");
		
		TextView tnline2 = (TextView)this.findViewById(R.id.info_tn_2);
		tnline2.setVisibility(View.GONE);
		TextView tnline3 = (TextView)this.findViewById(R.id.info_tn_3);
		tnline3.setVisibility(View.GONE);
		TextView tnline4 = (TextView)this.findViewById(R.id.info_tn_4);
		tnline4.setVisibility(View.GONE);
	}
	
	/**
	 * Same order as the basic section: text first, then bank views 21 and 22 are registered before
	 * their photos load.
	 */
	private void showAccountInfo(MerchBean merch){
		TextView accountno = (TextView)this.findViewById(R.id.info_accountno);
		accountno.setText(merch.getAccountno());
		
		TextView accountName = (TextView)this.findViewById(R.id.info_account_name);
		accountName.setText(merch.getAccountName());
		
		TextView bankName = (TextView)this.findViewById(R.id.info_bank_name);
		bankName.setText(merch.getBankName());
		
		ImageView bank1 = (ImageView)this.findViewById(R.id.register_card_1);
		ImageView bank2 = (ImageView)this.findViewById(R.id.register_card_2);
		this.handler.setBank(bank1, bank2);
		this.showMerchPhoto(merch.getBank1(), 21);
		this.showMerchPhoto(merch.getBank2(), 22);
	}
	
	/**
	 * An empty path starts no thread, so the view keeps its layout image. Each photo downloads on
	 * its own thread, and a failure is logged for that photo alone without affecting the others.
	 */
	private void showMerchPhoto(final String path,final int type){
		if (!StrUtil.isEmpty(path)){
			// 照片在工作线程中下载, 经handler显示
			new Thread(){
				@Override
				public void run() {
					try{
						android.graphics.Bitmap bitmap = PospCommImpl.downloadImage(path);
						FileHandler.showImage(handler, bitmap, type);
					}catch(Exception e){
						LogUtil.error("显示照片失败", e);
					}
				}
			}.start();
		}
	}
}
