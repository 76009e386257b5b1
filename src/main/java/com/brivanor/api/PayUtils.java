/*
 * Static helpers over the EMV kernel and PCI module: they register CAPKs and AIDs, encrypt one
 * block of a track, compute a MAC and collect a PIN block. Each PCI method first runs a
 * KeyAuthUtil authority check, then calls Pci with KeyAuthUtil.keyNo. Results are written into the
 * caller's StringBuilder, which is cleared and filled only on success. Each method returns 0 for
 * success or an error code.
 */
package com.brivanor.api;

import android.app.Activity;
import android.util.Log;

import com.brivanor.utils.DESUtils;
import com.brivanor.utils.ErrorConstant;
import com.valsavik.tlvutils.HexStringUtil;

import java.util.Arrays;

import vpos.apipackage.Pci;
import vpos.emvkernel.EMVCAPK;
import vpos.emvkernel.EMV_APPLIST;
import vpos.emvkernel.EmvKernel;
import vpos.emvkernel.KeyAuthUtil;
import vpos.util.StringUtil;

public class PayUtils {
    /**
     * 添加密钥
     *
     * @param item 密钥
     * @return EmvLib_AddCapk 的返回值
     */
    public static int addCapk(EMVCAPK item) {
        return EmvKernel.EmvLib_AddCapk(item);
    }

    /**
     * 添加AID
     *
     * @param item AID数据
     * @return EmvLib_AddApp 的返回值
     */
    public static int addAid(EMV_APPLIST item) {
        return EmvKernel.EmvLib_AddApp(item);
    }

    /**
     * Encrypts one 16-character block of the track in place and writes the whole track to out.
     * Returns 0, ERR_NULL, ERR_DES or a nonzero Lib_PciGetDes code.
     */
    public static int getTrack(String track, StringBuilder out) {
        if(out == null) {
            return ErrorConstant.ERR_NULL;
        }

        try {
            // '=' becomes 'D' before the block is chosen, so the output always uses 'D' as the
            // separator.
            track = track.replaceAll("=", "D");
            if (KeyAuthUtil.authDes()==0){
                String s;
                // Trailing characters are cut before the block is picked: odd lengths lose one and
                // even lengths lose two. So a 37- or a 38-character track both leave 36.
                if (track.length()%2!=0){
                    s = track.substring(0,track.length()-1);
                }else{
                    s = track.substring(0,track.length()-2);
                }
                String trackFormat = DESUtils.takeLastN(s,16);
                byte[] did = HexStringUtil.hexStringToBytes(trackFormat);
                byte[] trackEncrypted = new byte[8];
                // DES over the block's bytes into 8 bytes. A nonzero result is returned with out
                // left unchanged.
                int sret = Pci.Lib_PciGetDes(KeyAuthUtil.keyNo,(short)did.length,did,trackEncrypted, (byte) 1);
                if (sret!=0){

                    return sret;
                }

                // String.replace swaps every occurrence of the chosen block for the hex of the
                // ciphertext.
                track = track.replace(trackFormat,HexStringUtil.byteArrayToHexstring(trackEncrypted));
            }else{

                return ErrorConstant.ERR_DES;
            }
        } catch (Exception e) {
            // 出错时不输出磁道
            return ErrorConstant.ERR_DES;
        }

        if (out.length() > 0) {
            out.delete(0, out.length());
        }
        out.append(track);

        return 0;
    }

    /**
     * 获取Mac
     *
     * @param macData        输入值
     * @param out            MAC 结果输出
     * @param mode           传给 Lib_PciGetMac 的参数
     * @return 0 成功，否则为错误码
     */
    public static int getMac(byte[] macData, StringBuilder out, byte mode) {
        if(out == null) {
            return ErrorConstant.ERR_NULL;
        }

        int ret = KeyAuthUtil.authMac();
        if (ret != 0) {
            Log.e("getMac", "Lib_PciAuthority fail, ret = " + ret);
            return ErrorConstant.ERR_MAC;
        }
        byte[] macOutEncrypted = new byte[8];

        // A null macData throws here. The MAC is always 8 bytes.
        ret = Pci.Lib_PciGetMac(KeyAuthUtil.keyNo, (short) macData.length,
                macData, macOutEncrypted, mode);
        // On failure out keeps its earlier contents and the Pci code is returned as is.
        if (ret != 0) {
            Log.e("getMac", "Lib_PciGetMac fail, ret = " + ret);
        } else {
            if (out.length() > 0) {
                out.delete(0, out.length());
            }
            out.append(DESUtils.bytesToStr(macOutEncrypted, 0, 8));
        }

        return ret;
    }

    /**
     * 密码输入
     *
     * @param pan        卡号
     * @param activity   Activity上下文
     * @param amount     金额
     * @param PinTimeout 传给 Lib_PciGetPin 的参数
     * @param out        密码块输出
     */
    public static int onInputPassword(String pan, Activity activity,
                                      String amount, byte PinTimeout, StringBuilder out) {
        int ret = ErrorConstant.ERR_FORMATTER;
        if(out == null) {
            return ErrorConstant.ERR_NULL;
        }
        try {
            Double.parseDouble(amount);
        } catch (NumberFormatException NFE) {
            return ret;
        }

        String PAN;
        int pan0;
        int i = 0;

        // Builds a 16-character PAN field from pan minus its last character. A 16-digit pan gives
        // i = 3, so characters 3 to 14 follow four zeros. A 10-character pan gives 7 zeros plus
        // its first 9 characters.
        if (pan.length() > 12) {
            pan0 = 4;
            i = (pan.length() - 1) - 12;
        } else {
            pan0 = 16 - (pan.length() - 1);
        }
        StringBuffer str = new StringBuffer();
        while (pan0-- > 0) {
            str.append("0");
        }
        str.append(pan.substring(i, pan.length() - 1));
        Log.e("PAN", "******");
        PAN = str.toString();

        // A failed authority check closes the activity before any PIN entry.
        ret = KeyAuthUtil.authPin();
        if (ret != 0) {
            activity.finish();
            return ErrorConstant.ERR_PASSWORID_AUTHENTICATION;
        }
        byte[] PidBlock = new byte[8];
        // The amount's bytes as hex, plus a fixed hex suffix, are turned back into bytes for
        // Lib_PciGetPin.
        byte[] amt = StringUtil.hexStringToBytes(DESUtils.bytesToStr(amount.getBytes()) + "2e303000000000000000000000");
        Log.e("Amount",Arrays.toString(amt));
        ret = Pci.Lib_PciGetPin(KeyAuthUtil.keyNo, (byte) 4, (byte) 12, (byte) 0,
                PAN.getBytes(), PidBlock, PinTimeout, amt, (byte) 60, activity);

        // Only these two codes close the activity. Other failures leave it open and out unchanged.
        if (ret == -7007 || ret == -7009) {
            activity.finish();
            return ret;
        }
        if (ret == 0) {
            if (out.length() > 0) {
                out.delete(0, out.length());
            }
            out.append(HexStringUtil.byteArrayToHexstring(PidBlock));
        }

        return ret;
    }
}
