/* Stand-in for the Newland ME30/ME15 SDK's Swiper: the magnetic stripe module. */
package com.newland.mtype.module.common.swiper;

public interface Swiper {
	SwipResult readPlainResult(SwiperReadModel[] models);
}
