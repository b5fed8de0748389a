package com.symevan.emv;

/** The card's answer to an APDU, handed back to the native EMV kernel. */
public class Apdu_Resp {
    private String response;

    public Apdu_Resp(String response) {
        this.response = response;
    }
}
