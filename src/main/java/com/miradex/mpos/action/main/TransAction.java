/*
 * Opens TransSummaryActivity on click, but only when UIUtil.hadRegister returns true for the
 * activity. Otherwise the click does nothing further here.
 */
package com.miradex.mpos.action.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.miradex.mpos.activity.trans.TransSummaryActivity;
import com.miradex.mpos.util.UIUtil;

/**
 * 交易汇总的Action类
 *
 */
public class TransAction implements View.OnClickListener
{
    /**
     * Activity
     */
    private Activity activity;
     
    /**
     * 构造函数
     * @param activity
     */
    public TransAction(Activity activity)
    {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v)
    {
        // hadRegister is called with the activity alone, without a handler, unlike
        // CardQueryAction.
        if (UIUtil.hadRegister(activity))
        {
            Intent intent = new Intent(activity, TransSummaryActivity.class);
            activity.startActivity(intent);
        };
    }
}
