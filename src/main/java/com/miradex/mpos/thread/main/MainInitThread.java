/*
 * Runnable whose run method is empty, so running it does nothing.
 */
package com.miradex.mpos.thread.main;

public class MainInitThread implements Runnable 
{

	@Override
	public void run() 
	{
	}

}
