/*
 * On each click it shows a progress dialog and wraps that dialog with the activity in a
 * MessageHandler. It then runs UserLoginThread on a new thread with that handler, so the login
 * work happens off the UI thread.
 */
package com.miradex.mpos.action.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;

import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.thread.login.UserLoginThread;
import com.miradex.mpos.util.UIUtil;

/**
 * 登录界面的提交响应方法
 * 显示进度对话框并启动用户登录线程
 *
 */
public class UserLoginAction implements View.OnClickListener
{
    /**
     * 用户界面内容Activity
     */
    private Activity activity;

    /**
     * 进度条对话框
     */
    private ProgressDialog progress;

    /**
     * 构造函数
     * @param activity
     */
    public UserLoginAction(Activity activity)
    {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v)
    {
        progress = UIUtil.createProgressDialog(activity, "用户登录中,请稍候...");

        Handler handler = new MessageHandler(progress, activity);

        // Each click creates its own dialog, handler and thread, and the progress field keeps only
        // the latest dialog.
        Thread thread   = new Thread(new UserLoginThread(handler, activity));
        thread.start();
    }
}
