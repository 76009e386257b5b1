/*
 * Declares native functions from the "Android" library loaded at class initialization. All of them
 * return int except Lib_SetComPath, and most pass a caller-supplied byte array to native code.
 */
package vpos.apipackage;

public class Sys {
	public native static void Lib_SetComPath(String comport);

	public native static int Lib_Beep();

	public native static int Lib_GetVersion(byte[] DragonVersion);

	public native static int Lib_GetTime(byte[] DateTime);

	public native static int Lib_SetTime(byte[] DateTime);

	public native static int Lib_ReadCPUSN(byte[] CPUSN);

	public native static int Lib_PowerOn();

	public native static int Lib_PowerOff();

	public native static int Lib_ReadSN(byte[] SerialNo);

	public native static int Lib_WriteSN(byte[] SerialNo);

	static {
		System.loadLibrary("Android");
	}
}
