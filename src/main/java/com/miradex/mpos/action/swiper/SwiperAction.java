/*
 * Starts the card-swipe flow on click. It creates a new progress dialog and a MessageHandler
 * around it, then starts a SwiperThread with the activity, that handler and the transaction values
 * given at construction. The thread does the swipe work, and this listener returns as soon as the
 * thread is started.
 */
package com.miradex.mpos.action.swiper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;

import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.thread.swiper.SwiperThread;
import com.miradex.mpos.util.UIUtil;

public class SwiperAction implements View.OnClickListener {

    private Activity activity;
    /**
     * The dialog passed to the constructor is replaced by a newly created one on every click.
     */
    private ProgressDialog progress;

    private String serialno;
    private String amount;
    private String bizType;
    private String transType;
    private String mobile;
    private String payMerchCode;

    public SwiperAction(Activity activity, ProgressDialog progress, String serialno, String amount, String bizType, String transType, String mobile, String payMerchCode) {
        this.activity = activity;
        this.progress = progress;
        this.serialno = serialno;
        this.amount = amount;
        this.bizType = bizType;
        this.transType = transType;
        this.mobile= mobile;
        this.payMerchCode = payMerchCode;
    }

    @Override
    public void onClick(View v) {
        Handler handler = null;
        try {
            progress = UIUtil.createProgressDialog(activity);
            handler = new MessageHandler(progress, activity);

            // Each click starts a separate thread with the constructor values, passed through
            // unchanged.
            Thread swiper = new SwiperThread(activity, handler, serialno, amount, bizType, transType, mobile, payMerchCode);
            swiper.start();
        } catch (Exception e) {
            // Only failures while creating the dialog, the handler or the thread reach this block;
            // errors inside the running thread do not.
            LogUtil.error("初始化刷卡界面失败", e);
            UIUtil.showMessage(handler, "刷卡失败");
        }
    }

}
