/*
 * Declares nine native int functions from the "Android" library, which the static block loads when
 * the class is initialized.
 */
package vpos.apipackage;

public class Other {
	/**
	 * A byte len holds -128 to 127, so any length above 127 must be passed as a cast.
	 */
	public native static int DigitalCertificate_Enc(byte[] data, byte len);
	
	public native static int Rsa_Enc(byte[] data, byte len);
	
	public native static int Rsa_Add(byte[] data, byte len);
	
	public native static int Write_PersonMsg(byte no, int len,byte file[]);
	
	public native static int Read_PersonMsg(byte no , byte file[]);
	
	public native static int Erase_PersonMsg(byte no);
	
	public native static int Trading_Record(byte[] data, byte len);
	
	public native static int DigitalCertificate_Add(byte[] data, byte len);
	
	public native static int DigitalCertificate_Del(byte[] data, byte len);
	
	static {
		System.loadLibrary("Android");
	}
}
