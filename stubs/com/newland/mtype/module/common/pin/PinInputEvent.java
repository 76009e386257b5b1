/* Stand-in for the Newland ME30/ME15 SDK's PinInputEvent: the PIN block the reader encrypted. */
package com.newland.mtype.module.common.pin;

public interface PinInputEvent {
	byte[] getEncrypPin();
}
