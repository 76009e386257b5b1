/*
 * Runnable that stores the Handler passed to its constructor in a private field.
 */
package com.miradex.mpos.thread.term;

import android.os.Handler;

/**
 * 终端初始化线程
 * 
 */
public class TermInitThread implements Runnable {

	private Handler handler;

	/**
	 * 构造函数
	 * 
	 * @param handler
	 */
	public TermInitThread(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		
	}
}
