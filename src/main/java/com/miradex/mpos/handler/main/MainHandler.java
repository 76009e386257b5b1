package com.miradex.mpos.handler.main;

import android.os.Handler;

/**********************************************************************
 *  
 * 主处理消息
 * 
 **********************************************************************/
public class MainHandler extends Handler {
    
}
