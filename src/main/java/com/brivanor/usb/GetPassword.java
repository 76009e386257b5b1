/*
 * Password prompt callback; LoadTMK calls it once with (0, 8, 60) and uses the returned builder as
 * the password text.
 */
package com.brivanor.usb;

public interface GetPassword {
    StringBuilder InputPassword(int radio, int passwordLen, int timeout);
}
