/* Stand-in for the BBPOS demo's CapkEntry: a reader's CAPK as the payment view lists it. */
package com.bbpos.transaction;

import com.bbpos.emvswipe.CAPK;

public class CapkEntry {
	private final CAPK capk;

	public CapkEntry(CAPK capk) {
		this.capk = capk;
	}
}
