/*
 * Serial-number discovery for the I21a terminal. validate() registers this object with an
 * I21aHandler and sends it a query message, leaving the reply to the handler. The swiper callbacks
 * only print the event name and a short status text to standard output and change no state.
 */
package com.miradex.mpos.comm.bluetooth.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.elvotro.cswiper4.CSwiperStateChangedListener;
import com.elvotro.cswiper4.DecodeResult;
import com.miradex.mpos.bean.BlueToothBean;
import com.miradex.mpos.bean.TermBindBean;
import com.miradex.mpos.comm.bluetooth.abs.AbsDiscovery;
import com.miradex.mpos.handler.pos.I21aHandler;

/**
 * Discovery for the I21a terminal; in binding the base class gets a null blueTooth, which only the
 * enabling path of found() reads.
 */
public class I21aDiscovery extends AbsDiscovery implements CSwiperStateChangedListener {

    /**
     * 父级类
     */
    private Activity activity;

    public I21aDiscovery(Activity activity, Handler handler, BlueToothBean blueTooth) {
        super(activity, handler, blueTooth);
        this.activity = activity;
    }

    /**
     * Binding constructor. Unlike I21bDiscovery it takes no BlueToothBean, and validate() here
     * needs none because its message carries no MAC address.
     */
    public I21aDiscovery(Activity activity, Handler handler, TermBindBean termBind) {
        super(activity, handler, null, termBind);
        this.activity = activity;
    }

    @Override
    public void validate() throws Exception {

        // FETCH_I21A_SN is the request this handler treats as a serial number query for the
        // I21a.
        Message msg = new Message();
        // No obj is set, unlike the I21b query, so the handler receives only the request code.
        msg.what = I21aHandler.FETCH_I21A_SN;

        //将I21aDiscovery的实例付给POS进行回调
        ((I21aHandler) this.handler).setI21ADiscovery(this);

        //发送查询机身号的动作
        this.handler.sendMessage(msg);

    }

    @Override
    public void onCardSwipeDetected() {

        System.out.println("onCardSwipeDetected");
        System.out.println("用户已刷卡");

    }

    @Override
    public void onInterrupted() {

        System.out.println("onInterrupted");
        System.out.println("用户中断操作");

    }

    @Override
    public void onNoDeviceDetected() {

        System.out.println("onNoDeviceDetected");
        System.out.println("未检测到刷卡设备");

    }

    @Override
    public void onTimeout() {

        System.out.println("onTimeout");
        System.out.println("操作超时");

    }

    @Override
    public void onDecodingStart() {

        System.out.println("onDecodingStart");
        System.out.println("开始解码");

    }

    @Override
    public void onWaitingForCardSwipe() {

        System.out.println("onWaitingForCardSwipe");
        System.out.println("请刷卡或者插卡");
    }

    @Override
    public void onWaitingForDevice() {

        System.out.println("onWaitingForDevice");
        System.out.println("查找设备中...");

    }

    @Override
    public void onDevicePlugged() {

        System.out.println("onDevicePlugged");
        System.out.println("设备插入");

    }

    @Override
    public void onDeviceUnplugged() {
        System.out.println("onDeviceUnplugged");
        System.out.println("设备拔出");
    }

    /**
     * Card data from a decode arrives here but is neither stored nor forwarded; only the event
     * name is printed.
     */
    @Override
    public void onDecodeCompleted(String formatID, String ksn, String encTracks, int track1Length, int track2Length,
                                  int track3Length, String randomNumber, String maskedPAN, String pan, String expiryDate,
                                  String cardHolderName, String mac, int cardType, byte[] cardSeriNo, byte[] ic55Data) {

        System.out.println("onDecodeCompleted");

    }

    /**
     * Only the text is printed here; errcode is not.
     */
    @Override
    public void onError(int errcode, String paramString) {

        System.out.println("onError");
        System.out.println(paramString);

    }

    @Override
    public void onDecodeError(DecodeResult paramDecodeResult) {

        System.out.println("onDecodeError");

    }

    @Override
    public void onICResponse(int result, byte[] resuiltScript, byte[] data) {

        System.out.println("onICResponse");

    }

    @Override
    public void EmvOperationWaitiing() {

        System.out.println("EmvOperationWaitiing");
        System.out.println("IC卡插入，请勿拔出");

    }

}
