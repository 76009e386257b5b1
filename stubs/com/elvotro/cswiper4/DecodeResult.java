package com.elvotro.cswiper4;

/**
 * Stand-in for the Elvotro I21A SDK's swipe decode error kinds.
 */
public enum DecodeResult {
	DECODE_SWIPE_FAIL, DECODE_CRC_ERROR, DECODE_UNKNOWN_ERROR, DECODE_COMM_ERROR
}
