/* Stand-in for the Newland ME30/ME15 SDK's LCD: the reader's screen. */
package com.newland.mtype.module.common.lcd;

public interface LCD {
	void clearScreen();

	void drawWithinTime(String message, int seconds);
}
