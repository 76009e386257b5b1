/*
 * Shared base for terminal discoveries: subclasses start a serial-number query, and found()
 * settles the result. It either hands the serial number to a new binding or checks it against the
 * selected Bluetooth terminal and enables that terminal. Both DAOs are built from the activity at
 * construction. Every outcome of found() is reported through the handler, and each branch closes
 * the progress dialog.
 */
package com.miradex.mpos.comm.bluetooth.abs;

import android.app.Activity;
import android.os.Handler;

import com.miradex.mpos.bean.BlueToothBean;
import com.miradex.mpos.bean.TermBindBean;
import com.miradex.mpos.comm.bluetooth.inter.Discovery;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.BlueToothDao;
import com.miradex.mpos.dao.impl.TermDao;
import com.miradex.mpos.handler.common.PosHandler;
import com.miradex.mpos.util.UIUtil;

public abstract class AbsDiscovery implements Discovery {

    /**
     * POS处理类
     */
    protected Handler handler;

    /**
     * 蓝牙终端信息
     */
    protected BlueToothBean blueTooth;

    /**
     * 蓝牙绑定信息
     */
    protected TermBindBean termBind;

    /**
     * 终端管理
     */
    private TermDao termDao;

    /**
     * 蓝牙管理
     */
    private BlueToothDao blueToothDao;


    /**
     * Leaves termBind null, which sends found() down the enabling path where blueTooth is compared
     * with the serial number and then saved.
     */
    public AbsDiscovery(Activity activity, Handler handler, BlueToothBean blueTooth) {
        this.handler = handler;
        this.blueTooth = blueTooth;
        this.termDao = new TermDao(activity);
        this.blueToothDao = new BlueToothDao(activity);
    }

    /**
     * A non-null termBind here makes found() skip the serial comparison and all database writes.
     */
    public AbsDiscovery(Activity activity, Handler handler, BlueToothBean blueTooth, TermBindBean termBind) {
        this.handler = handler;
        this.blueTooth = blueTooth;
        this.termBind = termBind;
        this.termDao = new TermDao(activity);
        this.blueToothDao = new BlueToothDao(activity);
    }

    /**
     * 找到设备后
     *
     * @param serialno
     * @throws Exception
     */
    public void found(String serialno) throws Exception {

        // Any exception from either branch is caught below and turned into a failure message.
        // Callers of found() therefore never see it, even though the method declares throws
        // Exception.
        try {

            //如果是新绑定终端
            if (termBind != null) {

                // The binding path only records the serial number and passes the bean on to
                // PosHandler. blueTooth is not read here, so it may be null in this mode.
                termBind.setSerialno(serialno);
                PosHandler.setTermBindBean(handler, termBind);
                UIUtil.stopProgressDialog(handler);

            } else {

                //显示验证机身号
                UIUtil.showProgressText(handler, "开始验证机身号[" + serialno + "]...");

                //比对机身号
                if (serialno.equals(blueTooth.getSerialno())) {

                    LogUtil.info("成功找到蓝牙设备[" + blueTooth.getSerialno() + "]");

                    //如果没有添加
                    if (blueToothDao.getBySerialno(blueTooth.getSerialno()) == null) {

                        //新增蓝牙绑定
                        blueToothDao.add(blueTooth);

                    } else {

                        //修改蓝牙绑定
                        blueToothDao.mod(blueTooth);

                    }

                    LogUtil.info("修改终端状态");
                    //将当前状态改为开通
                    this.termDao.startTerm(blueTooth.getSerialno());
                    LogUtil.info("终端状态修改完毕");

                    //关闭遮罩
                    UIUtil.stopProgressDialog(handler);
                    //显示提示
                    UIUtil.showMessage(handler, "终端[" + serialno + "]启用成功");

                } else {

                    //关闭遮罩
                    UIUtil.stopProgressDialog(handler);
                    //显示提示
                    UIUtil.showMessage(handler, "找不到蓝牙设备[" + serialno + "/" + blueTooth.getSerialno() + "]");

                }

            }

        } catch (Exception e) {

            LogUtil.error("验证机身号出错", e);

            //关闭遮罩
            UIUtil.stopProgressDialog(handler);
            //显示提示
            UIUtil.showMessage(handler, "验证机身号[" + serialno + "]失败");

        }

    }

}
