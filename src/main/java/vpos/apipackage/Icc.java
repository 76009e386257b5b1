/*
 * Declares native functions that return int, four of five taking a slot byte, bound to the
 * "Android" library loaded at class initialization.
 */
package vpos.apipackage;

public class Icc {

	public native static int Lib_IccOpen(byte slot, byte vcc, byte[] atr);

	public native static int Lib_IccClose(byte slot);

	public native static int Lib_IccSelectEtu(byte etu);

	public native static int Lib_IccCommand(byte slot, byte[] cmd, byte[] rsp);

	public native static int Lib_IccCheck(byte slot);

	static {
		System.loadLibrary("Android");
	}
}
