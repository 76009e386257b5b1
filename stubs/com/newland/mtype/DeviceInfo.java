/* Stand-in for the Newland ME30/ME15 SDK's DeviceInfo: the reader's serial numbers. */
package com.newland.mtype;

public interface DeviceInfo {
	String getSN();

	String getCSN();
}
