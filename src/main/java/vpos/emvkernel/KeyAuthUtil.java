/*
 * Authorizes keys with the Pci library in pairs of steps. Each method calls Lib_PciAuthority
 * twice, first with one mode byte and its 24-byte auth data, then with the next mode byte and its
 * data. It stops at the first nonzero status. Every call stores its status in the shared
 * lastResult, which the method returns, so 0 means both steps succeeded.
 */
package vpos.emvkernel;

import android.util.Log;

import vpos.apipackage.Pci;
import vpos.util.StringUtil;

public class KeyAuthUtil {
    /**
     * Slot passed to every call in authDes, authMac and authPin; it is public and mutable, so a
     * new value applies to all later calls.
     */
    public static byte keyNo = 0x01;
    /**
     * Used only by authCheckMac, which otherwise makes the same calls as authMac.
     */
    public static byte checkKeyNo = 0x04;
    /**
     * Each auth data array is 48 hex digits, which is 24 bytes, to match keyLength.
     */
    private static byte[] desMkAuthData = StringUtil.hexStringToBytes("999999999999999915151515111111112222222215151515");
    ;
    private static byte[] desKeyAuthData = StringUtil.hexStringToBytes("121212121212121215151515111111112222222215151515");
    ;
    private static byte[] macMkAuthData = StringUtil.hexStringToBytes("333333333333333315151515111111112222222215151515");
    ;
    private static byte[] macKeyAuthData = StringUtil.hexStringToBytes("444444444444444415151515111111112222222215151515");
    ;
    private static byte[] pinMkAuthData = StringUtil.hexStringToBytes("111111111111111115151515111111112222222215151515");
    ;
    private static byte[] pinKeyAuthData = StringUtil.hexStringToBytes("222222222222222215151515111111112222222215151515");
    ;
    /**
     * Length argument of every call; 0x18 is 24, the byte count of each auth data array.
     */
    private static byte keyLength = 0x18;

    /**
     * Overwritten by each call in every method, so it holds only the status of the latest step.
     */
    private static int lastResult = 0;
    private static String tag = "authKey";

    /**
     * Mode 4, then mode 5, with the MAC data at checkKeyNo; if mode 4 fails, mode 5 is never
     * attempted and its code is returned.
     */
    public static int authCheckMac() {
        lastResult = Pci.Lib_PciAuthority((byte) 4, checkKeyNo, keyLength, macMkAuthData);
        if (lastResult != 0) {
            Log.e(tag, "Lib_PciAuthority AUTHMAC_MK fail, ret = " + lastResult);
            return lastResult;
        }
        lastResult = Pci.Lib_PciAuthority((byte) 5, checkKeyNo, keyLength, macKeyAuthData);
        if (lastResult != 0) {
            Log.e(tag, "Lib_PciAuthority AUTHMACK fail, ret = " + lastResult);
            return lastResult;
        }
        // Reached only when both calls returned 0.
        return lastResult;
    }

    /**
     * The same two-step sequence with modes 6 and 7 and the DES data at keyNo.
     */
    public static int authDes() {
        lastResult = Pci.Lib_PciAuthority((byte) 6, keyNo, keyLength, desMkAuthData);
        if (lastResult != 0) {
            Log.e(tag, "Lib_PciAuthority AUTHDES_MK fail, ret = " + lastResult);
            return lastResult;
        }
        lastResult = Pci.Lib_PciAuthority((byte) 7, keyNo, keyLength, desKeyAuthData);
        if (lastResult != 0) {
            Log.e(tag, "Lib_PciAuthority AUTHDESK fail, ret = " + lastResult);
            return lastResult;
        }
        return lastResult;
    }

    /**
     * Modes 4 and 5 as in authCheckMac, but at keyNo.
     */
    public static int authMac() {
        lastResult = Pci.Lib_PciAuthority((byte) 4, keyNo, keyLength, macMkAuthData);
        if (lastResult != 0) {
            Log.e(tag, "Lib_PciAuthority AUTHMAC_MK fail, ret = " + lastResult);
            return lastResult;
        }
        lastResult = Pci.Lib_PciAuthority((byte) 5, keyNo, keyLength, macKeyAuthData);
        if (lastResult != 0) {
            Log.e(tag, "Lib_PciAuthority AUTHMACK fail, ret = " + lastResult);
            return lastResult;
        }
        return lastResult;
    }

    /**
     * Modes 2 and 3 with the PIN data at keyNo.
     */
    public static int authPin() {
        lastResult = Pci.Lib_PciAuthority((byte) 2, keyNo, keyLength, pinMkAuthData);
        if (lastResult != 0) {
            Log.e(tag, "Lib_PciAuthority AUTHPIN_MK fail, ret = " + lastResult);
            return lastResult;
        }
        lastResult = Pci.Lib_PciAuthority((byte) 3, keyNo, keyLength, pinKeyAuthData);
        if (lastResult != 0) {
            Log.e(tag, "Lib_PciAuthority AUTHPINK fail, ret = " + lastResult);
            return lastResult;
        }

        return lastResult;
    }
}
