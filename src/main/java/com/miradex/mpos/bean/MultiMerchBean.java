package com.miradex.mpos.bean;

/**
 * 一机多费率的商户
 */
public class MultiMerchBean {

	/** 行业类型编号 **/
	private String typeId;

	/** 商户号 **/
	private String merchno;

	/** 商户名称 **/
	private String merchName;

	/**
	 * All three fields map one-to-one onto the TEXT columns of t_multi_merch.
	 */
	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getMerchno() {
		return merchno;
	}

	public void setMerchno(String merchno) {
		this.merchno = merchno;
	}

	public String getMerchName() {
		return merchName;
	}

	public void setMerchName(String merchName) {
		this.merchName = merchName;
	}

	@Override
	public String toString() {
		return "MultiMerchBean [typeId=" + typeId + ", merchno=" + merchno + ", merchName=" + merchName + "]";
	}

}
