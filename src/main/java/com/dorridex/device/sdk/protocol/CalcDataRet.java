/*
 * Pairs a status code with one string result, such as hex digits or text.
 */
package com.dorridex.device.sdk.protocol;

import com.dorridex.device.sdk.tool.errCode;

public class CalcDataRet {
	public errCode.ErrorCode eResult;
	public String sResult;
}
