/* Stand-in for the Newland ME30/ME15 SDK's SwiperReadModel: the tracks to read. */
package com.newland.mtype.module.common.swiper;

public enum SwiperReadModel {
	READ_SECOND_TRACK, READ_THIRD_TRACK
}
