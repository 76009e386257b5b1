/*
 * Mutable holder for one merchant's registration data: identity, settlement bank account, photo
 * references, business settings, fee rates, local status and signed-protocol path. Every field is
 * a String with a plain getter and setter and no checks, so rates and status codes stay text and
 * any numeric parsing is left to callers. Its fields match the columns of t_merch created by
 * DBHelper one to one.
 */
package com.miradex.mpos.bean;

/**
 * 商户
 */
public class MerchBean {

	/** 主键 **/
	private String id;

	/** 分公司编号 **/
	private String branchno;

	/** 商户号 **/
	private String merchno;

	/** 法人姓名 **/
	private String trueName;

	/** 商户名称 **/
	private String merchName;

	/** 身份证号 **/
	private String identityCard;

	/** 经营地址 **/
	private String address;

	/** 手机号 **/
	private String mobile;

	/** 身份证照片1 **/
	private String cert1;

	/** 身份证照片2 **/
	private String cert2;

	/** 身份证照片3 **/
	private String cert3;

	/** 结算账号 **/
	private String accountno;

	/** 开户名 **/
	private String accountName;

	/** 联行号 **/
	private String bankno;

	/** 开户行 **/
	private String bankName;

	/** 银行类别 **/
	private String bankType;

	/** 开户省份 **/
	private String province;

	/** 开户城市 **/
	private String city;

	/** 银行卡照片1 **/
	private String bank1;

	/** 银行卡照片2 **/
	private String bank2;

	/** 业务类型 **/
	private String bizType;

	/** 交易控制 **/
	private String transCtrl;

	/** T0费率 **/
	private String t0rate;

	/** T1费率 **/
	private String t1rate;

	/** 本地状态(1已注册 2审核中 3审核拒绝 4已开通) **/
	private String status;

	/** 签名协议文件路径 **/
	private String protocol;

	/**
	 * id is text, not a number, matching the TEXT id column of t_merch.
	 */
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBranchno() {
		return branchno;
	}

	public void setBranchno(String branchno) {
		this.branchno = branchno;
	}

	public String getMerchno() {
		return merchno;
	}

	/**
	 * merchno is separate from id: id is the primary-key field, merchno the merchant number, and
	 * both are plain text.
	 */
	public void setMerchno(String merchno) {
		this.merchno = merchno;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	public String getMerchName() {
		return merchName;
	}

	public void setMerchName(String merchName) {
		this.merchName = merchName;
	}

	public String getIdentityCard() {
		return identityCard;
	}

	public void setIdentityCard(String identityCard) {
		this.identityCard = identityCard;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCert1() {
		return cert1;
	}

	/**
	 * cert1 to cert3 and bank1, bank2 hold whatever string the caller assigns; the bean neither
	 * loads nor checks any image.
	 */
	public void setCert1(String cert1) {
		this.cert1 = cert1;
	}

	public String getCert2() {
		return cert2;
	}

	public void setCert2(String cert2) {
		this.cert2 = cert2;
	}

	public String getCert3() {
		return cert3;
	}

	public void setCert3(String cert3) {
		this.cert3 = cert3;
	}

	public String getAccountno() {
		return accountno;
	}

	public void setAccountno(String accountno) {
		this.accountno = accountno;
	}

	public String getAccountName() {
		return accountName;
	}

	public void setAccountName(String accountName) {
		this.accountName = accountName;
	}

	public String getBankno() {
		return bankno;
	}

	public void setBankno(String bankno) {
		this.bankno = bankno;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	public String getBankType() {
		return bankType;
	}

	public void setBankType(String bankType) {
		this.bankType = bankType;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getBank1() {
		return bank1;
	}

	public void setBank1(String bank1) {
		this.bank1 = bank1;
	}

	public String getBank2() {
		return bank2;
	}

	public void setBank2(String bank2) {
		this.bank2 = bank2;
	}

	public String getBizType() {
		return bizType;
	}

	public void setBizType(String bizType) {
		this.bizType = bizType;
	}

	public String getTransCtrl() {
		return transCtrl;
	}

	public void setTransCtrl(String transCtrl) {
		this.transCtrl = transCtrl;
	}

	public String getT0rate() {
		return t0rate;
	}

	/**
	 * Stored exactly as given; nothing here normalises the rate format or range, and t1rate
	 * behaves the same way.
	 */
	public void setT0rate(String t0rate) {
		this.t0rate = t0rate;
	}

	public String getT1rate() {
		return t1rate;
	}

	public void setT1rate(String t1rate) {
		this.t1rate = t1rate;
	}

	public String getStatus() {
		return status;
	}

	/**
	 * Any string is accepted; nothing checks it against the four codes listed on the status field.
	 */
	public void setStatus(String status) {
		this.status = status;
	}

	public String getProtocol() {
		return protocol;
	}

	/**
	 * Only the path string is held; the file itself is neither read nor checked here.
	 */
	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	@Override
	public String toString() {
		// Includes all 26 fields in declaration order, with null fields printed as the text null.
		return "MerchBean [id=" + id + ", branchno=" + branchno + ", merchno=" + merchno + ", trueName=" + trueName + ", merchName=" + merchName
				+ ", identityCard=" + identityCard + ", address=" + address + ", mobile=" + mobile + ", cert1=" + cert1 + ", cert2=" + cert2 + ", cert3=" + cert3
				+ ", accountno=" + accountno + ", accountName=" + accountName + ", bankno=" + bankno + ", bankName=" + bankName + ", bankType=" + bankType
				+ ", province=" + province + ", city=" + city + ", bank1=" + bank1 + ", bank2=" + bank2 + ", bizType=" + bizType + ", transCtrl=" + transCtrl
				+ ", t0rate=" + t0rate + ", t1rate=" + t1rate + ", status=" + status + ", protocol=" + protocol + "]";
	}

}
