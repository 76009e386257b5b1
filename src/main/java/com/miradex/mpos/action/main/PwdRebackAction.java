/*
 * Resets a forgotten password. The click shows a progress dialog, builds a MessageHandler and runs
 * this object's run() on a new thread. run() checks the SMS code and mobile number against
 * FindPwdActivity, then validates the two new passwords. It sends a "modPwd" request carrying the
 * MD5 of the new password, and on a "00" response stores that password through UserDao. All
 * feedback goes through the handler.
 */
package com.miradex.mpos.action.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.miradex.mpos.activity.R;
import com.miradex.mpos.activity.system.FindPwdActivity;
import com.miradex.mpos.comm.posp.PospComm;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.comm.util.Md5Util;
import com.miradex.mpos.dao.impl.UserDao;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.util.StrUtil;
import com.miradex.mpos.util.UIUtil;
import com.miradex.mpos.util.Util;

import java.util.Properties;

/**
 * 找回密码的提交响应Action
 *
 */
public class PwdRebackAction implements View.OnClickListener,Runnable
{
    /**
     * This must be a FindPwdActivity, because run() casts it to read the expected code and mobile
     * number.
     */
    private Activity activity;
    
    /**
     * 进度条对话框
     */
    private ProgressDialog progress;
    
    /**
     * 信息处理Handler
     */
    private Handler handler;
    
    /**
     * 密码界面对应的数据库User操作对象
     */
    private UserDao userDao;    
    
    public PwdRebackAction(Activity activity)
    {
        this.activity  = activity;
    }
    
    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v)
    {
        // progress and handler are assigned before the thread starts, so run() sees the handler
        // created for this click.
        progress = UIUtil.createProgressDialog(activity);
        handler  = new MessageHandler(progress, activity);
        new Thread(this).start();
    }
    
    public void run()
    {
        try
        {
            EditText msgCodeObj = (EditText)activity.findViewById(R.id.find_msgcode);
            String code         = msgCodeObj.getText().toString();
            String sysCode      = ((FindPwdActivity)activity).getMsgCode();
            LogUtil.info("校验短信验证码");
            // A code that is empty, or that ends with the placeholder suffix, counts as missing.
            // To get past the next check, the code must equal the one the activity holds and the
            // mobile field must equal the number the activity holds.
            if (StrUtil.isEmpty(code)||code.endsWith("验证码"))
            {
                UIUtil.showMessage(handler, "请输入短信验证码");
            } 
            else if(!code.equals(sysCode) || !((FindPwdActivity)activity).getMobileno().equals(((EditText)activity.findViewById(R.id.find_mobile)).getText().toString()))
            {
                UIUtil.showMessage(handler, "短信验证码有误");
            }
            
            else
            {
                //更新数据库中的密码信息
                UIUtil.showProgressText(handler, "正在更新用户...");
                EditText userNamecomp = (EditText)activity.findViewById(R.id.find_mobile);
                EditText pwd1         = (EditText)activity.findViewById(R.id.find_pwd1);
                EditText pwd2         = (EditText)activity.findViewById(R.id.find_pwd2);

                String userName = userNamecomp.getText().toString();
                String password1   = pwd1.getText().toString();
                String password2   = pwd2.getText().toString();
                
                //密码验证
                if (Util.isEmpty(password1))  throw new Exception("新密码不能为空");
                LogUtil.info("pwd1 = ["+pwd1+"],pwd2 = ["+pwd2+"]");
                // Validation failures are thrown and caught below, which shows the failure prefix
                // followed by the exception message.
                if (Util.isEmpty(password2))  throw new Exception("确认密码不能为空");
                if (!password1.equals(password2)) throw new Exception("确认密码与新密码不一致");
                
                Properties params = new Properties();
                params.put("userName",userName);
                params.put("type","2");
                // Only the MD5 of the new password is sent; this type "2" request carries no old
                // password.
                params.put("newPassword",Md5Util.encrypt(password1));
                PospComm comm = new PospCommImpl(handler);
                Properties  response = comm.receiveBySend("modPwd", params, true);
                String respCode = response.getProperty("respCode");
                // Any respCode other than "00", including a missing one, is treated as failure,
                // and the response message becomes the error text.
                if(!"00".equals(respCode))
                {
                    throw new Exception(response.getProperty("message"));
                }
                
                //修改用户数据库
                userDao = new UserDao(activity);
                userDao.modPwd(password2); 
                
                UIUtil.stopProgressDialog(handler);
                UIUtil.showMessage(handler, "密码修改成功");
            }
        }
        catch(Exception e)
        {
            LogUtil.error("密码修改失败", e);
            UIUtil.showMessage(handler, "密码修改失败,"+e.getMessage());       
            UIUtil.stopProgressDialog(handler);
        }
    }
}
