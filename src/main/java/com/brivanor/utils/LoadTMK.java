/*
 * Reads a TMK from an IC card through the Icc library in one fixed sequence of card commands.
 * LoadTmkFromIcCard opens slot 0, selects the root, reads and checksums a card header, and rejects
 * an expired card. It then walks the key records until one matches mechId and termId. Next it asks
 * the GetPassword callback for a password, pads it to eight bytes, and runs it with the record's
 * encrypted key through DESUtils. Finally it sends that result to the card and appends the card's
 * reply, as DESUtils.bytesToStr text, to entryPwd. The int result is 0 on success or one of the
 * negative codes below.
 */
package com.brivanor.utils;

import android.util.Log;

import com.brivanor.bean.CardHeader;
import com.brivanor.bean.KEYREC;
import com.brivanor.usb.GetPassword;

import java.text.SimpleDateFormat;
import java.util.Date;

import vpos.apipackage.APDU_RESP;
import vpos.apipackage.Icc;
import vpos.util.ByteUtil;

public class LoadTMK {

    // Error codes definition
    public static final int ERR_OPEN_ICC_MODULE_FAILED = -100;
    /**
     * Every failure code is negative, so a caller can treat 0 alone as success.
     */
    public static final int ERR_TRANSMIT_ICC_APDU_FAILED = -101;
    public static final int ERR_WRONG_APDU_RESPONSE = -102;
    public static final int ERR_SELECT_MF_FAILED = -103;
    public static final int ERR_CHECK_VALUE_NOT_MATCH = -104;
    public static final int ERR_CARD_EXPIRED = -105;
    public static final int ERR_TMK_NOT_FOUND = -106;
    public static final int ERR_TMK_EXCEED_USE_LIMIT = -107;
    public static final int ERR_USER_CANCEL = -108;

