package vpos.apipackage;

/**
 * Stand-in for the S100 terminal SDK's magnetic-stripe/card-slot reader Mcr. For now the reader
 * is not there: open fails with NO_DEVICE, no card is ever detected and nothing is read.
 */
public class Mcr {
	/** Result of a call the missing reader cannot answer. */
	public static final int NO_DEVICE = -1001;

	public static int Lib_McrOpen() {
		return NO_DEVICE;
	}

	public static int Lib_McrReset() {
		return NO_DEVICE;
	}

	public static int Lib_McrClose() {
		return NO_DEVICE;
	}

	/** 0 when the reader is ready. */
	public static byte Lib_McrGetStatus() {
		return -1;
	}

	/** 1 when a card is in the slot, 0 when not. */
	public static byte Lib_McrCheckCard() {
		return 0;
	}

	/** 0 when a card was swiped. */
	public static int Lib_McrCheck() {
		return NO_DEVICE;
	}

	/** Bit mask of the tracks read (1, 2, 4); 0 or less when nothing was read. */
	public static int Lib_McrRead(byte keyNo, byte mode, byte[] track1, byte[] track2, byte[] track3) {
		return NO_DEVICE;
	}
}
