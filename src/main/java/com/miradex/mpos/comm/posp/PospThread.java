/*
 * Runnable for one transaction: shows a progress message through the handler, passes the stored
 * parameters and type to SwiperCard.requestPosp, then closes the progress.
 */
package com.miradex.mpos.comm.posp;

import android.os.Handler;

import com.miradex.mpos.comm.swiper.SwiperCard;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.util.UIUtil;

import java.util.Properties;

public class PospThread implements Runnable {
	private SwiperCard swiperCard;
	private Handler handler;
	private Properties params;
	private String transType;

	public PospThread(SwiperCard swiperCard, Handler handler, Properties params, String transType) {
		super();
		this.swiperCard = swiperCard;
		this.handler = handler;
		this.params = params;
		this.transType = transType;
	}

	@Override
	public void run() {
		try {
			UIUtil.startProgress(handler, "正在交易,请稍候 ...");
			swiperCard.requestPosp(params, transType);
			UIUtil.stopProgressDialog(handler);
		} catch (Exception e) {
			LogUtil.error("交易出现异常", e);
			UIUtil.stopProgressDialog(handler);
			UIUtil.showMessage(handler, e.getMessage());
		}
	}
}
