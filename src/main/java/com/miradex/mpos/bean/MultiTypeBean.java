/*
 * Describes one Q3 rate type: an id, a code, a display name, a rate and a fixed fee, each kept as
 * an unparsed String with plain getters and setters.
 */
package com.miradex.mpos.bean;

/**
 * Q3参比费率类型
 */
public class MultiTypeBean {

	/** 主键 **/
	private String id;

	/** 编号 **/
	private String multiCode;

	/** 名称 **/
	private String multiName;

	/** 费率 **/
	private String multiRate;

	/** 固定费用 **/
	private String multiFixed;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMultiCode() {
		return multiCode;
	}

	public void setMultiCode(String multiCode) {
		this.multiCode = multiCode;
	}

	public String getMultiName() {
		return multiName;
	}

	public void setMultiName(String multiName) {
		this.multiName = multiName;
	}

	public String getMultiRate() {
		return multiRate;
	}

	/**
	 * No format check is done, so the rate and the fixed fee below can hold any text, or null.
	 */
	public void setMultiRate(String multiRate) {
		this.multiRate = multiRate;
	}

	public String getMultiFixed() {
		return multiFixed;
	}

	public void setMultiFixed(String multiFixed) {
		this.multiFixed = multiFixed;
	}

	@Override
	public String toString() {
		// Lists all five fields.
		return "MultiTypeBean [id=" + id + ", multiCode=" + multiCode + ", multiName=" + multiName + ", multiRate=" + multiRate + ", multiFixed=" + multiFixed + "]";
	}

}
