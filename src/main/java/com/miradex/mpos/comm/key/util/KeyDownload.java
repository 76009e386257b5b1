/*
 * Signs in to the APP front end for one terminal serial number and keeps the master and PIN key
 * ciphertexts from the reply. Call sign first, because the getters return null until sign has read
 * a reply.
 */
package com.miradex.mpos.comm.key.util;

import android.os.Handler;

import com.miradex.mpos.comm.posp.PospComm;
import com.miradex.mpos.comm.posp.impl.PospCommImpl;
import com.miradex.mpos.comm.util.LogUtil;
import com.miradex.mpos.util.Util;

import java.util.Properties;

public class KeyDownload {
	private String serialno;

	private String cipherMasterKey;
	private String cipherPinKey;

	public KeyDownload(String serialno) {
		this.serialno = serialno;
	}

	/**
	 * The request holds the serial number and the fixed remark ADT; an empty serial number fails
	 * before anything is sent.
	 */
	private Properties buildRequestMessage() throws Exception {
		Properties data = new Properties();

		// 机身号
		if (Util.isEmpty(this.serialno)) {
			throw new Exception("机身号为空");
		}
		data.put("serialno", this.serialno);
		data.put("remark", "ADT");

		return data;
	}

	public void sign(Handler handler) throws Exception {
		Properties sendData;
		Properties respData;
		try {
			LogUtil.info("向APP前置进行签到 >>>>");
			// 构造请求报文
			LogUtil.info("构造签到请求报文");
			sendData = buildRequestMessage();

			// 发送到APP前置
			LogUtil.info("向APP前置发送签到报文");
			PospComm posp = new PospCommImpl(handler);
			// Sent to the signIn servlet with encryption on; a null reply is treated as a timeout.
			respData = posp.receiveBySend("signIn", sendData, true);

			// 返回签到报文为空
			if (respData == null) {
				throw new Exception("响应超时");
			}

			// 判断应答码
			String respCode = respData.getProperty("respCode");
			String message = respData.getProperty("message");
			// Any code other than 00, including a missing one, aborts with the server's message as
			// the exception text.
			if (respCode == null || !"00".equals(respCode)) {
				throw new Exception(message);
			}
			LogUtil.info("签到响应成功");
			// 取主密钥密文和PIN密钥密文
			cipherMasterKey = respData.getProperty("TMK");
			cipherPinKey = respData.getProperty("TPK");
			LogUtil.info("响应的主密钥密文 --> ******");
			LogUtil.info("响应的PIN密钥密文 --> ******");
		} catch (Exception e) {
			LogUtil.error("签到失败", e);
			// Every failure is logged once here and then rethrown unchanged to the caller.
			throw e;
		}
	}

	public String getCipherMasterKey() {
		return cipherMasterKey;
	}

	public String getCipherPinKey() {
		return cipherPinKey;
	}
}
