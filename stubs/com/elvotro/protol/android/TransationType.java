package com.elvotro.protol.android;

/**
 * Stand-in for the Elvotro SDK's TransationType field of TransactionInfo (transaction type, e.g. 00).
 */
public class TransationType {
	String type;

	public void setType(String type) {
		this.type = type;
	}
}
