/*
 * Mutable holder for one transaction: the amounts as ints and the date and time as strings, all
 * stored unchecked.
 */
package com.symevan.emv;

/** The transaction data handed to the native EMV kernel. */
public class EMV_TransData {
    /**
     * An int caps the amount at 2147483647, and negative values are not rejected.
     */
    private int authAmnt;
    private int otherAmnt;
    private String transDate;
    private String transTime;

    public int getAuthAmnt() {
        return authAmnt;
    }

    public void setAuthAmnt(int authAmnt) {
        this.authAmnt = authAmnt;
    }

    public int getOtherAmnt() {
        return otherAmnt;
    }

    public void setOtherAmnt(int otherAmnt) {
        this.otherAmnt = otherAmnt;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getTransTime() {
        return transTime;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }
}
