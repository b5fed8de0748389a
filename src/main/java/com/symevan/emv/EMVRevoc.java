package com.symevan.emv;

/** A revoked issuer certificate for the native EMV kernel. */
public class EMVRevoc {
    private byte ucIndex;
    private String ucRID;
    private String ucCertSn;

    public byte getUCIndex() {
        return ucIndex;
    }

    public String getUCRID() {
        return ucRID;
    }

    public String getUCCertSn() {
        return ucCertSn;
    }
}
