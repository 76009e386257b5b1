/*
 * Opens AmountActivity for the transaction type given at construction, and passes that type on as
 * the "transType" extra. It first asks UIUtil.hadRegister about the activity. Any exception along
 * the way is logged and shown as a message through a new MessageHandler.
 */
package com.miradex.mpos.action.main;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.miradex.mpos.activity.AmountActivity;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.util.UIUtil;

/**
 * 金额输入的Action类
 *
 */
public class AmountAction implements View.OnClickListener
{
    /**
     * Activity对象
     */
    private Activity activity;

    /**
     * 交易类型
     */
    private String transType;

    /**
     * 构造函数
     * @param activity
     * @param transType
     */
    public AmountAction(Activity activity, String transType)
    {
        this.activity  = activity;
        this.transType = transType;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v)
    {
        try
        {
            // When hadRegister returns false, the click ends here and nothing is started.
            if (!UIUtil.hadRegister(activity))
            {
                return;
            }

            Intent intent = new Intent(activity, AmountActivity.class);
            intent.putExtra("transType", transType);
            activity.startActivity(intent);
        }
        catch (Exception e)
        {
            LogUtil.error("初始化参数出现异常", e);
            UIUtil.showMessage(new MessageHandler(activity), "初始化参数出现异常");
        }
    }
}
