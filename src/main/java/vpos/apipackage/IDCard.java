/*
 * Exposes native static functions from the library named "Android", which the static block loads
 * when the class is first initialized.
 */
package vpos.apipackage;

public class IDCard {
	// 打开二代证模块
	public native static int Lib_IDCardOpen();

	// ICCID:ICCID返回
	// content:解析出来总信息
	public native static int Lib_IDCardRead(String[] ICCID, byte[] content);

	public native static int Lib_IDCardRead2(String[] content);

	public native static int Lib_IDCardClose();

	static {
		System.loadLibrary("Android");
	}
}
