package com.elvotro.protol.android;

/**
 * Stand-in for the Elvotro SDK's TransationCurrencyCode field of TransactionInfo (currency code, e.g. 0156).
 */
public class TransationCurrencyCode {
	String code;

	public void setCode(String code) {
		this.code = code;
	}
}
