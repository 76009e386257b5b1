/* Stand-in for the Newland ME30/ME15 SDK's WorkingKeyType: the use of a working key. */
package com.newland.mtype.module.common.pin;

public enum WorkingKeyType {
	PININPUT
}
