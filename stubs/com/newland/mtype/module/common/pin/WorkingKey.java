/* Stand-in for the Newland ME30/ME15 SDK's WorkingKey: names a working key slot of the PIN pad. */
package com.newland.mtype.module.common.pin;

public class WorkingKey {
	private final int index;

	public WorkingKey(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
