/*
 * Handles two extra actions for the terminal screens: showing a prepared dialog and moving to the
 * terminal-use screen with a binding record. The static senders queue these on the handler so they
 * run on its looper thread, and any other code falls through to MessageHandler's handling.
 */
package com.miradex.mpos.handler.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.miradex.mpos.activity.term.TermUseActivity;
import com.miradex.mpos.bean.TermBindBean;

public class PosHandler extends MessageHandler {
    /**
     * 延时显示搜索结果
     */
    private static final int DISPLAY_RESULT_AFTER_SEARCH = 2000;

    public PosHandler(Activity activity) {
        super(activity);
    }

    public PosHandler(ProgressDialog pdialog, Activity activity) {
        super(pdialog, activity);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == DISPLAY_RESULT_AFTER_SEARCH) {
            AlertDialog.Builder builder = (AlertDialog.Builder) msg.obj;
            builder.create();
            builder.show();
        } else if(msg.what == SETING_SERIALNO) {

            // The record reaches TermUseActivity serialized under the key termBind, which is the
            // key a reader of these extras has to use.
            TermBindBean termBind = (TermBindBean)msg.obj;
            Bundle bundle = new Bundle();
            bundle.putSerializable("termBind", termBind);


            Intent in = new Intent(activity, TermUseActivity.class);
            in.putExtras(bundle);
            activity.startActivity(in);
            // The current screen is finished after starting the next one, so back navigation does
            // not return to it; the message is still passed to MessageHandler afterwards.
            activity.finish();
            super.handleMessage(msg);
        }
        else {
            super.handleMessage(msg);
        }

    }

    public static void displayResultAfterSearch(Handler handler,
                                                AlertDialog.Builder builder) {
        Message msg = handler.obtainMessage();
        msg.what = DISPLAY_RESULT_AFTER_SEARCH;
        msg.obj = builder;
        handler.sendMessage(msg);
    }

    /**
     * Message code for the binding hand-off; it is declared down here but also used by
     * handleMessage above.
     */
    public static final int SETING_SERIALNO = 26;
    /**
     * 发送终端绑定信息，跳转到终端使用页面
     */
    public static void setTermBindBean(Handler handler, TermBindBean termBind) {
        Message msg = handler.obtainMessage();
        msg.what = SETING_SERIALNO;
        msg.obj = termBind;
        handler.sendMessage(msg);
    }
}
