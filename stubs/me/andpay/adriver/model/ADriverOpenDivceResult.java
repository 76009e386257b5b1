package me.andpay.adriver.model;

/**
 * Stand-in for the ADriver result of opening a reader.
 */
public class ADriverOpenDivceResult {
	boolean success;
	String ksn;
	String errorCode;

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public void setKsn(String ksn) {
		this.ksn = ksn;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
}