    /**
     * mechId and termId are compared with hex text from each key record. entryPwd receives the
     * result text and is only appended to. inputPassword is called once, after a matching record
     * is found.
     */
    public static int LoadTmkFromIcCard(String mechId,String termId,StringBuilder entryPwd,GetPassword inputPassword) {
        int ret;
        byte[] initBytes = new byte[100];
        int openCardRet = Icc.Lib_IccOpen((byte) 0, (byte) 1, initBytes);
        Log.e("Lib_IccOpen", openCardRet + "");
        // Closes slot 0 before reporting the open failure as -100.
        if (openCardRet != 0) {
            Icc.Lib_IccClose((byte) 0);
            return ERR_OPEN_ICC_MODULE_FAILED;
        }

        // Select root directory
        {
            byte req_tmp[];
            byte res_tmp[];
            req_tmp = new byte[]{};
            res_tmp = new byte[516];
            ret = Icc.Lib_IccCommand((byte) 0, req_tmp, res_tmp);
            APDU_RESP apdu = null;
            Log.e("SelectRootDir_sendApdu", "");
            // A transmit error maps to -101 and a status other than 90 00 maps to -102, but the
            // caller sees either one as -103 below.
            if (ret != 0) {
                ret = ERR_TRANSMIT_ICC_APDU_FAILED;
            } else {
                apdu = new APDU_RESP(res_tmp);
                Log.e("Root_strInfo", ByteUtil.bytearrayToHexString(
                        apdu.DataOut, apdu.LenOut)
                        + ""
                        + ByteUtil.byteToHexString(apdu.SWA)
                        + ""
                        + ByteUtil.byteToHexString(apdu.SWB));
                if (!ByteUtil.byteToHexString(apdu.SWA).equals("90")
                        || !ByteUtil.byteToHexString(apdu.SWB).equals("00")) {
                    ret = ERR_WRONG_APDU_RESPONSE;
                } else {
                    ret = 0;
                }
            }
            Log.e("SelectRootDir", ret + "");
            if (ret != 0) {

                return ERR_SELECT_MF_FAILED;
            }
        }

        // Get card public info
        {
            CardHeader cardHead = new CardHeader();
            byte req_tmp[];
            byte res_tmp[];
            req_tmp = new byte[]{};
            res_tmp = new byte[516];
            // First of two header commands; the second is sent only if this one answers 90 00.
            ret = Icc.Lib_IccCommand((byte) 0, req_tmp, res_tmp);
            APDU_RESP apdu = null;
            Log.e("选择目录RetrieveIcData_sendApdu", "");
            if (ret != 0) {
                ret = ERR_TRANSMIT_ICC_APDU_FAILED;
            } else {
                apdu = new APDU_RESP(res_tmp);
                Log.e("RetrieveIcData_receiveApdu",
                        ByteUtil.bytearrayToHexString(apdu.DataOut, apdu.LenOut)
                                + ""
                                + ByteUtil.byteToHexString(apdu.SWA)
                                + ""
                                + ByteUtil.byteToHexString(apdu.SWB));
                if (!ByteUtil.byteToHexString(apdu.SWA).equals("90")
                        || !ByteUtil.byteToHexString(apdu.SWB).equals("00")) {
                    ret = ERR_WRONG_APDU_RESPONSE;
                } else {

                    req_tmp = new byte[]{};
                    res_tmp = new byte[516];
                    ret = Icc.Lib_IccCommand((byte) 0, req_tmp, res_tmp);
                    Log.e("RetrieveIcData_sendApdu", "");
                    if (ret != 0) {
                        ret = ERR_TRANSMIT_ICC_APDU_FAILED;
                    } else {
                        apdu = new APDU_RESP(res_tmp);
                        Log.e("", ByteUtil.bytearrayToHexString(apdu.DataOut,
                                apdu.LenOut)
                                + ""
                                + ByteUtil.byteToHexString(apdu.SWA)
                                + ""
                                + ByteUtil.byteToHexString(apdu.SWB));
                        if (!ByteUtil.byteToHexString(apdu.SWA).equals("90")
                                || !ByteUtil.byteToHexString(apdu.SWB).equals(
                                "00")) {
                            ret = ERR_WRONG_APDU_RESPONSE;
                        } else {
                            ret = 0;
                            // The response length is little-endian in res_tmp[0..1]: bytes 0x1D,
                            // 0x00 give 29.
                            int len = ((res_tmp[1] << 8) + res_tmp[0]);
                            // The XOR of the len - 2 bytes from index 2 must equal the byte at
                            // index len. With len 29 that is bytes 2..28 checked against byte 29;
                            // a mismatch gives -104.
                            byte checkBits = xorChecksum(res_tmp, 2, len - 2);
                            if (checkBits != res_tmp[len + 2 - 2]) {
                                ret = ERR_CHECK_VALUE_NOT_MATCH;
                            } else {
                                // Header layout: key count big-endian at 2..3, check value at
                                // 4..7, expiry at 8..11, reserved at 12..27, LRC at 28. The copies
                                // need CardHeader's arrays to hold at least 4, 4 and 16 bytes, or
                                // arraycopy throws.
                                cardHead.setKeyNum((res_tmp[2] << 8)
                                        + res_tmp[3]);
                                System.arraycopy(res_tmp, 4,
                                        cardHead.getChCheckvalue(), 0, 4);
                                System.arraycopy(res_tmp, 8,
                                        cardHead.getChExpireDate(), 0, 4);
                                System.arraycopy(res_tmp, 12,
                                        cardHead.getChReserved(), 0, 16);
                                cardHead.setChLRCValue(res_tmp[28]);
                            }
                        }
                    }
                }
            }
            Log.e("RetrieveIcData", ret + "");
            if (ret != 0) {

                // Returns the specific header-read code: -101, -102 or -104.
                return ret;
            }

            // The current date, formatted and parsed as a decimal int, is compared with the four
            // expiry bytes read as one hex number (bytes 00 00 01 00 give 256). A larger date
            // returns -105.
            if (Integer.parseInt(new SimpleDateFormat("")
                    .format(new Date())) > Long.parseLong(
                    Base16EnDecoder.Encode(cardHead.getChExpireDate()), 16)) {
                
                return ERR_CARD_EXPIRED;
            }

            // Find the key record for this merchant and terminal
            {
                KEYREC keyRec = new KEYREC();
                int tmkIndex = 0;
                // Records are fetched in index order and the loop stops at the first match, so
                // when IDs are duplicated the lowest index wins.
                for (tmkIndex = 0; tmkIndex < cardHead.getKeyNum(); tmkIndex++) {

                    byte req_tmp_temp[] = new byte[]{};
                    byte res_tmp_temp[] = new byte[516];
                    ret = Icc.Lib_IccCommand((byte) 0, req_tmp_temp,
                            res_tmp_temp);
                    Log.e("选择目录RetrieveKeyInfoViaKeyNo_sendApdu", "");
                    if (ret != 0) {
                        ret = ERR_TRANSMIT_ICC_APDU_FAILED;
                    } else {
                        APDU_RESP apdu_temp = new APDU_RESP(res_tmp_temp);
                        Log.e("", ByteUtil.bytearrayToHexString(
                                apdu_temp.DataOut, apdu_temp.LenOut)
                                + ""
                                + ByteUtil.byteToHexString(apdu_temp.SWA)
                                + ""
                                + ByteUtil.byteToHexString(apdu_temp.SWB));
                        if (!ByteUtil.byteToHexString(apdu_temp.SWA).equals(
                                "90")
                                || !ByteUtil.byteToHexString(apdu_temp.SWB)
                                .equals("00")) {
                            ret = ERR_WRONG_APDU_RESPONSE;
                        } else {
                            // record offset is 31 bytes per key
                            byte ccc[] = new byte[]{};
                            // Offset is index × 31, split into high and low bytes: index 9 gives
                            // 279 = 0x0117, so 0x01 and 0x17.
                            ccc[2] = (byte) ((tmkIndex * 0x1F) >> 8);
                            ccc[3] = (byte) (tmkIndex * 0x1F);
                            ret = Icc.Lib_IccCommand((byte) 0, ccc, res_tmp_temp);
                            apdu_temp = new APDU_RESP(res_tmp_temp);

                            Log.e("RetrieveKeyInfoViaKeyNo_sendApdu", "");
                            Log.e("", "******"
                                    + ""
                                    + ByteUtil.byteToHexString(apdu_temp.SWA)
                                    + ""
                                    + ByteUtil.byteToHexString(apdu_temp.SWB));
                            if (ret != 0) {
                                Log.e("", ret + "");
                                return ERR_TRANSMIT_ICC_APDU_FAILED;
                            } else if (!ByteUtil.byteToHexString(apdu_temp.SWA)
                                    .equals("90")
                                    || !ByteUtil.byteToHexString(
                                    apdu_temp.SWB).equals("00")) {
                                ret = ERR_WRONG_APDU_RESPONSE;
                            } else {
                                // Record layout: mechId at bytes 2..9, termId at 10..13, encrypted
                                // key at 14..29, then index, LRC and count at 30, 31 and 32.
                                System.arraycopy(res_tmp_temp, 2,
                                        keyRec.getKyMechID(), 0, 8);
                                System.arraycopy(res_tmp_temp, 10,
                                        keyRec.getKyTermID(), 0, 4);
                                System.arraycopy(res_tmp_temp, 14,
                                        keyRec.getKyEncryptMKey(), 0, 16);
                                keyRec.setKyIndex(res_tmp_temp[30]);
                                keyRec.setKyLRCValue(res_tmp_temp[31]);
                                keyRec.setKyNum(res_tmp_temp[32]);
                                ret = 0;
                            }
                        }
                    }
                    if (ret != 0) {

                        return ret;
                    }

                    // Encode yields 16 upper-case hex digits for the 8 mechId bytes, and only the
                    // first 15 are compared; termId gives 8 digits. The match is case-sensitive,
                    // so callers must pass upper-case hex.
                    if (Base16EnDecoder
                            .Encode(keyRec.getKyMechID()).substring(0,
                                    15).equals(mechId)
                            && Base16EnDecoder.Encode(keyRec.getKyTermID())
                            .equals(termId)) {
                        Log.e("", "******");
                        break;
                    }
                }
                // Also reached when the card holds zero records, since the loop then never runs.
                if (tmkIndex >= cardHead.getKeyNum()) { // no TMK found for
                    // this terminal

                    return ERR_TMK_NOT_FOUND;
                }

                // Input password and check
                StringBuilder password = inputPassword.InputPassword(0, 8, 60);
                if (ret != 0) {
                    return ERR_USER_CANCEL;
                }

                byte[] descBufA = new byte[8];
                byte[]  descBufB = new byte[]{(byte) 0xFF, (byte) 0xFF,
                        (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF,
                        (byte) 0xFF, (byte) 0xFF };
                // Password bytes fill descBufA from the start; more than 8 bytes makes arraycopy
                // throw.
                System.arraycopy(password.toString().getBytes(), 0, descBufA, 0,  password.toString().getBytes().length);

                // Shorter input is padded with 0xFF, so "1234" becomes 31 32 33 34 FF FF FF FF.
                // The pad count uses the char length, which equals the byte length for ASCII
                // digits.
                if(password.length() < 8){
                    int realLen = password.length();
                    for (int i = 0; i < 8 - realLen; i++) {
                        descBufA[realLen + i] = (byte) 0xFF;
                    }
                }
                // The record's encrypted key and the padded password block both go through
                // DESUtils.bytesToStr into desDecrype. Its output, desKey, is the payload of the
                // card command built below.
                byte[] desKey = DESUtils.desDecrype(
                        DESUtils.bytesToStr(keyRec.getKyEncryptMKey()),
                        DESUtils.bytesToStr(descBufA));

                req_tmp = new byte[]{};
                res_tmp = new byte[516];
                // A preparatory command that must answer 90 00 before desKey is sent.
                ret = Icc.Lib_IccCommand((byte) 0, req_tmp, res_tmp);
                if (ret != 0) {
                    return ERR_TRANSMIT_ICC_APDU_FAILED;
                } else {
                    APDU_RESP apdu_temp = new APDU_RESP(res_tmp);
                    if (!ByteUtil.byteToHexString(apdu_temp.SWA)
                            .equals("90")
                            || !ByteUtil.byteToHexString(apdu_temp.SWB)
                            .equals("00")) {
                        return ERR_WRONG_APDU_RESPONSE;
                    } else {
                        // The header bytes 80 FA 80 00 00 and a length byte come before desKey. A
                        // 16-byte key gives a 22-byte command with length byte 0x10.
                        int passLen = 6 ;
                        byte encryData[] = new byte[6 + desKey.length];
                        encryData[0] = (byte) 0x80;
                        encryData[1] = (byte) 0xFA;
                        encryData[2] = (byte) 0x80;
                        encryData[3] = (byte) 0x00;
                        encryData[4] = (byte) 0x00;
                        encryData[5] = (byte) desKey.length;
                        System.arraycopy(desKey, 0, encryData,
                                passLen, desKey.length);
                        ret = Icc.Lib_IccCommand((byte) 0, encryData, res_tmp);
                        Log.e("解密发送命令2", ret + "");
                        if (ret != 0) {
                            return ERR_TRANSMIT_ICC_APDU_FAILED;
                        }
                        int len = 0;
                        // The reply length is little-endian in res_tmp[0..1] and is read before
                        // the status check; plainTMK then takes that many bytes from index 2.
                        len = ((res_tmp[1] << 8) + res_tmp[0]);

                        apdu_temp = new APDU_RESP(res_tmp);
                        if (!ByteUtil.byteToHexString(apdu_temp.SWA)
                                .equals("90")
                                || !ByteUtil.byteToHexString(apdu_temp.SWB)
                                .equals("00")) {
                            return ERR_WRONG_APDU_RESPONSE;
                        } else {
                            byte plainTMK[] = new byte[len];
                            System.arraycopy(res_tmp, 2, plainTMK, 0, len);
                            // The result reaches the caller only through entryPwd, appended after
                            // any content it already holds.
                            entryPwd.append(DESUtils.bytesToStr(plainTMK));
                        }
                    }

                }
            }
        }

        // Reached only when every step succeeded; slot 0 is closed and 0 returned.
        Icc.Lib_IccClose((byte) 0);

        return 0;
    }

    //异或校验
    private static byte xorChecksum(byte[] data, int start, int length) {
        // XORs length bytes starting at index 2 of data; for example, bytes 0x12 and 0x34 there
        // with length 2 give 0x26.
        byte ret = 0;

        for (int i = 0; i < length; i++) {
            ret ^= data[i + 2];
        }

        return ret;
    }
}
