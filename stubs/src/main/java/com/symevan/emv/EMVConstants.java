// Stand-in for the result codes of the reader vendor's native EMV kernel (libJNIEMV.so, absent).
// The real values are the kernel's: these are distinct placeholders that keep the order EMVHandler
// relies on (failures below STATUS_OK = 0, cardholder-verification requests above it).
package com.symevan.emv;

public final class EMVConstants {
    public static final int STATUS_OK = 0;

    public static final int EMV_USER_CANCEL = -1;
    public static final int EMV_RESELECT_APP = -2;
    public static final int EMV_RSP_ERR = -3;
    public static final int ICC_RSP_6985 = -4;
    public static final int EMV_DENIAL = -5;
    public static final int EMV_NOT_ACCEPT = -6;

    public static final int EMV_CVM_ONLINE_PIN = 1;
    public static final int EMV_CVM_OFF_PLAIN_PIN = 2;
    public static final int EMV_CVM_OFF_ENCRYPT_PIN = 3;

    public static final int EMV_AC_TC = 0x40;

    public static final int ONLINE_APPROVE = 0;
    public static final int ONLINE_DENIAL = 1;
    public static final int ONLINE_FAILED = 2;
}
