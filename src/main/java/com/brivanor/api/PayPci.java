/*
 * Loads keys into the secure module through the Pci library. writeKey splits one hex string into
 * up to three working keys (PIN, MAC and data), and each key must pass checkKeyValue and then its
 * KeyAuthUtil authority call before it is written to slot KeyAuthUtil.keyNo; the first failure
 * stops the chain. writeMTK writes a single master key under a numeric index into the PIN, MAC and
 * DES master-key slots, in that order. Both return 0 on success and a negative code otherwise.
 */
package com.brivanor.api;

import android.util.Log;

import com.brivanor.utils.DESUtils;
import com.brivanor.utils.ErrorConstant;

import vpos.apipackage.Pci;
import vpos.emvkernel.KeyAuthUtil;

public class PayPci {

    // writes the key into the check slot, computes a MAC over zeros and compares it with the check value
    private static boolean checkKeyValue(byte[] keyData, byte[] chD, byte cnIndex) {
        // Starts false, so a failed step below (authority, key write or MAC) also makes the check
        // fail, and the caller cannot tell that apart from a mismatch.
        boolean result = false;

        int ret = KeyAuthUtil.authCheckMac();

        if (ret != 0) {
            Log.e("Lib_PciAuthority_3", "" + ret);
        } else {
            ret = Pci.Lib_PciWriteMacKey(KeyAuthUtil.checkKeyNo, (byte) keyData.length, keyData, (byte) 0x01, cnIndex);
            if (ret != 0) {
                Log.e("Lib_PciWriteMacKey", "" + ret);
            } else {
                // Eight zero bytes are the MAC input; the length 8 passed below must match this
                // array.
                byte[] chCMkIn = {0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
                // Oversized output buffer; only its first four bytes are compared.
                byte[] chCMacOut = new byte[100];
                ret = Pci.Lib_PciGetMac(KeyAuthUtil.checkKeyNo, (short) 8, chCMkIn, chCMacOut, (byte) 1);
                if (ret != 0) {
                    Log.e("Lib_PciGetMac", "" + ret);
                } else {
                    // Only the first four bytes of each side are compared, decoded as text with
                    // the default charset; a chD shorter than four bytes makes the String
                    // constructor throw.
                    result = (new String(chD, 0, 4).toUpperCase()).equalsIgnoreCase(new String(chCMacOut, 0, 4).toUpperCase());
                }
            }
        }
        return result;
    }

    public static int writeKey(String data, byte cnIndex) throws Exception {
        byte[] auth = null;
        // Stays -2001 when authPin, authMac or authDes fails, since those branches only log; every
        // other failure sets its own code from -2002 to -2007.
        int ret = -2001;
        String pinKC;
        String restData;
        String macKC;
        String macKeyChk;
        String macKD;
        String tdkKC;
        String tdkKeyChk;
        String tdkKD;
        byte[] pinKey = null;
        byte[] macKey = null;
        byte[] tdkKey = null;
        // At least 40 characters are needed: the first 32 are the PIN key in hex and the next 8
        // are its check value.
        if (data == null || data.length() <= 39) {
            ret = ErrorConstant.ERR_FIELD62;
        } else {
            pinKC = data.substring(0, 40);
            restData = data.substring(40, data.length());
            pinKey = DESUtils.strToBytes(pinKC.substring(0, 32));
            auth = DESUtils.strToBytes(pinKC.substring(32, pinKC.length()));
            if (!checkKeyValue(pinKey, auth, cnIndex)) {
                ret = -2002;
            } else {
                int i = KeyAuthUtil.authPin();
                if (i != 0) {
                    Log.e("Lib_PciAuthority_3", "" + i);
                } else {
                    i = Pci.Lib_PciWritePinKey(KeyAuthUtil.keyNo, (byte) pinKey.length, pinKey, (byte) 1, cnIndex);
                    if (i != 0) {
                        ret = -2003;
                        Log.e("W_Lib_PciWritePinKey", "" + i);
                    } else {
                        // Input of 40 to 79 characters loads the PIN key alone and returns 0; 80
                        // to 119 also loads the MAC key; 120 or more loads all three.
                        if (data.length() < 80) {
                            ret = 0;
                        } else {
                            // The MAC block is characters 40 to 79; the key is its first 16
                            // characters, and its check value comes from takeLastN on the same
                            // block.
                            macKC = data.substring(40, 80);
                            macKeyChk = macKC.substring(0, 16);
                            macKD = DESUtils.takeLastN(macKC, 8);
                            macKey = DESUtils.strToBytes(macKeyChk);
                            if (!checkKeyValue(macKey, DESUtils.strToBytes(macKD), cnIndex)) {
                                ret = -2004;
                            } else {
                                i = KeyAuthUtil.authMac();
                                if (i != 0) {
                                    Log.e("Lib_PciAuthority_3", "" + i);
                                } else {
                                    i = Pci.Lib_PciWriteMacKey(KeyAuthUtil.keyNo, (byte) macKey.length, macKey, (byte) 1, cnIndex);
                                    Log.e("W_Lib_PciWriteMacKey", "" + i);
                                    if (i != 0) {
                                        ret = -2005;
                                    } else {
                                        if (data.length() < 120) {
                                            ret = 0;
                                        } else {
                                            // Unlike the MAC block, the data-key block is cut from
                                            // restData (everything after the PIN block) by
                                            // takeLastN rather than at a fixed offset; its first
                                            // 32 characters are the key.
                                            tdkKC = DESUtils.takeLastN(restData, 40);
                                            tdkKeyChk = tdkKC.substring(0, 32);
                                            tdkKD = DESUtils.takeLastN(tdkKC, 8);
                                            tdkKey = DESUtils.strToBytes(tdkKeyChk);
                                            if (!checkKeyValue(tdkKey, DESUtils.strToBytes(tdkKD), cnIndex)) {
                                                ret = -2006;
                                            } else {
                                                i = KeyAuthUtil.authDes();
                                                if (i != 0) {
                                                    Log.e("Lib_PciAuthority_3", "" + i);
                                                } else {
                                                    i = Pci.Lib_PciWriteDesKey(KeyAuthUtil.keyNo, (byte) tdkKey.length, tdkKey, (byte) 1, cnIndex);
                                                    Log.e("W_Lib_PciWriteMacKey", "" + i);
                                                    if (i != 0) {
                                                        ret = -2007;
                                                    } else {
                                                        ret = 0;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return ret;
    }

    /**
     * indext is parsed as a decimal int and cast to byte, so non-numeric text throws
     * NumberFormatException and values above 127 wrap negative. The same key bytes go to all three
     * master-key slots; the first nonzero result is returned and the remaining slots are not
     * written by this call.
     */
    public static int writeMTK(String indext, String data) {

        int ret = Pci.Lib_PciWritePIN_MKey((byte) Integer.parseInt(indext), (byte) DESUtils.strToBytes(data).length,
                DESUtils.strToBytes(data), (byte) 0x00);
        if (ret != 0) {
            Log.e("ret Lib_PciWritePIN_MKey", "" + ret);
        } else {
            ret = Pci.Lib_PciWriteMAC_MKey((byte) Integer.parseInt(indext), (byte) DESUtils.strToBytes(data).length,
                    DESUtils.strToBytes(data), (byte) 0x00);
            if (ret != 0) {
                Log.e("ret Lib_PciWriteMAC_MKey", "" + ret);
            } else {
                ret = Pci.Lib_PciWriteDES_MKey((byte) Integer.parseInt(indext), (byte) DESUtils.strToBytes(data).length,
                        DESUtils.strToBytes(data), (byte) 0x00);
                if (ret != 0) {
                    Log.e("ret Lib_PciWriteDES_MKey", "" + ret);
                }
            }
        }
        return ret;
    }
}
