/*
 * Back-button listener. With no target class it just finishes the current activity. With a target
 * it starts that activity first and then finishes the current one.
 */
package com.miradex.mpos.action.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * 返回按钮的响应Action
 *
 */
public class RebackAction implements View.OnClickListener
{
    private Activity activity;
    private Class rebackActivity;
    
    public RebackAction(Activity activity)
    {
        super();
        this.activity = activity;
    }
    
    /**
     * rebackActivity may be null, which behaves like the one-argument constructor.
     */
    public RebackAction(Activity activity, Class rebackActivity)
    {
        super();
        this.activity = activity;
        this.rebackActivity = rebackActivity;
    }
    
    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v)
    {
        if (rebackActivity==null)
        {
            activity.finish();
        }
        else
        {
            Intent intent = new Intent(activity, rebackActivity);
            activity.startActivity(intent);
            
            activity.finish();
        }
    }
}
