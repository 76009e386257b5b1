/* Stand-in for the BBPOS demo's EmvConverter: turns EmvSwipe SDK results into what the payment view shows. */
package com.bbpos.transaction;

import com.bbpos.emvswipe.CAPK;
import com.bbpos.emvswipe.EmvSwipeController;

public class EmvConverter {

	public static CapkEntry convertCapk(CAPK capk) {
		return capk == null ? null : new CapkEntry(capk);
	}

	public static String convertTerminalSettingStatus(EmvSwipeController.TerminalSettingStatus status) {
		return status == null ? null : status.name();
	}

	public static String convertTransactionResult(EmvSwipeController.TransactionResult result) {
		return result == null ? null : result.name();
	}
}
