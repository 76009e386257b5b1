/*
 * Collects the card and EMV data of one transaction. Most fields are filled by addTVL, which maps
 * tag hex strings to setters; the rest are set directly because the fields are public. Card number
 * and track 2 are normalized on the way in.
 */
package com.brivanor.bean;

import com.brivanor.utils.DESUtils;

public class EmvInfo {
    public String AID;
    public String AIP;
    public String APPLABLE;
    public String ARQC;
    public String ATC;
    public String CSN;
    public String CVMR;
    public String IAD;
    public String TVR;
    public String TermCap;
    public String TSI;
    public String CVR;
    public String PANSequenceNumber;
    public String UNPRNO;
    public String cardNo;
    /**
     * Stays 0 unless setMoney is called.
     */
    public int money = 0;
    public String validity;// 有效期
    public String track2;// 磁道2
    public String track3;// 磁道3
    public String pin;// 密码
    public String mac;
    public boolean isInputPsd;
    public boolean isCancel = false;
    public String emsNo;
    public String emsNoHead;
    public String AIRC;

    public boolean isInputPsd() {
        return isInputPsd;
    }

    public void setInputPsd(boolean isInputPsd) {
        this.isInputPsd = isInputPsd;
    }

    public boolean isCancel() {
        return isCancel;
    }

    public void setCancel(boolean isCancel) {
        this.isCancel = isCancel;
    }

    public String getPANSequenceNumber() {
        return PANSequenceNumber;
    }

