/*
 * Holder for the logged-in user's name, password text, remember-password flag, merchant id and
 * real name, with a field for each TEXT column of t_user in DBHelper.
 */
package com.miradex.mpos.bean;

/**
 * 登录用户
 */
public class UserBean {

	/** 登录名(手机号) **/
	private String loginName;

	/** 登录密码(Base64) **/
	private String password;

	/** 是否记住密码(YES/NO) **/
	private String remPwd;

	/** 商户ID **/
	private String merchId;

	/** 真实姓名 **/
	private String trueName;

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * The value is stored as given; any encoding noted on the field must be applied by the caller.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public String getRemPwd() {
		return remPwd;
	}

	/**
	 * Plain text flag; nothing here restricts it to YES or NO.
	 */
	public void setRemPwd(String remPwd) {
		this.remPwd = remPwd;
	}

	public String getMerchId() {
		return merchId;
	}

	public void setMerchId(String merchId) {
		this.merchId = merchId;
	}

	public String getTrueName() {
		return trueName;
	}

	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}

	@Override
	public String toString() {
		// Includes the password field as stored, alongside the other four fields.
		return "UserBean [loginName=" + loginName + ", password=" + password + ", remPwd=" + remPwd + ", merchId=" + merchId
				+ ", trueName=" + trueName + "]";
	}

}
