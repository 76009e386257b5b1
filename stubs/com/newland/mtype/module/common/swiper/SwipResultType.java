/* Stand-in for the Newland ME30/ME15 SDK's SwipResultType: outcome of reading a stripe. */
package com.newland.mtype.module.common.swiper;

public enum SwipResultType {
	SUCCESS
}
