/*
 * Callback contract: found receives a discovered MAC address string; validate takes no arguments.
 */
package com.miradex.mpos.comm.bluetooth.inter;

public interface Discovery {
	public void found(String mac) throws Exception;

	public void validate() throws Exception;
}
