/* Stand-in for the Newland ME30/ME15 SDK's CardRule: whether a chip card may fall back to its stripe. */
package com.newland.mtype.module.common.cardreader;

public enum CardRule {
	UN_ALLOW_LOWER
}
