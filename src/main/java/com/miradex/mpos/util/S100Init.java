/*
 * Runnable that initializes the payment system with a fixed app data path. A result of 0
 * increments S100Util.STATUS, -1001 and -1002 log send and receive failures, and any other code is
 * logged as an error.
 */
package com.miradex.mpos.util;

import com.brivanor.api.PaySys;
import com.miradex.mpos.comm.util.LogUtil;

/**
 * 初始化
 *
 *
 */
class S100Init implements Runnable {

	@Override
	public void run() {
		
		String path = "/data/data/com.miradex.mpos.activity";
		LogUtil.info("系统路径: " + path);
		int ret = PaySys.init(path);
		if(ret == 0){
			S100Util.STATUS++;
			LogUtil.info("初始化设备S100成功");
		} else if(ret == -1001){
			LogUtil.info("初始化设备S100失败,原因:发送错误");
		} else if(ret == -1002){
			LogUtil.info("初始化设备S100失败,原因:接收错误");
		}  else {
			LogUtil.error("初始化设备S100失败,原因:其它错误[" + ret + "]");
		}
	}
}
