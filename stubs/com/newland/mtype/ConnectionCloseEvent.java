/* Stand-in for the Newland ME30/ME15 SDK's ConnectionCloseEvent: tells how a reader connection ended. */
package com.newland.mtype;

public interface ConnectionCloseEvent {
	boolean isFailed();

	Exception getException();
}
