/*
 * Changes the password of the last stored user, with all work done inside onClick. It reads the
 * old, new and confirm fields and checks them. It then sends a "modPwd" request with MD5 hashes of
 * the old and new passwords under that user's login name. On a "00" response it saves the new
 * password locally. Every failure is thrown and reported through the MessageHandler built at the
 * start.
 */
package com.miradex.mpos.action.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;

import com.miradex.mpos.activity.R;
import com.miradex.mpos.bean.UserBean;
import com.miradex.mpos.comm.posp.PospComm;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.comm.util.Md5Util;
import com.miradex.mpos.dao.impl.UserDao;
import com.miradex.mpos.handler.common.MessageHandler;
import com.miradex.mpos.util.UIUtil;
import com.miradex.mpos.util.Util;

import java.util.Properties;

/**
 * 密码修改Action
 * 
 */
public class PwdUpdateAction implements View.OnClickListener
{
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

    public PwdUpdateAction(Activity activity)
    {
        this.activity = activity;
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View v)
    {

        try
        {
            // The dialog and handler are created first, so the catch can stop the dialog even when
            // a field check fails.
            progress = UIUtil.createProgressDialog(activity,"验证用户信息...");
            handler  = new MessageHandler(progress, activity);
        
            EditText pwd1 = (EditText) activity.findViewById(R.id.pwd1);
            EditText pwd2 = (EditText) activity.findViewById(R.id.pwd2);
            EditText pwd3 = (EditText) activity.findViewById(R.id.pwd3);

            String password1 = pwd1.getText().toString();
            String password2 = pwd2.getText().toString();
            String password3 = pwd3.getText().toString();
            
            //密码验证
            if (Util.isEmpty(password1))  throw new Exception("原始密码不能为空");
            if (Util.isEmpty(password2))  throw new Exception("新密码不能为空");
            if (Util.isEmpty(password3))  throw new Exception("确认密码不能为空");
            // Only the new and confirm fields must match each other; the old password is only
            // sent, hashed, in the request.
            if (!password3.equals(password2)) throw new Exception("确认密码与新密码不一致");
            LogUtil.info("pwd1 = [" + pwd1 + "],pwd2 = [" + pwd2 + "],pwd3 = [" + pwd3 + "]");
            
            //密码修改
            userDao = new UserDao(activity);
            // getLastUser supplies the login name, since this screen has only the three password
            // fields.
            UserBean user = userDao.getLastUser();
            Properties params = new Properties();
            params.put("userName",user.getLoginName());
            params.put("type","1");
            params.put("oldPassword",Md5Util.encrypt(password1));
            params.put("newPassword",Md5Util.encrypt(password2));
            PospComm comm = new PospCommImpl(handler);
            Properties  response = comm.receiveBySend("modPwd", params, true);
            String respCode = response.getProperty("respCode");
            // A non-"00" respCode throws with the response message, so the local password changes
            // only after a "00" response.
            if(!"00".equals(respCode))
            {
                throw new Exception(response.getProperty("message"));
            }
            //修改用户数据库
            userDao.modPwd(password2);
            
            UIUtil.stopProgressDialog(handler);
            UIUtil.showMessage(handler, "密码修改成功");
        }
        catch(Exception e)
        {
            LogUtil.error("密码修改失败", e);
            UIUtil.stopProgressDialog(handler);
            UIUtil.showMessage(handler, "密码修改失败,"+e.getMessage());       
        }
    }
}
