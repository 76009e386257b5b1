/* Stand-in for the Newland ME30/ME15 SDK's ModuleType: the reader modules the app asks for. */
package com.newland.mtype;

public enum ModuleType {
	COMMON_PININPUT, COMMON_CARDREADER, COMMON_SWIPER, COMMON_ICCARD, COMMON_LCD, COMMON_EMV
}
