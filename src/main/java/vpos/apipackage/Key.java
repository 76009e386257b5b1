/*
 * Declares three no-argument native int functions from the "Android" library, loaded at class
 * initialization.
 */
package vpos.apipackage;

public class Key {
	public native static int Lib_KbGetKey();

	public native static int Lib_KbCheck();

	public native static int Lib_KbFlush();

	static {
		System.loadLibrary("Android");
	}
}
