// Stand-in for the audio/Bluetooth swipe reader's command codes (its firmware protocol).
// The real byte values are the device's and are not known here: these are distinct placeholders
// in the reader's "<len> <class> <cmd> ..." hex form. The error replies follow EMVHandler's checks.
package com.symevan;

/**
 * Holds each reader command and error reply as a three-byte hex string; the three RESPONSE_ERROR
 * values equal ERROR_RESPONSE, FAILURE_RESPONSE and INVALID_RESPONSE in turn, so either name
 * matches the same reply.
 */
public final class CipherCode {
    public static final String VERSION = "02 01 01";
    public static final String GET_SN = "02 01 02";
    public static final String GET_BATTERY = "02 01 03";
    public static final String GET_KSN = "02 01 04";
    public static final String GET_DATA = "02 01 05";
    public static final String PROBE_CODE = "02 01 06";
    public static final String IC_CARD_CODE = "02 01 07";
    public static final String RESET = "03 02 01";
    public static final String OFF = "03 02 02";
    public static final String IC_RANDOM = "02 02 03";
    public static final String IC_EMV = "02 02 04";
    public static final String PIN_OPEN = "04 03 01";
    public static final String PIN_CLOSE = "02 03 02";
    public static final String CLEAR_PIN_DATA = "02 03 03";
    public static final String GET_PIN_DATA = "02 03 04";
    public static final String GET_PIN_COUNT = "02 03 05";
    public static final String MODE_PLAINTEXT = "02 04 01";
    public static final String MODE_3DES = "02 04 02";
    public static final String MODE_DUKPT = "02 04 03";
    public static final String MODE_DUKPT_HSM = "02 04 04";
    public static final String READ_TRACK_1 = "02 05 01";
    public static final String READ_TRACK_2 = "02 05 02";
    public static final String READ_TRACK_BOTH = "02 05 03";
    public static final String WRITE_DES_KEY = "12 06 01";
    public static final String WRITE_DUKPT_KEY = "1c 06 02";
    public static final String WRITE_SN = "12 06 03";
    public static final String LOCK = "02 06 04";
    public static final String UNLOCK = "0a 06 05";
    public static final String FOREVER_UNLOCK = "0a 06 06";
    public static final String RESPONSE_ERROR_1 = "ff 3f 00";
    public static final String RESPONSE_ERROR_2 = "32 3f 00";
    public static final String RESPONSE_ERROR_3 = "33 3f 00";
    public static final String ERROR_RESPONSE = "ff 3f 00";
    public static final String FAILURE_RESPONSE = "32 3f 00";
    public static final String INVALID_RESPONSE = "33 3f 00";
}
