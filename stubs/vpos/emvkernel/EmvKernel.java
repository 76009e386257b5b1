package vpos.emvkernel;

/**
 * Stand-in for the S100 terminal SDK's EMV kernel: native calls answered by the terminal's library,
 * whose stand-in is stubs/native/android.c. Each step returns 0 or an error code.
 */
public class EmvKernel {
	public native static void EmvLib_SetFilePath(String path);

	public native static int EmvLib_Init();

	public native static int EmvLib_EndTrans(byte[] transStatus);

	public native static int EmvLib_BeforeTrans(long amount, long otherAmount, byte[] time, byte[] date);

	public native static int EmvLib_AppSel(byte appIndex, long transCountryCode);

	public native static int EmvLib_ReadAppData();

	public native static int EmvLib_CardAuth();

	public native static int EmvLib_ProcRestriction();

	public native static int EmvLib_CardholderVerify();

	/** Sets transStatus[0] to 1 when the transaction must go online. */
	public native static int EmvLib_ProcTransBeforeOnline(int forceOnline, byte[] transStatus);

	/** Copies the value of tag into out and its length into len[0]; 0 when found. */
	public native static int EmvLib_GetTLV(String tag, byte[] out, int[] len);

	public native static int EmvLib_ProcTransComplete(byte result, byte[] rspCode, byte[] authCode, int authCodeLen,
			byte[] iAuthData, int iAuthDataLen, byte[] script, int scriptLen);

	public native static int EmvLib_AddCapk(EMVCAPK capk);

	public native static int EmvLib_AddApp(EMV_APPLIST app);

	static {
		System.loadLibrary("Android");
	}
}
