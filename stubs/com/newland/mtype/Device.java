/* Stand-in for the Newland ME30/ME15 SDK's Device: a connected reader and its modules. */
package com.newland.mtype;

public interface Device {
	DeviceInfo getDeviceInfo();

	Object getStandardModule(ModuleType type);
}
