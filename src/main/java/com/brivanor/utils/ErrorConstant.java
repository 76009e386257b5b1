package com.brivanor.utils;

/**
 * Shared negative error codes: ERR_NULL is -999 and the rest span -10000 to -10010, with ERR_MAC
 * and ERR_DES declared out of numeric order. LoadTMK returns its own separate codes from -100 to
 * -108.
 */
public interface ErrorConstant {
	
	public static final int ERR_FIELD62 = -10008;
	public static final int ERR_INIT_FIAL = -10000;
	public static final int ERR_NULL = -999;
	public static final int ERR_TRACK2_NULL = -10001;
	
	public static final int ERR_MAGNETIC_OPEN_FAIL = -10002;
	
	public static final int ERR_IS_ICCARD = -10003;
	
	public static final int ERR_SWIP_FAIL = -10004;
	
	public static final int ERR_FORMATTER = -10005;
	
	public static final int ERR_PASSWORID_AUTHENTICATION = -10006;
	
	public static final int ERR_FILE_FAIL = -10007;
	
	public static final int ERR_DES = -10010;
	
	public static final int ERR_MAC = -10009;
}
