/*
 * Routes a card query based on the registration check and the terminals in TermDao. The user goes
 * to TermBindActivity, to TermStartActivity, or to SwiperActivity with the first started
 * terminal's type and serial number. Messages go through the handler supplied by the caller.
 */
package com.miradex.mpos.action.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.miradex.mpos.activity.SwiperActivity;
import com.miradex.mpos.activity.term.TermBindActivity;
import com.miradex.mpos.activity.term.TermStartActivity;
import com.miradex.mpos.bean.TermBean;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.TermDao;
import com.miradex.mpos.util.UIUtil;

import java.util.List;

/**
 * 卡号查询Action方法
 *
 */
public class CardQueryAction implements View.OnClickListener
{
    /**
     * 主界面Activity
     */
    private Activity activity;

    /**
     * 主界面信息处理句柄
     */
    private Handler handler;

    /**
     * 数据库终端操作对象
     */
    private TermDao termDao;

    public CardQueryAction(Activity activity, Handler handler)
    {
        this.activity = activity;
        this.handler  = handler;
        this.termDao  = new TermDao(activity);
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v)
    {
        TermBean term = null;

        try
        {
            if (!UIUtil.hadRegister(activity, handler))
            {
                return;
            }

            LogUtil.info("查询可用的终端信息");
            termDao = new TermDao(activity);
            List<TermBean> termList = termDao.listStartedTerm();
            LogUtil.info(termList.toString());
            int termCount      = termList.size();
            // When no terminal is started, the user goes to TermBindActivity if no terminals exist
            // at all, and to TermStartActivity otherwise. The click then returns.
            if (termCount==0)
            {
                if (termDao.listAll().size()==0)
                {
                    Intent workKeyintent = new Intent(activity, TermBindActivity.class);
                    activity.startActivity(workKeyintent);
                }
                else
                {
                    Intent workKeyintent = new Intent(activity, TermStartActivity.class);
                    activity.startActivity(workKeyintent);
                }
                
                return ;
            }
            // With more than one started terminal a message is shown, but the flow still continues
            // with the first terminal in the list.
            if (termCount>1)
            {
                UIUtil.showMessage(handler, "不能同时启用多个终端!");
            }
            term = termList.get(0);
        }
        catch (Exception e)
        {
            // Any failure in the check or the DAO calls shows this message and returns, so term is
            // non-null after this block.
            UIUtil.showMessage(handler, "获取终端信息失败!"+e.getMessage());
            return;
        }

        String termType = term.getTermType();
        // The terminal type is lowercased when present, and a null type is passed on as null.
        if (termType != null)
        {
            termType = termType.toLowerCase();
        }

        Intent intent = new Intent(activity, SwiperActivity.class);
        intent.putExtra("termType", termType);
        intent.putExtra("transType", "cardQuery");
        intent.putExtra("serialno", term.getSerialno());
        activity.startActivity(intent);

    }
}
