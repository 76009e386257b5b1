/* Stand-in for the Newland ME30/ME15 SDK's AccountInputType: how the account enters the PIN block. */
package com.newland.mtype.module.common.pin;

public enum AccountInputType {
	USE_ACCT_HASH
}
