/*
 * Waits one second after launch and then opens the login screen: delay posts this object to itself
 * as a Runnable, and run starts LoginActivity and finishes the launcher.
 */
package com.miradex.mpos.handler.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;

import com.miradex.mpos.activity.login.LoginActivity;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.util.UIUtil;

public class LauncherHandler extends Handler implements Runnable {
    private static final long DELAY_TIME = 1000L;
    private Activity activity;

    /**
     * Uses Handler's no-argument constructor, so it must be created on a thread with a Looper,
     * normally the main thread.
     */
    public LauncherHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            Intent loginActivity = new Intent(activity, LoginActivity.class);
            activity.startActivity(loginActivity);
            activity.finish();
        } catch (Exception e) {
            LogUtil.error("初始化系统参数出现异常", e);
            // Failures are logged and shown through a MessageHandler wrapping the same activity.
            UIUtil.showMessage(new MessageHandler(activity), "初始化系统参数出现异常");
        }
    }

    public void delay() {
        this.postDelayed(this, DELAY_TIME);
    }

}
