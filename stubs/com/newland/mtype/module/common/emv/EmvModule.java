/* Stand-in for the Newland ME30/ME15 SDK's EmvModule: the chip card module. */
package com.newland.mtype.module.common.emv;

public interface EmvModule {
	EmvTransController getEmvTransController(EmvControllerListener listener);
}
