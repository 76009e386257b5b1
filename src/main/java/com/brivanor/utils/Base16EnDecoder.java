/*
 * Converts between byte arrays and upper-case hexadecimal text, two digits per byte. Both Encode
 * overloads return null for null or empty input. Decode also returns null for null or empty text;
 * otherwise it strips spaces, upper-cases and right-pads odd-length input, then pairs digits
 * through charToByte.
 */
package com.brivanor.utils;

public class Base16EnDecoder{
    public Base16EnDecoder() {
    }

    /**
     * byte数组转HexString
     *
     * @param bData
     * @return 大写的HexString字符串[1,2] -> 0102
     */
    public static String Encode(byte[] bData)
    {
        String strOut = null;
        StringBuilder buf = new StringBuilder();

        if (bData != null && bData.length > 0){

            for (int i = 0; i < bData.length; i++) {
                // Masking with 0xFF makes negative bytes positive, so (byte)0xAB gives "ab" rather
                // than a sign-extended value; one-digit results get a leading zero next.
                String tmpStr = Integer.toHexString(bData[i] & 0XFF);
                if (tmpStr.length() < 2)
                    buf.append("0");

                buf.append(tmpStr);
            }
        }else{
            return strOut;
        }

        strOut = buf.toString().toUpperCase();

        return strOut;
    }

    /**
     * byte数组转HexString
     *
     * @param bData
     * @return 大写的HexString字符串[1,2] -> 0102
     */
    public static String Encode(byte[] bData,int start,int end)
    {
        String strOut = null;
        StringBuilder buf = new StringBuilder();

        if (bData != null && bData.length > 0){

            // Encodes indexes start (inclusive) to end (exclusive) with no range check, so
            // Encode(b, 1, 3) on {1, 2, 3} gives "0203".
            for (; start < end; start++){
                String tmpStr = Integer.toHexString(bData[start] & 0XFF);
                if (tmpStr.length() < 2)
                    buf.append("0");

                buf.append(tmpStr);
            }
        }else{
            return strOut;
        }

        strOut = buf.toString().toUpperCase();

        return strOut;
    }

    /**
     * HexString转byte数组
     *
     * @param hexString
     * @return
     */
    public static byte[] Decode(String hexString)
    {
        byte[] bOut = null;

        if (hexString == null || hexString.length() == 0)
            return bOut;

        hexString = hexString.replaceAll(" ", "");
        // Upper-casing is needed because charToByte only finds upper-case digits.
        hexString = hexString.toUpperCase();
        // Odd lengths are padded on the right, so "ABC" becomes "ABC0" and decodes to {0xAB,
        // 0xC0}.
        if (hexString.length() % 2 != 0)
            hexString += "0";

        char[] hexChars = hexString.toCharArray();

        bOut =  new byte[(hexString.length() + 1) / 2];
        for (int i = 0; i < bOut.length; i++)
        {
            int nPos = i * 2;
            // The first digit of each pair becomes the high nibble and the second the low nibble:
            // "1F" gives 0x1F.
            bOut[i] = (byte) (charToByte(hexChars[nPos]) << 4 | charToByte(hexChars[nPos + 1]));
        }

        return bOut;
    }

    //无符号字节转16进制
    public static char[] byteToHexChar(byte b){
        char[] res = new char[2];
        String byteStr = "0123456789ABCDEF";

        if (b > 0xFF) return null;
        // The byte is promoted to int, but masking keeps only its two nibbles, so (byte)0xAB
        // yields {'A', 'B'}.
        res[0] = byteStr.charAt((b & 0xF0) >> 4);
        res[1] = byteStr.charAt((b & 0x0F));

        return res;
    }

    //字符转成字节
    public static byte charToByte(char c) {
        // Returns the digit's value 0 to 15; any other character, lower-case letters included,
        // gives (byte)-1.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
}
