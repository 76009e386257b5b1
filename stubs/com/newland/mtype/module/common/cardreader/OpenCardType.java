/* Stand-in for the Newland ME30/ME15 SDK's OpenCardType: the card kinds a reader waits for. */
package com.newland.mtype.module.common.cardreader;

public enum OpenCardType {
	SWIPER, ICCARD
}
