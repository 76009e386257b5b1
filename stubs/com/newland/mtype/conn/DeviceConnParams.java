/* Stand-in for the Newland ME30/ME15 SDK's DeviceConnParams: how to reach a reader. */
package com.newland.mtype.conn;

public interface DeviceConnParams {
}
