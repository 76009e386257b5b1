/* Stand-in for the Newland ME30/ME15 SDK's KekUsingType: how a loaded master key is protected. */
package com.newland.mtype.module.common.pin;

public enum KekUsingType {
	ENCRYPT_TMK
}
