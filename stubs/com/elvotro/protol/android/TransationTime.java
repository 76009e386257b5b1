package com.elvotro.protol.android;

/**
 * Stand-in for the Elvotro SDK's TransationTime field of TransactionInfo (HHmmss).
 */
public class TransationTime {
	String time;

	public void setTime(String time) {
		this.time = time;
	}
}
