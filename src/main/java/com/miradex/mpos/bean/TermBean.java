/*
 * Describes a terminal by its type, serial number, a tpk value and a status string. STATUS_START
 * "1" and STATUS_STOP "0" are the two status values the class itself defines.
 */
package com.miradex.mpos.bean;

/**
 * 终端
 */
public class TermBean {

	/** 开关 **/
	public final static String STATUS_START = "1";

	/** 开关 **/
	public final static String STATUS_STOP = "0";

	/** 终端类型 **/
	private String termType;

	/** 机器号 **/
	private String serialno;

	/** pin **/
	private String tpk;

	/** 机器状态 **/
	private String status;

	public String getTermType() {
		return termType;
	}

	public void setTermType(String termType) {
		this.termType = termType;
	}

	public String getSerialno() {
		return serialno;
	}

	public void setSerialno(String serialno) {
		this.serialno = serialno;
	}

	public String getTpk() {
		return tpk;
	}

	public void setTpk(String tpk) {
		this.tpk = tpk;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Any string is accepted; nothing here limits status to STATUS_START or STATUS_STOP.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "TermBean [termType=" + termType + ", serialno=" + serialno + ", tpk=" + tpk + ", status=" + status + "]";
	}

}
