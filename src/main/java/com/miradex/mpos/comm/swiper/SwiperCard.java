package com.miradex.mpos.comm.swiper;

import java.util.Properties;

/**
 * 刷卡器接口。
 */
public interface SwiperCard {

	/**
	 * 交易种类-消费交易
	 */
	public static final String TYPE_CONSUM = "consum";

	/**
	 * 交易种类-签到交易
	 */
	public static final String TYPE_SIGNIN = "signIn";

	/**
	 * @param src	加密的主密钥
	 * @return 返回解密后的主密钥
	 * @throws Exception
	 */
	public byte[] getPlainMasterKey(String src) throws Exception;

	/**
	 * 更新工作密钥
	 * 
	 * @param keyBytes 密钥
	 * @throws Exception
	 */
	public void updateWorkingKey(byte[] keyBytes, String type) throws Exception;

	/**
	 * 初始化主密钥
	 * 
	 * @param properties
	 * @return 是否初始化主密钥成功
	 * @throws Exception
	 */
	public boolean initTermKey(Properties properties) throws Exception;

	/**
	 * Starts reading a card.
	 */
	public void swiper() throws Exception;

	/**
	 * Sends the request, built from the given properties and ISO message text, to the server.
	 */
	public void requestPosp(Properties properties, String iso) throws Exception;

	/**
	 * Reports the final outcome of a transaction. code is a short result code such as "X1" or
	 * "X2".
	 */
	public void transResult(String code, String message, String data);

}
