/*
 * Drives an audio card reader through three message codes. FETCH_I21A_SN starts a worker thread
 * that opens the reader through CSwiper, reads its KSN, derives a serial number and reports it to
 * the I21aDiscovery set by setI21ADiscovery. SWIPER_I21A starts an I21aSwiperThread with the
 * I21aSwiperCard set by setI21aSwiperCard. INPUT_PASS_I21A, posted by inputPassword, shows the PIN
 * dialog. Each setter must be called before its message arrives, since the worker code uses the
 * field as it is at that moment.
 */
package com.miradex.mpos.handler.pos;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.elvotro.cswiper4.CSwiper;
import com.miradex.mpos.activity.main.MainActivity;
import com.miradex.mpos.comm.bluetooth.impl.I21aDiscovery;
import com.miradex.mpos.comm.swiper.impl.I21aSwiperCard;
import com.miradex.mpos.comm.util.IposUtil;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.handler.common.PosHandler;
import com.miradex.mpos.thread.ipos.I21aSwiperThread;
import com.miradex.mpos.util.StrUtil;
import com.miradex.mpos.util.UIUtil;

/**********************************************************************
 * 音频设备的发现处理消息
 **********************************************************************/
public class I21aHandler extends PosHandler {
	
	/**获取音频设备序列号*/
	public static final int FETCH_I21A_SN = 31;
	
	/**刷卡音频设备*/	
	public static final int SWIPER_I21A = 32;
	
	/**输入密码-音频设备*/	
	public static final int INPUT_PASS_I21A = 33;

	
	/**
	 * 音频设备刷卡
	 */
	private I21aSwiperCard i21aSwiperCard;
	

	/**
	 * 爱创音频设备阅读器
	 */
	private CSwiper cswiper;
	
	/**
	 * 音频设备门面
	 */
	private I21aDiscovery i21aDiscovery;
	
	

	public I21aHandler(Activity activity) {
		super(activity);
	}
	
	public I21aHandler(ProgressDialog progressDialog,Activity activity) {
		super(progressDialog,activity);
	}

	/**
	 * The base PosHandler sees every message first; the three codes below are then checked
	 * independently, so a code also known to the base class would be handled by both.
	 */
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == FETCH_I21A_SN) {
			validateI21aSerialno();
		}		
		
		if (msg.what == SWIPER_I21A) {
			swiperOnI21a();
		}
		
		if (msg.what == INPUT_PASS_I21A) {
			LogUtil.info("finished ? " + activity.isFinishing());	
			// The swiper card carried in msg.obj is given the EditText and is the click listener
			// for both dialog buttons, so confirm and cancel both reach it.
			I21aSwiperCard i21alistener = (I21aSwiperCard) msg.obj;			
			EditText i21apwd = new EditText(activity);
			// 设置长度
			i21apwd.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			// 设置只能输入数字
			i21apwd.setInputType(InputType.TYPE_CLASS_NUMBER);
			// Masks the typed digits; the field is neither cleared nor checked for length here, so
			// fewer than six digits can be confirmed.
			i21apwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			i21alistener.setPwdObj(i21apwd);
			AlertDialog.Builder i21awdBuild = new AlertDialog.Builder(activity);
			i21awdBuild.setTitle("请持卡人输入密码:");
			i21awdBuild.setView(i21apwd);
			i21awdBuild.setPositiveButton("确定", i21alistener);
			i21awdBuild.setNegativeButton("取消", i21alistener);
			i21awdBuild.show();
		}
	}
	
	/**
	 * 设置音频设备门面
	 * @param i21aDiscovery
	 */
	public void setI21ADiscovery(I21aDiscovery i21aDiscovery) {
		this.i21aDiscovery = i21aDiscovery;
	}
	
	
	/**
	 * 验证爱创音频设备序列号
	 */
	public void validateI21aSerialno() {
		// The handler is captured for the worker thread so that progress text and error messages
		// are routed through this handler.
		final Handler handler = this;
		Thread thread = new Thread(){
			public void run(){
				try{
					// The reader is created with the main activity and with i21aDiscovery as its
					// second argument, so setI21ADiscovery must have been called before
					// FETCH_I21A_SN.
					cswiper = CSwiper.GetInstance(MainActivity.getMainActivity(),i21aDiscovery);
					LogUtil.info("获取设备信息...");
					cswiper.registerServiceReceiver();
					
					// 更新UI
					UIUtil.showProgressText(handler,"连接成功,获取设备机身号...");
					
					String ksn = cswiper.getKSN();
					if (StrUtil.isEmpty(ksn)) {
						throw new Exception("获取设备失败!");
					}
					// The KSN is passed through getASerialno, and that result is passed through
					// getASerialno again below to produce the serial number.
					String info = IposUtil.getASerialno(ksn);
					
					// The reader is released before the null check, so a failed lookup still
					// unregisters and frees it. An empty KSN above skips this release.
					cswiper.unregisterServiceReceiver();
					cswiper.stopCSwiper();
					cswiper.deleteCSwiper();
					cswiper = null;
					
					if (info == null) {
						throw new Exception("获取设备信息失败!");
					}
					LogUtil.info("获取设备信息成功:\r\n"+info);
					
					String serialno = IposUtil.getASerialno(info);
					// 更新UI
					UIUtil.showProgressText(handler,"获取成功,设备机身号["+serialno+"]");
					
					// Success is reported only through found; the progress dialog is not stopped
					// on this path.
					i21aDiscovery.found(serialno);
				}catch(Exception e){
					// Every failure ends here, including the two explicit exceptions: the dialog
					// is stopped and a fixed message is shown without the exception text.
					LogUtil.error("获取爱创音频POS的机身号失败",e);
					UIUtil.stopProgressDialog(handler);				
					UIUtil.showMessage(handler,"验证音频设备信息失败");
				}
			}
		};
		thread.start();
	}
	
	
	/**
	 * 设置音频设备刷卡
	 * @param i21aSwiperCard
	 */
	public void setI21aSwiperCard(I21aSwiperCard i21aSwiperCard) {
		this.i21aSwiperCard = i21aSwiperCard;
	}
	
	/**
	 * 使用I21a执行刷卡
	 */
	public void swiperOnI21a() {
		// The swipe runs in I21aSwiperThread on a new thread, using this activity, this handler
		// and the i21aSwiperCard currently stored.
		Thread thread = new Thread(new I21aSwiperThread(activity,this,i21aSwiperCard));
		thread.start();
	}	
	
	/**
	 * 输入密码
	 * @param handler
	 * @param i21aSwiperCard
	 */
	public static void inputPassword(Handler handler,I21aSwiperCard i21aSwiperCard){
		// Worker threads use this to request PIN entry; the dialog is created only when this
		// handler processes the message.
		Message msg = handler.obtainMessage();
		msg.what = INPUT_PASS_I21A;
		msg.obj = i21aSwiperCard;
		handler.sendMessage(msg);		
	}
}
