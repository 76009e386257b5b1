package com.elvotro.protol.android;

/**
 * Stand-in for the Elvotro I21B SDK's command result: Return_Result 0 means success.
 */
public class CommandReturn {
	public byte Return_Result;
	public byte[] Return_CardNo;
	public byte[] Return_PSAMTrack;
	public byte[] CardSerial;
	public byte[] cardexpiryDate;
	public byte[] emvDataInfo;
	public byte[] ksn;
}
