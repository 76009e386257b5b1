/*
 * Base PospComm that funnels the shorter receiveBySend overloads into the six-argument one,
 * filling in the stored servlet address, null request properties and a default cancelable flag.
 * The six-argument method and the initial, sendMessage and receiveMessage hooks are left to
 * subclasses, which build the HTTP connection, write the request and parse the reply.
 */
package com.miradex.mpos.comm.posp.abs;

import android.os.Handler;

import com.miradex.mpos.comm.posp.PospComm;
import com.miradex.mpos.util.GPSUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.Properties;

public abstract class AbsPospComm implements PospComm {

	/**
	 * Shared location helper, fetched once when the object is created.
	 */
	protected GPSUtil gps = GPSUtil.getInstance();
	protected Handler handler;

	/**
	 * Used by the overloads that take no address; it stays null when the handler-only constructor
	 * is used.
	 */
	protected String servletAddress;

	public AbsPospComm(Handler handler) {
		this.handler = handler;
	}

	public AbsPospComm(Handler handler, String servletAddress) {
		this.handler = handler;
		this.servletAddress = servletAddress;
	}

	public AbsPospComm(String servletAddress) {
		this.servletAddress = servletAddress;
	}

	@Override
	public Properties receiveBySend(Properties properties, boolean encrypt) throws Exception {
		// Without an explicit flag the request is cancelable, whereas the address and
		// request-property overloads below default to not cancelable.
		return this.receiveBySend(servletAddress, null, properties, true, encrypt);
	}

	@Override
	public Properties receiveBySend(Properties properties, boolean cancelable, boolean encrypt) throws Exception {
		return this.receiveBySend(servletAddress, null, properties, cancelable, encrypt);
	}

	@Override
	public Properties receiveBySend(Map<String, String> requestProperty, Properties properties, boolean encrypt) throws Exception {
		return this.receiveBySend(servletAddress, requestProperty, properties, false, encrypt);
	}

	@Override
	public Properties receiveBySend(String servletAddress, Properties properties, boolean encrypt) throws Exception {
		return this.receiveBySend(servletAddress, null, properties, false, encrypt);
	}

	@Override
	public Properties receiveBySend(String servletAddress, Properties properties, boolean cancelable, boolean encrypt)
			throws Exception {
		return this.receiveBySend(servletAddress, null, properties, cancelable, encrypt);
	}

	/**
	 * 初始化URL链接
	 * @param servletName Servlet名称
	 * @param requestProperty 请求参数
	 */
	protected abstract HttpURLConnection initial(String servletName, Map<String, String> requestProperty) throws Exception;

	protected abstract void sendMessage(OutputStream os, Properties sendData, boolean cancelable, boolean encrypt) throws Exception;

	protected abstract Properties receiveMessage(InputStream inputstream, boolean cancelable, boolean encrypt) throws Exception;
}
