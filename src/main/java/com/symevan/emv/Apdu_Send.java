package com.symevan.emv;

/** A command APDU that the native EMV kernel wants sent to the card. */
public class Apdu_Send {
    private String command;

    /** @return the APDU as space-separated hex bytes */
    public String getCommand() {
        return command;
    }
}
