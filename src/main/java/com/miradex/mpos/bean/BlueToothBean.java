/*
 * Plain holder of one Bluetooth binding: serial number, MAC address, name and remark. BlueToothDao
 * fills it from and writes it to table t_blue_tooth, keyed by serialno.
 */
package com.miradex.mpos.bean;

/**
 * 蓝牙设备绑定
 */
public class BlueToothBean {

	/** 机身号 **/
	private String serialno;

	/** 蓝牙地址 **/
	private String macAddress;

	/** 蓝牙名称 **/
	private String termName;

	/** 备注 **/
	private String remark;

	public String getSerialno() {
		return serialno;
	}

	public void setSerialno(String serialno) {
		this.serialno = serialno;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getTermName() {
		return termName;
	}

	public void setTermName(String termName) {
		this.termName = termName;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	@Override
	public String toString() {
		// Lists all four fields for logging; unset fields print as the text null.
		return "BlueToothBean [serialno=" + serialno + ", macAddress=" + macAddress + ", termName=" + termName + ", remark=" + remark + "]";
	}

}
