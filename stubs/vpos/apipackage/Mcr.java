package vpos.apipackage;

/**
 * Stand-in for the S100 terminal SDK's magnetic-stripe reader and card-slot sensor Mcr: native
 * calls answered by the terminal's library, whose stand-in is stubs/native/android.c.
 */
public class Mcr {
	public native static int Lib_McrOpen();

	public native static int Lib_McrReset();

	public native static int Lib_McrClose();

	/** 0 when the reader is ready. */
	public native static byte Lib_McrGetStatus();

	/** 1 when a card is in the slot, 0 when not. */
	public native static byte Lib_McrCheckCard();

	/** 0 when a card was swiped. */
	public native static int Lib_McrCheck();

	/** Bit mask of the tracks read (1, 2, 4); 0 or less when nothing was read. */
	public native static int Lib_McrRead(byte keyNo, byte mode, byte[] track1, byte[] track2, byte[] track3);

	static {
		System.loadLibrary("Android");
	}
}
