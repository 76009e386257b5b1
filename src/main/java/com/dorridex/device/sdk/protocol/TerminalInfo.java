/*
 * Groups a status code with terminal identity strings: name, serial numbers, MAC address and
 * version texts for several components.
 */
package com.dorridex.device.sdk.protocol;

import com.dorridex.device.sdk.tool.errCode;

public class TerminalInfo {
	public errCode.ErrorCode eResult;
	public String sName;
	public String sSerialNo;
	public String sFWversion;
	public String sHWversion;
	public String sBLEversion;
	public String sDEVversion;
	public String sKeySerialNo;
	public String sAddrMac;
}
