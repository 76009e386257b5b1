/*
 * Contract for posting a Properties request to a named servlet and getting a Properties reply; the
 * overloads differ by address, extra request properties, and the cancelable and encrypt flags.
 */
package com.miradex.mpos.comm.posp;

import java.util.Map;
import java.util.Properties;

public interface PospComm {

	/** 是否显示输出日志 */
	public final static boolean LOG_SHOW = true;

	/**
	 * Request timeout in milliseconds: 2 * 60 * 1000 = 120000, or two minutes.
	 */
	public final static int TIME_OUT = 2 * 60 * 1000; // 请求超时时间

	public Properties receiveBySend(Map<String, String> requestProperty,
			Properties properties, boolean encrypt) throws Exception;

	public Properties receiveBySend(Properties properties, boolean encrypt)
			throws Exception;

	public Properties receiveBySend(Properties properties, boolean cancelable,
			boolean encrypt) throws Exception;

	public Properties receiveBySend(String servletAddress,
			Properties properties, boolean encrypt) throws Exception;

	public Properties receiveBySend(String servletAddress,
			Properties properties, boolean cancelable, boolean encrypt)
			throws Exception;

	public Properties receiveBySend(String servletAddress,
			Map<String, String> requestProperty, Properties properties, boolean cancelable, boolean encrypt)
			throws Exception;
}
