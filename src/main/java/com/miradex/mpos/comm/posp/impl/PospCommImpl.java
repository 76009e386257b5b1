/*
 * Sends key-value request messages to a backend over HTTP POST and parses the replies, building on
 * AbsPospComm, from which gps, TIME_OUT and LOG_SHOW are inherited. receiveBySend drives one
 * exchange: initial opens a connection to the base URL plus a servlet name, sendMessage serialises
 * the Properties with PropertiesUtil, optionally RSA-encrypts the text and writes GBK bytes, and
 * receiveMessage reads the whole body and parses it back. The base URL is resolved again on every
 * call from the posp.url system property or /posp.properties. Static helpers build file URLs and
 * download images from the same base.
 */
package com.miradex.mpos.comm.posp.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.miradex.mpos.comm.posp.abs.AbsPospComm;
import com.miradex.mpos.comm.posp.util.PropertiesUtil;
import com.miradex.mpos.comm.posp.util.RsaUtil;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.ic.PospIC;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Properties;

public class PospCommImpl extends AbsPospComm {

	/** 后台的RSA公钥(1024位, X509, Base64), 加密的请求报文用它加密 **/
	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDM1WIsFJq/SSpVFIfG2YjRyMZQK9aadT+ODISzyVM/P3ZFo0ogMKVmeddCHXc5HtssEAyjtzJxEHMaTicumRLVe/XcJemBxMUlY/QwF5TfoMGblR9f894iy3lh36wo6UJh341f8XTKQ8axADT/WG23E2qs0sdOhaDk+NEx1EakKwIDAQAB";

	/**
	 * The handler goes straight to the superclass; this class does not reference it.
	 */
	public PospCommImpl(Handler handler) {
		super(handler);
	}

	public PospCommImpl(Handler handler, String servletName) {
		super(handler, servletName);
	}

	/**
	 * 后台地址: 系统属性posp.url优先, 否则取classpath下/posp.properties的posp.url
	 */
	private static String baseUrl() {
		// Re-read on every call, so a changed posp.url system property takes effect on the next
		// request.
		Properties props = new Properties();
		try {
			InputStream is = PospCommImpl.class.getResourceAsStream("/posp.properties");
			try {
				props.load(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			// A missing resource gives a null stream, so loading fails and is logged here; the
			// system property alone then decides the URL.
			LogUtil.error("读取后台地址配置失败", e);
		}
		// The file value is only the default, so a posp.url system property overrides it; with
		// neither set, null is returned.
		return System.getProperty("posp.url", props.getProperty("posp.url"));
	}

	/**
	 * 后台保存的文件的访问地址
	 */
	public static String fileUrl(String filePath) {
		// With base B and path x.jpg the result is B/files/x.jpg; the path is appended without
		// escaping.
		return baseUrl() + "/files/" + filePath;
	}

	/**
	 * 下载后台保存的图片
	 */
	public static Bitmap downloadImage(String path) throws Exception {
		String url = fileUrl(path);
		LogUtil.info("下载图片: " + url);
		// A plain GET, using the shared TIME_OUT for both connecting and reading.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIME_OUT);
		conn.setReadTimeout(TIME_OUT);
		try {
			InputStream is = conn.getInputStream();
			try {
				// decodeStream returns null rather than throwing when the bytes are not a
				// decodable image, so callers can receive a null Bitmap.
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} finally {
			// Runs whether reading or decoding succeeds or throws, and any exception still reaches
			// the caller.
			conn.disconnect();
		}
	}

	/**
	 * 预先填好公共字段的请求
	 */
	public Properties buildPlainRequest() {
		// A new Properties on each call, so callers can add request-specific keys without
		// affecting other requests.
		Properties prop = new Properties();
		// Fixed branchno value sent with every request built here.
		prop.put("branchno", "8880110106");
		prop.put("version", PospIC.MOBILE_VERSION);
		prop.put("model", PospIC.MOBILE_MODEL);
		// Concatenating with "" turns a null address into the text null, because Properties
		// rejects a null value.
		prop.put("address", gps.getAddress() + "");
		return prop;
	}

	@Override
	public Properties receiveBySend(String servletAddress, Map<String, String> requestProperty, Properties properties,
			boolean cancelable, boolean encrypt) throws Exception {
		// Order matters: the body must be fully written and its stream closed before
		// getInputStream, which completes the request and waits for the reply.
		HttpURLConnection conn = initial(servletAddress, requestProperty);
		try {
			OutputStream os = conn.getOutputStream();
			try {
				sendMessage(os, properties, cancelable, encrypt);
			} finally {
				os.close();
			}
			InputStream is = conn.getInputStream();
			try {
				return receiveMessage(is, cancelable, encrypt);
			} finally {
				is.close();
			}
		} finally {
			// In the outer finally, so the connection is released on success and on every
			// exception path.
			conn.disconnect();
		}
	}

	@Override
	protected HttpURLConnection initial(String servletName, Map<String, String> requestProperty) throws Exception {
		// The servlet name goes after a slash, so it should not start with one; base B and servlet
		// x give B/x.
		String url = baseUrl() + "/" + servletName;
		if (LOG_SHOW) {
			LogUtil.info("请求地址: " + url);
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// POST with output enabled, since getOutputStream fails on a connection without
		// setDoOutput(true).
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setUseCaches(false);
		conn.setConnectTimeout(TIME_OUT);
		conn.setReadTimeout(TIME_OUT);
		// Declares GBK to match the byte encoding in sendMessage; a Content-Type entry in
		// requestProperty, applied below, replaces it.
		conn.setRequestProperty("Content-Type", "text/xml; charset=GBK");
		if (requestProperty != null) {
			for (Map.Entry<String, String> entry : requestProperty.entrySet()) {
				conn.setRequestProperty(entry.getKey(), entry.getValue());
			}
		}
		return conn;
	}

	@Override
	protected void sendMessage(OutputStream os, Properties sendData, boolean cancelable, boolean encrypt) throws Exception {
		// The plain text is logged before any encryption, so the log never shows the encrypted
		// form.
		String message = PropertiesUtil.prop2str(sendData);
		if (LOG_SHOW) {
			LogUtil.info("发送报文: " + message);
		}
		if (encrypt) {
			// The encrypt flag changes only the outgoing body; receiveMessage parses the reply as
			// plain text either way.
			message = RsaUtil.encrypt(message, PUBLIC_KEY);
		}
		// GBK bytes, matching the charset declared in initial and used to decode the reply.
		os.write(message.getBytes("GBK"));
		os.flush();
	}

	@Override
	protected Properties receiveMessage(InputStream inputstream, boolean cancelable, boolean encrypt) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Reads until end of stream in 4096-byte chunks, so the whole body is buffered in memory
		// before parsing.
		byte[] buffer = new byte[4096];
		int len;
		while ((len = inputstream.read(buffer)) != -1) {
			baos.write(buffer, 0, len);
		}
		// Decoding happens once over the full buffer, so a multibyte GBK character split across
		// two reads is still decoded correctly.
		String message = new String(baos.toByteArray(), "GBK");
		if (LOG_SHOW) {
			LogUtil.info("接收报文: " + message);
		}
		return PropertiesUtil.str2prop(message);
	}
}
