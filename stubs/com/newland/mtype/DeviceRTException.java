/* Stand-in for the Newland ME30/ME15 SDK's DeviceRTException: an unchecked reader error with a code. */
package com.newland.mtype;

public class DeviceRTException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public DeviceRTException(int code, String message) {
		super(message);
	}
}
