/* Stand-in for the Newland ME30/ME15 SDK's EmvTransController: runs a chip card transaction. */
package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;

public interface EmvTransController {
	void startEmv(BigDecimal amount, BigDecimal cashback, boolean forceOnline);
}
