package com.elvotro.protol.android;

/**
 * Stand-in for the Elvotro SDK's transaction data handed to the reader with a swipe request.
 */
public class TransactionInfo {
	TransactionDateTime dateTime;
	TransationCurrencyCode currencyCode;
	TransationTime time;
	TransationType type;

	public void setDateTime(TransactionDateTime dateTime) {
		this.dateTime = dateTime;
	}

	public void setCurrencyCode(TransationCurrencyCode currencyCode) {
		this.currencyCode = currencyCode;
	}

	public void setTime(TransationTime time) {
		this.time = time;
	}

	public void setType(TransationType type) {
		this.type = type;
	}
}
