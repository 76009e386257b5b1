/*
 * Starts a card swipe on a stored POS terminal. The terminal record is looked up by serial number,
 * and one Properties set is built from the constructor arguments. A SwiperCard implementation is
 * then chosen by the terminal's type string and its swiper method is called. For Bluetooth models
 * the paired-device record is fetched first and the Bluetooth adapter is turned on if needed. Any
 * failure, including an unknown terminal type, is logged, and the progress dialog is closed before
 * the error message is shown through the handler.
 */
package com.miradex.mpos.thread.swiper;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Handler;

import com.miradex.mpos.bean.BlueToothBean;
import com.miradex.mpos.bean.TermBean;
import com.miradex.mpos.comm.swiper.SwiperCard;
import com.miradex.mpos.comm.swiper.impl.I21aSwiperCard;
import com.miradex.mpos.comm.swiper.impl.I21bSwiperCard;
import com.miradex.mpos.comm.swiper.impl.M188SwiperCard;
import com.miradex.mpos.comm.swiper.impl.M368SwiperCard;
import com.miradex.mpos.comm.swiper.impl.Me15SwiperCard;
import com.miradex.mpos.comm.swiper.impl.Me30SwiperCard;
import com.miradex.mpos.comm.swiper.impl.Mi1210SwiperCard;
import com.miradex.mpos.comm.swiper.impl.Ry8100SwiperCard;
import com.miradex.mpos.comm.swiper.impl.S100SwiperCard;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.BlueToothDao;
import com.miradex.mpos.dao.impl.TermDao;
import com.miradex.mpos.util.StrUtil;
import com.miradex.mpos.util.UIUtil;

import java.util.Properties;

public class SwiperThread extends Thread
{
	private Activity activity;

	private Handler handler;
	
	private TermDao termDao;

	private BlueToothDao blueToothDao;

	private String serialno;

	private String amount;

	private String transType;
	
	private String mobile;
	
	/**
	 * Obtained once, when the thread object is created, and used only in buildBlueTooth.
	 */
	private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

	private String bizType;

	private String payMerchCode;

	public SwiperThread(Activity activity, Handler handler, 
			String serialno,String amount,String bizType, String transType, String mobile, String payMerchCode)
	{
		this.activity = activity;
		this.handler = handler;
		this.serialno = serialno;
		this.amount = amount;
		this.bizType = bizType;
		this.transType = transType;
		this.mobile = mobile;
		this.payMerchCode = payMerchCode;
		this.termDao = new TermDao(activity);
		this.blueToothDao = new BlueToothDao(activity);
	}

