/*
 * Holds one CA public key's keyID, rid, exponent, modul and checkSum as given, with no checks.
 * Only checkSum has a setter, so it is the one value that can change through this class.
 */
package com.symevan.emv;

/** A certification authority public key for the native EMV kernel. */
public class EMVCapk {
    private byte keyID;
    private String rid;
    private String exponent;
    private String modul;
    private String checkSum;

    public byte getKeyID() {
        return keyID;
    }

    public String getRID() {
        return rid;
    }

    public String getExponent() {
        return exponent;
    }

    public String getModul() {
        return modul;
    }

    public String getCheckSum() {
        return checkSum;
    }

    public void setCheckSum(String checkSum) {
        this.checkSum = checkSum;
    }
}
