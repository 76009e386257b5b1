package com.elvotro.protol.android;

/**
 * Stand-in for the Elvotro SDK's TransactionDateTime field of TransactionInfo (yyMMdd).
 */
public class TransactionDateTime {
	String dateTime;

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}
}
