/*
 * Reads the most recently stored user through UserDao and, when that user chose to remember the
 * password, makes LoginHandler mark the option and fill in the login name and decoded password.
 * Any exception is only logged.
 */
package com.miradex.mpos.thread.login;

import android.app.Activity;

import com.miradex.mpos.bean.UserBean;
import com.miradex.mpos.comm.posp.util.Base64Util;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.dao.impl.UserDao;
import com.miradex.mpos.handler.login.LoginHandler;

public class LoginInitThread implements Runnable{

    private Activity activity;
    private UserDao userDao;

    private LoginHandler handler;

    public LoginInitThread(Activity activity, LoginHandler handler){
        this.activity = activity;
        this.handler = handler;
    }

    @Override
    public void run() {
        try{
            // The DAO is created inside the try, so a construction failure is caught and logged
            // like any other.
            userDao = new UserDao(activity);
            UserBean userBean = userDao.getLastUser();
            if(userBean == null){
                LogUtil.info("找不到用户信息");
            }else{
                LogUtil.info("找到用户信息");
                LogUtil.info(userBean.getLoginName());
                String remPwd = userBean.getRemPwd();
                LogUtil.info("是否记住密码[" + remPwd + "]");
                // The comparison is exact and case-sensitive. A null remPwd throws, which ends in
                // the catch with no fields filled.
                if(remPwd.equals("YES")){
                    LogUtil.info("需要记住密码");
                    handler.remember();
                    handler.showUserName(userBean.getLoginName());
                    // The stored password is passed through Base64Util.decrypt. The resulting
                    // bytes are turned into a String with the platform default charset.
                    String password = new String(Base64Util.decrypt(userBean.getPassword()));
                    handler.showUserPwd(password);
                }
            }
        }catch (Exception e){
            // The handler receives no call on failure, so the login form keeps its current values.
            LogUtil.error("获取用户信息失败", e);
        }
    }
}
