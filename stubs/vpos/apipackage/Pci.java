package vpos.apipackage;

import android.app.Activity;

/**
 * Stand-in for the S100 terminal SDK's PIN pad / key store Pci. For now the secure module is not
 * there: every call returns NO_DEVICE.
 */
public class Pci {
	/** Result of a call the missing module cannot answer. */
	public static final int NO_DEVICE = -1001;

	public static int Lib_PciWritePinKey(byte keyNo, byte keyLen, byte[] key, byte mode, byte mkIndex) {
		return NO_DEVICE;
	}

	public static int Lib_PciWriteMacKey(byte keyNo, byte keyLen, byte[] key, byte mode, byte mkIndex) {
		return NO_DEVICE;
	}

	public static int Lib_PciWriteDesKey(byte keyNo, byte keyLen, byte[] key, byte mode, byte mkIndex) {
		return NO_DEVICE;
	}

	public static int Lib_PciWritePIN_MKey(byte keyNo, byte keyLen, byte[] key, byte mode) {
		return NO_DEVICE;
	}

	public static int Lib_PciWriteMAC_MKey(byte keyNo, byte keyLen, byte[] key, byte mode) {
		return NO_DEVICE;
	}

	public static int Lib_PciWriteDES_MKey(byte keyNo, byte keyLen, byte[] key, byte mode) {
		return NO_DEVICE;
	}

	public static int Lib_PciGetMac(byte keyNo, short inLen, byte[] in, byte[] out, byte mode) {
		return NO_DEVICE;
	}

	public static int Lib_PciGetDes(byte keyNo, short inLen, byte[] in, byte[] out, byte mode) {
		return NO_DEVICE;
	}

	public static int Lib_PciGetPin(byte keyNo, byte minLen, byte maxLen, byte mode, byte[] pan, byte[] pinBlock,
			byte timeout, byte[] amount, byte waitSec, Activity activity) {
		return NO_DEVICE;
	}

	public static int Lib_PciAuthority(byte type, byte keyNo, byte keyLen, byte[] authData) {
		return NO_DEVICE;
	}
}
