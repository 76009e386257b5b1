/*
 * Lets any thread change button state by queuing messages. The static setters post a code together
 * with a button or a text, and handleMessage applies it on the handler's looper thread. Enable and
 * disable act on the Button carried in the message, while a text change acts on the single button
 * registered through setTextBtn.
 */
package com.miradex.mpos.handler.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

/**
 * @Description: 按钮状态消息通信中心
 */
public class MobileHandler extends MessageHandler {

    /**
     * 激活按钮
     */
    public static final int BTN_ENABLE = 20;
    /**
     * 停用按钮
     */
    public static final int BTN_DISABLE = 21;

    /**
     * 设置按钮内容
     */
    public static final int BTN_TEXT = 22;

    /**
     * Target only for BTN_TEXT; it stays null until setTextBtn is called, so a text message
     * handled before that fails in handleMessage.
     */
    private Button textBtn  = null;

    public MobileHandler(Activity activity) {
        super(activity);
    }

    public MobileHandler(ProgressDialog pdialog, Activity activity) {
        super(pdialog, activity);
    }

    public void setTextBtn(Button textBtn){
        this.textBtn = textBtn;
    }

    @Override
    public void handleMessage(Message msg) {
        // The three button codes are consumed here and not passed on; every other code goes to
        // MessageHandler's handling.
        if (msg.what == BTN_ENABLE) {
            Button btn = (Button) msg.obj;
            btn.setEnabled(true);
            // The background color changes with the enabled state, so the button's look follows
            // whether it accepts taps.
            btn.setBackgroundColor(Color.parseColor("#D60202"));
        }
        else if (msg.what == BTN_DISABLE) {
            Button btn = (Button) msg.obj;
            btn.setEnabled(false);
            btn.setBackgroundColor(Color.parseColor("#B6C0C3"));

        }
        else if(msg.what == BTN_TEXT){
            String str = (String) msg.obj;
            textBtn.setText(str);
        } else {
            super.handleMessage(msg);
        }
    }

    /**
     * 激活按钮
     *
     * @param handler
     */
    public static void setBtnEnable(Handler handler, Button btn) {
        Message msg = handler.obtainMessage();
        msg.what = BTN_ENABLE;
        msg.obj = btn;
        handler.sendMessage(msg);
    }

    /**
     * 停用按钮
     *
     * @param handler
     */
    public static void setBtnDisable(Handler handler, Button btn) {
        Message msg = handler.obtainMessage();
        msg.what = BTN_DISABLE;
        msg.obj = btn;
        handler.sendMessage(msg);
    }

    /**
     * 设置按钮内容
     *
     * @param handler
     */
    public static void setBtnText(Handler handler, String inputText) {
        Message msg = handler.obtainMessage();
        msg.what = BTN_TEXT;
        msg.obj = inputText;
        handler.sendMessage(msg);
    }


}
