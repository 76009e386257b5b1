/*
 * Runs as a background thread that connects to the audio swiper through CSwiper, reads its KSN,
 * derives a serial number and has I21aSwiperCard validate it, then starts an EMV swipe using
 * transaction info built by that same card object. The CSwiper is handed to the card object before
 * any device read. Progress and error text reach the UI only through the handler. A failure in the
 * connect-and-validate stage ends the thread before any swipe starts, and a failure starting the
 * swipe closes the card object first.
 */
package com.miradex.mpos.thread.ipos;

import android.app.Activity;
import android.os.Handler;

import com.elvotro.cswiper4.CSwiper;
import com.elvotro.protol.android.TransactionInfo;
import com.miradex.mpos.activity.main.MainActivity;
import com.miradex.mpos.comm.swiper.impl.I21aSwiperCard;
import com.miradex.mpos.comm.util.IposUtil;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.util.UIUtil;

public class I21aSwiperThread extends Thread{
    private Activity activity;
    private Handler handler;

    private I21aSwiperCard i21aSwiperCard;

    private CSwiper cswiper;

    public I21aSwiperThread(Activity activity, Handler handler, I21aSwiperCard i21aSwiperCard){
        this.activity = activity;
        this.handler = handler;
        this.i21aSwiperCard = i21aSwiperCard;
    }

    @Override
    public void run() {
        /// 读取设备信息
        try {
            // The instance is obtained with MainActivity's static accessor, not the activity field
            // passed to the constructor.
            cswiper = CSwiper.GetInstance(MainActivity.getMainActivity(), i21aSwiperCard);
            UIUtil.showProgressText(handler, "连接设备中...");
            LogUtil.info("已连接到设备,验证机身号...");
            cswiper.registerServiceReceiver();
            /// 设置控制类
            i21aSwiperCard.setCswiper(this.cswiper);
            /// 读取设备信息
            String info = cswiper.getKSN();
            // A null or blank KSN throws here, so the catch below reports the error and the thread
            // returns before any swipe.
            if(info == null || info.trim().equals("")) {
                throw new Exception("获取设备信息失败!");
            }
            LogUtil.info("获取设备信息成功:\r\n" + info);
            /// 获取机身号
            String aSerialno = IposUtil.getASerialno(info);
            LogUtil.info("获取设备信息成功:\r\n" + aSerialno);
            UIUtil.showProgressText(handler, "获取成功,设备机身号[" + aSerialno + "]");
            // An exception from validation also lands in the catch below, so the swipe stage is
            // skipped.
            i21aSwiperCard.validateSerialno(aSerialno);
        } catch (Exception e) {
            LogUtil.error("获取爱创音频POS的机身号失败", e);
            UIUtil.stopProgressDialog(handler);
            UIUtil.showMessage(handler, "验证音频设备信息失败," + e.getMessage());
            return;
        }


        // The swipe flag from the card object fills the first byte of a four-byte array, and the
        // remaining three bytes are zero.
        try{
            /** 构造交易信息 */
            TransactionInfo transactionInfo = i21aSwiperCard.buildTransactionInfo();
            /// 发起刷卡
            cswiper.statEmvSwiper((byte) 0, new byte[] { i21aSwiperCard.getSwiperFlag(), 0, 0, 0 }, "123".getBytes(), "100", null, 50, transactionInfo);
        }catch (Exception e) {
            // Only this failure path closes the card object before clearing the progress dialog.
            i21aSwiperCard.close();
            LogUtil.error("刷卡失败", e);
            UIUtil.stopProgressDialog(handler);
            UIUtil.showMessage(handler, "刷卡失败," + e.getMessage());
            return;
        }
    }
}
