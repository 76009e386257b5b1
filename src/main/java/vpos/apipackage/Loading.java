/*
 * Declares native int functions from the "Android" library loaded at class initialization; two of
 * them take a byte array and an int.
 */
package vpos.apipackage;

public class Loading {
	public native static int Lib_Activation(byte[] ServrIP, int nPort);

	public native static int Lib_CheckAppUpdate(byte[] ServrIP, int nPort);

	public native static int Lib_UpdateLocal();

	public native static int Lib_UpdateEFM32App();

	public native static int Lib_Update1050App();

	static {
		System.loadLibrary("Android");
	}
}