    public void setPANSequenceNumber(String pANSequenceNumber) {
        PANSequenceNumber = pANSequenceNumber;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {

        // Every 'F' is removed, not only trailing ones; "6222021234F" becomes "6222021234". A null
        // value throws.
        this.cardNo = cardNo.toUpperCase().replace("F", "");
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getValidity() {
        return validity;
    }

    public void setValidity(String validity) {
        this.validity = validity;
    }

    public String getTrack2() {
        return track2;
    }

    public void setTrack2(String track2) {
        // For example "6222=2512f" becomes "6222D2512".
        this.track2 = track2.toUpperCase().replace("F", "").replace("=", "D");
    }

    public String getTrack3() {
        return track3;
    }

    public void setTrack3(String track3) {
        // Normalizes track2 again before storing track3, so track2 must already be set or this
        // throws NullPointerException.
        this.track2 = this.track2.toUpperCase().replace("F", "");
        this.track2 = this.track2.replace("=", "D");
        this.track3 = track3;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getEmsNo() {
        return emsNo;
    }

    public void setEmsNo(String emsNo) {
        this.emsNo = emsNo;
    }

    public String getEmsNoHead() {
        return emsNoHead;
    }

    public void setEmsNoHead(String emsNoHead) {
        this.emsNoHead = emsNoHead;
    }

    public String getAID() {
        return AID;
    }

    public void setAID(String AID) {
        this.AID = AID;
    }

    public String getAIP() {
        return AIP;
    }

    public void setAIP(String AIP) {
        this.AIP = AIP;
    }

    public String getAPPLABLE() {
        return APPLABLE;
    }

    public void setAPPLABLE(String APPLABLE) {
        this.APPLABLE = APPLABLE;
    }

    public String getARQC() {
        return ARQC;
    }

    public void setARQC(String ARQC) {
        this.ARQC = ARQC;
    }

    public String getATC() {
        return ATC;
    }

    public void setATC(String ATC) {
        this.ATC = ATC;
    }

    public String getCSN() {
        return CSN;
    }

    public void setCSN(String CSN) {
        this.CSN = CSN;
    }

    public String getCVMR() {
        return CVMR;
    }

    public void setCVMR(String CVMR) {
        this.CVMR = CVMR;
    }

    public String getIAD() {
        return IAD;
    }

    public void setIAD(String IAD) {
        this.IAD = IAD;
    }

    public String getTVR() {
        return TVR;
    }

    public void setTVR(String TVR) {
        this.TVR = TVR;
    }

    public String getTermCap() {
        return TermCap;
    }

    public void setTermCap(String termCap) {
        TermCap = termCap;
    }

    public String getTSI() {
        return TSI;
    }

    public void setTSI(String TSI) {
        this.TSI = TSI;
    }

    public String getCVR() {
        return CVR;
    }

    public void setCVR(String CVR) {
        this.CVR = CVR;
    }

    public String getUNPRNO() {
        return UNPRNO;
    }

    public void setUNPRNO(String UNPRNO) {
        this.UNPRNO = UNPRNO;
    }

    public String getAIRC() {
        return AIRC;
    }

    public void setAIRC(String AIRC) {
        this.AIRC = AIRC;
    }

    /**
     * Ignores null or empty values and unknown tags. Tags are matched exactly and
     * case-sensitively, so "9f36" sets nothing.
     */
    public void addTVL(String tag, String value){
        if(value != null){
            if(value.length() > 0){
                if(tag.equals("9F36")){
                   setATC(value);
                }
                if(tag.equals("95")){
                    setTVR(value);
                }
                if(tag.equals("9F06")){
                    setAID(value);
                }
                if(tag.equals("9F26")){
                    setARQC(value);
                }
                if(tag.equals("50")){
                    // The tag 50 value goes through DESUtils.strToBytes and is decoded with the
                    // platform default charset.
                    setAPPLABLE( new String(DESUtils.strToBytes(value)));
                }
                if(tag.equals("9F10")){
                    setIAD(value);
                    // CVR is characters 4 to 7 of the IAD: "07010103A00000" gives "0103". A value
                    // shorter than 8 characters throws.
                    setCVR(value.substring(4,8));
                }
                if(tag.equals("82")){
                   setAIP( value);
                }
                if(tag.equals("9F37")){
                   setUNPRNO( value);
                }
                if(tag.equals("5F34")){
                   // Tag 5F34 fills both CSN and PANSequenceNumber.
                   setCSN( value);
                    setPANSequenceNumber(value);
                }
                if(tag.equals("9F34")){
                   setCVMR( value);
                }
                if(tag.equals("9F33")){
                   setTermCap( value);
                }
                if(tag.equals("9B")){
                   setTSI( value);
                }
                if(tag.equals("5A")){
                    setCardNo(value);
                }
                if(tag.equals("5F24")){
                   // Keeps only the first four characters; a shorter value throws.
                   setValidity(value.substring(0,4));
                }
                if(tag.equals("57")){
                  setTrack2(value);
                }


            }
        }
    }

    @Override
    public String toString() {
        // Lists every public field, including pin and track2, but not effDate or fd55.
        return "MsgInfo [PANSequenceNumber=" + PANSequenceNumber
                + ", cardNo=" + cardNo + ", money=" + money + ", validity="
                + validity + ", track2=" + track2 + ", track3=" + track3
                + ", pin=" + pin + ", mac=" + mac + ", isInputPsd="
                + isInputPsd + ", isCancel=" + isCancel + ", emsNo=" + emsNo
                + ", emsNoHead=" + emsNoHead + ", AIRC=" + AIRC + ", ATC="
                + ATC + ", TVR=" + TVR + ", AID=" + AID + ", ARQC=" + ARQC
                + ", APPLABLE=" + APPLABLE + ", IAD=" + IAD + ", AIP=" + AIP
                + ", UNPRNO=" + UNPRNO + ", CSN=" + CSN + ", CVMR=" + CVMR
                + ", TermCap=" + TermCap + ", CVR=" + CVR + ", TSI=" + TSI
                + "]";
    }

    /**
     * Reached only through their own accessors; addTVL never sets them.
     */
    private String effDate;
    private String fd55;

    public String getEffDate() {
        return effDate;
    }

    public void setEffDate(String effDate) {
        this.effDate = effDate;
    }

    public String getFd55() {
        return fd55;
    }

    public void setFd55(String fd55) {
        this.fd55 = fd55;
    }
}
