/* Stand-in for the Newland ME30/ME15 SDK's PinManageType: the key scheme of the PIN pad. */
package com.newland.mtype.module.common.pin;

public enum PinManageType {
	MKSK
}
