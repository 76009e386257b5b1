/*
 * Declares three native functions from the "Android" library, which is loaded at class
 * initialization.
 */
package vpos.apipackage;

public class Scan {
	public native static int Lib_ScanOpen();

	public native static int Lib_ScanClose();

	public native static int Lib_ScanRead(short ms, String[] code);

	static {
		System.loadLibrary("Android");
	}
}
