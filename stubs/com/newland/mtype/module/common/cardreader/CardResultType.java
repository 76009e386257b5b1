/* Stand-in for the Newland ME30/ME15 SDK's CardResultType: outcome of waiting for a card. */
package com.newland.mtype.module.common.cardreader;

public enum CardResultType {
	SWIPE_CARD_FAILED
}
