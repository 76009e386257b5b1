/*
 * Holds 2-, 6-, 64- and 128-byte buffers for a response code, auth code, auth data and script.
 * Getters return the live arrays, and setters swap them without length checks.
 */
package com.brivanor.bean;

public class TransCompleteBean {
	private byte rspCode[] = new byte[2];
	private byte authCode[] = new byte[6];
	private byte iAuthData[] = new byte[64];
	private byte script[] = new byte[128];

	public TransCompleteBean() {

	}

	public byte[] getAuthCode() {
		return authCode;
	}

	public byte[] getIAuthData() {
		return iAuthData;
	}

	public byte[] getRspCode() {
		return rspCode;
	}

	public byte[] getScript() {
		return script;
	}

	public void setAuthCode(byte[] authCode) {
		this.authCode = authCode;
	}

	public void setIAuthData(byte[] authData) {
		iAuthData = authData;
	}

	public void setRspCode(byte[] rspCode) {
		this.rspCode = rspCode;
	}

	public void setScript(byte[] script) {
		this.script = script;
	}

}
