/*
 * Serial-number discovery for the I21b terminal. validate() registers this object with an
 * I21bHandler and sends it a query carrying the selected device's MAC address. The communication
 * callbacks below only print status text.
 */
package com.miradex.mpos.comm.bluetooth.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.elvotro.protol.android.CommunicationListener;
import com.miradex.mpos.bean.BlueToothBean;
import com.miradex.mpos.bean.TermBindBean;
import com.miradex.mpos.comm.bluetooth.abs.AbsDiscovery;
import com.miradex.mpos.handler.pos.I21bHandler;

public class I21bDiscovery extends AbsDiscovery implements CommunicationListener {

    /**
     * 父级类
     */
    private Activity activity;

    public I21bDiscovery(Activity activity, Handler handler, BlueToothBean blueTooth) {
        super(activity, handler, blueTooth);
        this.activity = activity;
    }

    /**
     * The binding constructor still needs blueTooth, because validate() reads its MAC address.
     */
    public I21bDiscovery(Activity activity, Handler handler, BlueToothBean blueTooth, TermBindBean termBind) {
        super(activity, handler, blueTooth, termBind);
        this.activity = activity;
    }

    @Override
    public void validate() throws Exception {

        // FETCH_IPOS_SN carries the MAC address in obj for the handler to connect to.
        Message msg = new Message();
        msg.what = I21bHandler.FETCH_IPOS_SN;
        //绑定蓝牙的mac地址
        msg.obj = blueTooth.getMacAddress();

        //将I21bDiscovery的实例付给POS进行回调
        ((I21bHandler) this.handler).setIposDiscovery(this);

        //发送查询机身号的动作
        this.handler.sendMessage(msg);

    }

    //////////////////////////////////////////////以下是回调函数//////////////////////////////////////////////

    @Override
    public void onTimeout() {

        System.out.println("onTimeout");

    }

    /**
     * Errors are only printed here; they are not sent to the handler.
     */
    @Override
    public void onError(int code, String msg) {

        System.out.println("onError code:" + code + "msg:" + msg);

    }

    @Override
    public void onWaitingcard() {

        System.out.println("onWaitingcard");
        System.out.println("请刷卡或者插卡");

    }

    @Override
    public void onWaitingPin() {

        System.out.println("onWaitingPin");
        System.out.println("请输入密码");

    }

    @Override
    public void onWaitingOper() {

        System.out.println("onWaitingOper");
        System.out.println("请刷卡");

    }

    @Override
    public void onShowMessage(String msg) {

        System.out.println("onShowMessage:" + msg);

    }

    @Override
    public void onICWaitingOper() {

        System.out.println("onICWaitingOper");
        System.out.println("IC卡以插入,请勿拔卡");

    }

}
