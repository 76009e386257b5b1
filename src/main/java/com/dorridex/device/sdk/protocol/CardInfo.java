/*
 * Holds the outcome of a card read or IC write: a status code plus hex-string card fields; fields
 * the parser does not fill stay null.
 */
package com.dorridex.device.sdk.protocol;

import com.dorridex.device.sdk.tool.errCode;

public class CardInfo {
	public errCode.ErrorCode eResult;
	public String sCardType;
	public String sTransNo;
	public String sPan;
	public String sIccSeriNo;
	public String sIccValidDate;
	public String sTrack1;
	public String sTrack2;
	public String sTrack3;
	public String sIccF55;
	public String sIccTCF55;
	public String sDTrack1;
	public String sDTrack2;
	public String sDTrack3;
}
