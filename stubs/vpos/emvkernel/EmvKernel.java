package vpos.emvkernel;

/**
 * Stand-in for the S100 terminal SDK's EMV kernel. For now the terminal's card module is not
 * there: every step returns NO_DEVICE, no TLV is found and transStatus is left as given.
 */
public class EmvKernel {
	/** Result of a call the missing module cannot answer. */
	public static final int NO_DEVICE = -1001;

	public static void EmvLib_SetFilePath(String path) {
	}

	public static int EmvLib_Init() {
		return NO_DEVICE;
	}

	public static int EmvLib_EndTrans(byte[] transStatus) {
		return NO_DEVICE;
	}

	public static int EmvLib_BeforeTrans(long amount, long otherAmount, byte[] time, byte[] date) {
		return NO_DEVICE;
	}

	public static int EmvLib_AppSel(byte appIndex, long transCountryCode) {
		return NO_DEVICE;
	}

	public static int EmvLib_ReadAppData() {
		return NO_DEVICE;
	}

	public static int EmvLib_CardAuth() {
		return NO_DEVICE;
	}

	public static int EmvLib_ProcRestriction() {
		return NO_DEVICE;
	}

	public static int EmvLib_CardholderVerify() {
		return NO_DEVICE;
	}

	/** Sets transStatus[0] to 1 when the transaction must go online. */
	public static int EmvLib_ProcTransBeforeOnline(int forceOnline, byte[] transStatus) {
		return NO_DEVICE;
	}

	/** Copies the value of tag into out and its length into len[0]; 0 when found. */
	public static int EmvLib_GetTLV(String tag, byte[] out, int[] len) {
		return NO_DEVICE;
	}

	public static int EmvLib_ProcTransComplete(byte result, byte[] rspCode, byte[] authCode, int authCodeLen,
			byte[] iAuthData, int iAuthDataLen, byte[] script, int scriptLen) {
		return NO_DEVICE;
	}

	public static int EmvLib_AddCapk(EMVCAPK capk) {
		return NO_DEVICE;
	}

	public static int EmvLib_AddApp(EMV_APPLIST app) {
		return NO_DEVICE;
	}
}
