/*
 * Mutable holder of nine terminal and merchant settings, each with a plain getter and setter and
 * no validation, so an unset string stays null and an unset byte stays 0.
 */
package com.symevan.emv;

/** The terminal and merchant parameters handed to the native EMV kernel. */
public class EMV_Param {
    private String merchName;
    private String merchCateCode;
    private String merchId;
    private String termId;
    /**
     * The byte fields hold -128 to 127; an int above 127 must be cast to fit and wraps, e.g.
     * (byte) 200 is -56.
     */
    private byte terminalType;
    private byte transCurrExp;
    /**
     * Codes are held as strings, so any leading zeros are kept exactly as given.
     */
    private String countryCode;
    private String transCurrCode;
    private byte transType;

    public String getMerchName() {
        return merchName;
    }

    /**
     * Setters store the value as passed; nothing here trims, checks length or rejects null.
     */
    public void setMerchName(String merchName) {
        this.merchName = merchName;
    }

    public String getMerchCateCode() {
        return merchCateCode;
    }

    public void setMerchCateCode(String merchCateCode) {
        this.merchCateCode = merchCateCode;
    }

    public String getMerchId() {
        return merchId;
    }

    public void setMerchId(String merchId) {
        this.merchId = merchId;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public byte getTerminalType() {
        return terminalType;
    }

    public void setTerminalType(byte terminalType) {
        this.terminalType = terminalType;
    }

    public byte getTransCurrExp() {
        return transCurrExp;
    }

    public void setTransCurrExp(byte transCurrExp) {
        this.transCurrExp = transCurrExp;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getTransCurrCode() {
        return transCurrCode;
    }

    public void setTransCurrCode(String transCurrCode) {
        this.transCurrCode = transCurrCode;
    }

    public byte getTransType() {
        return transType;
    }

    public void setTransType(byte transType) {
        this.transType = transType;
    }
}
