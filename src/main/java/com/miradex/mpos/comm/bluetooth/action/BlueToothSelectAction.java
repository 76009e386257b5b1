/*
 * Handles the pick from a Bluetooth device list. The click decodes the chosen entry into a
 * BlueToothBean and shows a progress text. A background thread then asks DiscoveryFactory for the
 * matching discovery and starts its validation. onClick writes blueTooth before starting the
 * thread and run() reads it, so run() depends on onClick having happened first, and the
 * constructor used decides whether run() builds an enabling or a binding discovery.
 */
package com.miradex.mpos.comm.bluetooth.action;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;

import com.miradex.mpos.bean.BlueToothBean;
import com.miradex.mpos.bean.TermBindBean;
import com.miradex.mpos.comm.bluetooth.DiscoveryFactory;
import com.miradex.mpos.comm.bluetooth.inter.Discovery;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.util.UIUtil;

import java.util.Map;

public class BlueToothSelectAction implements DialogInterface.OnClickListener, Runnable {

    /**
     * 父级类
     */
    private Activity activity;

    /**
     * POS处理类
     */
    private Handler handler;

    /**
     * 终端选项
     */
    private String[] device = null;

    /**
     * 终端选择Map
     */
    private Map<String, String> deviceMap;

    /**
     * 蓝牙终端
     */
    private BlueToothBean blueTooth;

    /**
     * 终端类型
     */
    private String termType;

    /**
     * 机身号
     */
    private String serialno;

    /**
     * 蓝牙绑定信息
     */
    private TermBindBean termBind;

    /**
     * Enabling mode: termBind stays null, and serialno is copied into the bean built on click.
     */
    public BlueToothSelectAction(Activity activity
            , Handler handler
            , String termType
            , String serialno
            , String[] device
            , Map<String, String> deviceMap) {

        this.activity = activity;
        this.handler = handler;
        this.device = device;
        this.deviceMap = deviceMap;
        this.serialno = serialno;
        this.termType = termType;

    }

    /**
     * Binding mode: serialno stays null, so the bean built on click carries no serial number.
     */
    public BlueToothSelectAction(Activity activity
            , Handler handler
            , String termType
            , TermBindBean termBind
            , String[] device
            , Map<String, String> deviceMap) {

        this.activity = activity;
        this.handler = handler;
        this.termBind = termBind;
        this.device = device;
        this.deviceMap = deviceMap;
        this.termType = termType;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        //关闭对话框
        dialog.cancel();

        //取出数据
        String macInfo = deviceMap.get(device[which]);

        String macAddress;

        String remark = "";

        // The value is either a bare MAC address or a MAC address and a remark joined at the first
        // '#'. For example, "00:11:22:33:44:55#BLE" splits into MAC "00:11:22:33:44:55" and remark
        // "BLE", while a value without '#' keeps an empty remark.
        int index = macInfo.indexOf("#");

        macAddress = macInfo;

        int currentapiVersion = Build.VERSION.SDK_INT;

        LogUtil.info("currentapiVersion = " + currentapiVersion);

        //如果带有蓝牙类型备注
        if (index > -1) {

            macAddress = macInfo.substring(0, index);
            remark = macInfo.substring(index + 1);

            //api版本低于19 并且蓝牙类型是BLE
            if (currentapiVersion < 19 && remark.equals("BLE")) {
                UIUtil.stopProgressDialog(handler);
                UIUtil.showMessage(handler, "Android系统的版本过低,无法支持单模设备!");
                // Returning here starts no thread, so no discovery is created for this pick.
                return;
            }

        }


        //组装蓝牙信息
        blueTooth = new BlueToothBean();
        blueTooth.setSerialno(serialno);
        blueTooth.setMacAddress(macAddress);
        blueTooth.setTermName(device[which]);
        blueTooth.setRemark(remark);

        //显示遮罩
        UIUtil.showProgressText(handler, "蓝牙设备[" + blueTooth.getTermName() + "]验证中...");

        // Validation runs off the dialog's thread, and Thread.start makes the fields set above
        // visible to run().
        Thread thread = new Thread(this);
        thread.start();

    }

    @Override
    public void run() {

        Discovery disc;

        //如果是没有注册机身号
        if (this.termBind == null) {

            //连接蓝牙设备
            disc = DiscoveryFactory.newInstance(this.activity, this.handler, this.blueTooth, this.termType);

        } else {

            //连接蓝牙设备
            disc = DiscoveryFactory.newInstance(this.activity, this.handler, this.blueTooth, this.termBind, this.termType);

        }

        // A null discovery from the factory is reported as an unknown terminal type, and
        // validation is never attempted.
        if (disc == null) {

            UIUtil.stopProgressDialog(handler);
            UIUtil.showMessage(handler, "未知的蓝牙终端类型[" + this.termType + "]");

        } else {

            // A failure while starting validation closes the progress dialog and shows a message,
            // so the screen is not left covered.
            try {

                disc.validate();

            } catch (Exception e) {

                //关闭遮罩
                UIUtil.stopProgressDialog(handler);
                //显示提示
                UIUtil.showMessage(handler, "验证设备[" + this.termType + "]信息失败");

                LogUtil.error("连接设备出错", e);

            }

        }

    }

}
