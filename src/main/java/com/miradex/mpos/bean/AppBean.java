/*
 * Plain holder for application-level settings, all kept as Strings: the merchant number, on/off
 * switches, T0 limits and rates, the version, and help and profile text. Because every value,
 * including the flags, the amount and the rates, is stored unparsed, callers must convert and
 * validate them. The setters accept anything, null included.
 */
package com.miradex.mpos.bean;

/**
 * 应用的信息
 */
public class AppBean {

	/** 商户号 **/
	private String branchno;

	/** 是否开启Q3活动 **/
	private String openMulti;

	/** 是否开启T0 **/
	private String openT0;

	/** T0最小提现金额(单位:元) **/
	private String t0MinAmount;

	/** T0费率(单位:%) **/
	private String t0Rate;

	/** T1费率(单位:%) **/
	private String t1Rate;

	/** 版本号 **/
	private String version;
	
	/** 用户帮助内容 **/
	private String appHelpContent;
	
	/** 我的信息内容 **/
	private String appMyselfContent;

	public String getBranchno() {
		return branchno;
	}

	public void setBranchno(String branchno) {
		this.branchno = branchno;
	}

	public String getOpenMulti() {
		return openMulti;
	}

	public void setOpenMulti(String openMulti) {
		this.openMulti = openMulti;
	}

	public String getOpenT0() {
		return openT0;
	}

	public void setOpenT0(String openT0) {
		this.openT0 = openT0;
	}

	public String getT0MinAmount() {
		return t0MinAmount;
	}

	/**
	 * Per the field note the amount is in yuan, kept as text, for example "10" for ten yuan; no
	 * range or format check is done here.
	 */
	public void setT0MinAmount(String t0MinAmount) {
		this.t0MinAmount = t0MinAmount;
	}

	public String getT0Rate() {
		return t0Rate;
	}

	/**
	 * The rate is a percentage held as text, so "0.6" would mean 0.6 percent; callers must parse
	 * it before doing any arithmetic.
	 */
	public void setT0Rate(String t0Rate) {
		this.t0Rate = t0Rate;
	}

	public String getT1Rate() {
		return t1Rate;
	}

	public void setT1Rate(String t1Rate) {
		this.t1Rate = t1Rate;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getAppHelpContent() {
		return appHelpContent;
	}

	public void setAppHelpContent(String appHelpContent) {
		this.appHelpContent = appHelpContent;
	}

	public String getAppMyselfContent() {
		return appMyselfContent;
	}

	public void setAppMyselfContent(String appMyselfContent) {
		this.appMyselfContent = appMyselfContent;
	}

	@Override
	public String toString() {
		// All nine fields are concatenated, including the full help and profile text, so the
		// result can be long.
		return "AppBean [branchno=" + branchno + ", openMulti=" + openMulti + ", openT0=" + openT0 + ", t0MinAmount=" + t0MinAmount + ", t0Rate=" + t0Rate + ", t1Rate="
				+ t1Rate + ", version=" + version + ", appHelpContent=" + appHelpContent + ", appMyselfContent=" + appMyselfContent + "]";
	}

}