	@Override
	public void run()
	{
		try
		{
			// Terminal records are keyed by serialno. A missing record logs the serial number in
			// use and aborts the swipe.
			TermBean termBean = termDao.getBySerialno(serialno);
			if(termBean == null)
			{
                LogUtil.error("当前使用的机身号:" + serialno);
                throw new Exception("找不到终端信息");
			}

			String termType = termBean.getTermType();
			// Built once before the branch, so every reader type receives the same request fields.
			Properties properties = buildProperties(transType);

			if("ME30".equals(termType))
			{
                // ME30, RY8100, ME15, M368, M188 and I21B need a Bluetooth record and an enabled
                // adapter. MI1210, S100 and I21A are created without one.
                BlueToothBean blueToothBean = buildBlueTooth(termBean.getSerialno());

				SwiperCard swiperCard = new Me30SwiperCard(activity, handler, blueToothBean, properties, transType);
                swiperCard.swiper();
			}
			else if("RY8100".equals(termType))
			{
				BlueToothBean blueToothBean = buildBlueTooth(termBean.getSerialno());
				
				Ry8100SwiperCard ry8100SwiperCard = new Ry8100SwiperCard(activity, handler, termBean, blueToothBean, properties, transType);
				ry8100SwiperCard.swiper();
			}
			else if("ME15".equals(termType))
			{
                BlueToothBean blueToothBean = buildBlueTooth(termBean.getSerialno());
                SwiperCard swiperCard = new Me15SwiperCard(activity, handler, blueToothBean, properties, transType);
                swiperCard.swiper();
			}
			else if("MI1210".equals(termType))
			{
				Mi1210SwiperCard swiperCard = new Mi1210SwiperCard(activity, handler, termBean, properties, transType);
				swiperCard.swiper();
			}
			else if("M368".equals(termType))
			{
				BlueToothBean blueToothBean = buildBlueTooth(termBean.getSerialno());
				M368SwiperCard m368SwiperCard = new M368SwiperCard(activity, handler, blueToothBean, termBean, properties, transType);
				m368SwiperCard.swiper();
			}
			else if("M188".equals(termType))
			{
				BlueToothBean blueToothBean = buildBlueTooth(termBean.getSerialno());
				M188SwiperCard m188SwiperCard = new M188SwiperCard(activity, handler, blueToothBean, termBean, properties, transType);
				m188SwiperCard.swiper();
			}
            else if("S100".equals(termType))
            {
            	S100SwiperCard s100SwiperCard = new S100SwiperCard(activity, handler, termBean, properties, transType);
            	s100SwiperCard.swiper();
            }
            else if("I21B".equals(termType)){
				BlueToothBean blueToothBean = buildBlueTooth(termBean.getSerialno());
				I21bSwiperCard i21b = new I21bSwiperCard(activity, handler, termBean, blueToothBean, properties, transType);
				i21b.swiper();
			}
			else if ("I21A".equals(termType)){
				I21aSwiperCard i21a = new I21aSwiperCard(activity, handler, termBean, properties, transType);
				i21a.swiper();
			} else
			{
				// Thrown into the catch below, so an unsupported type reaches the user as a
				// message.
				throw new Exception("未知的MPOS类型[" + termType + "]");
			}
		}
		catch(Throwable e)
		{
			LogUtil.error("刷卡出错", e);
			UIUtil.stopProgressDialog(handler);
			UIUtil.showMessage(handler, e.getMessage());
		}
	}

	/**
	 * Throws if no paired device is stored for the serial number. If the adapter is off, it
	 * requests enable and then checks once a second, up to 10 times. It returns as soon as the
	 * adapter reports enabled and fails after about 10 seconds.
	 */
	private BlueToothBean buildBlueTooth(String serialno) throws Exception
	{
		BlueToothBean blueToothBean = blueToothDao.getBySerialno(serialno);
		if(blueToothBean == null)
		{
			throw new Exception("找不到设备[机身号:" + serialno + "],请重新启用该终端!");
		}
		
		if(!adapter.isEnabled())
		{
			adapter.enable();
			for(int i=0; i<10; i++)
			{
				Thread.sleep(1000);
				if(adapter.isEnabled())
				{
					return blueToothBean;
				}
			}
			throw new Exception("蓝牙启动失败");
                
		}
		return blueToothBean;
	}

	/**
	 * serialno is always set. amount is added for every type except cardQuery, payMerchCode only
	 * when not empty, and mobileno only for mobileRecharge. For example, cardQuery with a null
	 * bizType and an empty payMerchCode yields only serialno.
	 */
	private Properties buildProperties(String transType)
	{
		Properties properties = new Properties();
		properties.put("serialno", serialno);
		// bizType is added here only when it is not null, for any transaction type.
		if(bizType != null)
		{
			properties.put("bizType", bizType);
		}
		if(!"cardQuery".equals(transType))
		{
			properties.put("amount", amount);
		}
		if("consum".equals(transType)){
			properties.put("bizType", bizType);
		}
		if(!StrUtil.isEmpty(payMerchCode))
		{
			properties.put("payMerchCode", payMerchCode);
		}
		if("mobileRecharge".equals(transType))
		{
			properties.put("mobileno", mobile);
		}
		return properties;
	}
}
