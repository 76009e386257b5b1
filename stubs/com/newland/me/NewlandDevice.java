/*
 * Stand-in for a connected Newland reader (ME30, or ME15 through the ME3x driver) as the SDK's
 * Device: tells its device info (SN and CSN are both the serial set for its address, which the
 * ME15 path reads through getCSN and cuts only when 19 characters or longer) and hands out its
 * modules.
 */
package com.newland.me;

import com.newland.mtype.Device;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.ReaderModules;

class NewlandDevice implements Device {

	/** The driver it was reached through, its Bluetooth address and its serial number. */
	final String driverName;
	final String address;
	final String serialno;
	private final ReaderModules modules;

	NewlandDevice(String driverName, String address, String serialno) {
		this.driverName = driverName;
		this.address = address;
		this.serialno = serialno;
		this.modules = new ReaderModules(serialno);
	}

	@Override
	public DeviceInfo getDeviceInfo() {
		return new DeviceInfo() {
			@Override
			public String getSN() {
				return serialno;
			}

			@Override
			public String getCSN() {
				return serialno;
			}

			@Override
			public String toString() {
				return "DeviceInfo[driver=" + driverName + ", address=" + address + ", SN=" + serialno + ", CSN=" + serialno + "]";
			}
		};
	}

	/** Its card reading, PIN pad and screen modules. */
	@Override
	public Object getStandardModule(ModuleType type) {
		return modules.get(type);
	}
}
