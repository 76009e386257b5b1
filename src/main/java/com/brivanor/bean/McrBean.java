/*
 * Holds three magnetic track strings, a PAN and an expiry date. The track array starts with three
 * null slots, and getTrack returns that array itself.
 */
package com.brivanor.bean;

public class McrBean {
    private String[] track = new String[3];
    private String pan;
    private String expDate;

    public String getExpDate() {
        return expDate;
    }

    public String getPan() {
        return pan;
    }

    public String[] getTrack() {
        return track;
    }

    public void setExpDate(String expDate) {
        this.expDate = expDate;
    }

    public void setPan(String pan) {
        this.pan = pan;
    }

    public void setTrack(String[] track) {
        this.track = track;
    }

}
