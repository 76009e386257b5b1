/*
 * Lists the SDK's error codes as shared ErrorCode constants, from 0 for success down to -18, each
 * paired with a Chinese message text; callers compare iCodeno or show sStr.
 */
package com.dorridex.device.sdk.tool;

public class errCode {
	/**
	 * 0 is the only success code; every failure code here is negative.
	 */
	public static ErrorCode eRet_success = new ErrorCode(0,"成功"); 
	public static ErrorCode eBLE_not_support = new ErrorCode(-1,"手机不支持BLE"); 
	public static ErrorCode eBLE_enable_failed = new ErrorCode(-2,"开启蓝牙失败"); 
	public static ErrorCode eBLE_connect_failed = new ErrorCode(-3,"蓝牙连接失败"); 
	public static ErrorCode eBLE_not_connect = new ErrorCode(-4,"蓝牙未连接"); 
	public static ErrorCode eRet_getterminfo_failed = new ErrorCode(-5,"获取设备信息失败"); 
	public static ErrorCode eRet_mag_read_failed = new ErrorCode(-6,"读磁条卡失败"); 
	public static ErrorCode eRet_writecard_failed = new ErrorCode(-7,"回写卡失败"); 
	public static ErrorCode eRet_ic_powerup_failed = new ErrorCode(-8,"IC卡上电失败"); 
	public static ErrorCode eRet_ic_apdu_failed = new ErrorCode(-9,"IC卡APDU失败"); 
	public static ErrorCode eRet_readcard_failed = new ErrorCode(-10,"读卡失败"); 
	public static ErrorCode eRet_readcard_timeout = new ErrorCode(-11,"读卡超时"); 
	public static ErrorCode eRet_ic_not_powerup = new ErrorCode(-12,"IC未上电");
	public static ErrorCode eRet_writecard_timeout = new ErrorCode(-13,"写卡超时");
	public static ErrorCode eRet_ic_read_failed = new ErrorCode(-14,"IC读卡失败");
	public static ErrorCode eRet_ic_update_aid = new ErrorCode(-15,"更新AID参数失败");
	public static ErrorCode eRet_ic_update_ca = new ErrorCode(-16,"更新CA证书失败");
	public static ErrorCode eRet_param_err = new ErrorCode(-17,"参数错");
	public static ErrorCode eRet_failed = new ErrorCode(-18,"操作失败");
	
	

	/**
	 * A plain pair of number and message. The constants above and these fields are public and not
	 * final, so a change made through any reference is seen by every user.
	 */
	public static class ErrorCode{
		public int iCodeno ; 
		public String sStr;
		public ErrorCode(int iCodeno,String sStr){
			this.iCodeno = iCodeno;
			this.sStr = sStr;
		}
	}
}
