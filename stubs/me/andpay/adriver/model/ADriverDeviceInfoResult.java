package me.andpay.adriver.model;

/**
 * Stand-in for the ADriver reader information result.
 */
public class ADriverDeviceInfoResult {
	String ksn;

	public void setKsn(String ksn) {
		this.ksn = ksn;
	}
}
