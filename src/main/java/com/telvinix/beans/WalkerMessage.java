/*
 * Defines a fixed set of card-reader and payment-flow states and turns each one into text for
 * display or logging. The enum constants serve only as keys. getWalkerInfo takes one constant as
 * its argument and returns its text through a single switch, without reading the instance it is
 * called on. The texts mix Spanish customer prompts with English labels, and many labels end in a
 * colon, a space or a newline that is returned as part of the string. Nothing here is shared or
 * mutable, so calls can happen in any order and from any thread.
 */
package com.telvinix.beans;

/**
 * Declaration order fixes each constant's ordinal() and the order used by compareTo and by EnumSet
 * or EnumMap iteration. Inserting a constant in the middle therefore shifts the ordinal of every
 * later one, and anything that stores or compares ordinals would see different values. valueOf
 * matches names exactly as written, case included.
 */
public enum WalkerMessage {

    /**
     * The constants from here through ENTER_PIN cover card detection, track and key-serial-number
     * labels, device versions, power and track-support labels, and each of them has its own case
     * below.
     */
    WAITING_FOR_CARD,
    NO_CARD_DETECTED,
    TIMEOUT,
    ICC_CARD_INSERTED,
    CARD_INSERTED,
    BAD_SWIPE,
    CARD_SWIPE,
    MAG_HEAD_FAIL,
    CARD_NO_RESPONSE,
    CARD_SWIPED_TRAC2_ONLY,
    NFC_TRACK2,
    FORMAT_ID,
    MASKED_PAN,
    EXPIRY_DATE,
    CARDHOLDER_NAME,
    KSN,
    PIN_KSN,
    TRACK_KSN,
    EMV_KSN,
    UID,
    SERVICE_CODE,
    TRACK_1_LENGTH,
    TRACK_2_LENGTH,
    TRACK_3_LENGTH,
    ENCRYPTED_TRACKS,
    ENCRYPTED_TRACK_1,
    ENCRYPTED_TRACK_2,
    ENCRYPTED_TRACK_3,
    PARTIAL_TRACK,
    CARD_DATA,
    START_EMV_FAILED,
    START_EMV_SUCCESS,
    APP_VERSION,
    BOOTLOADER_VERSION,
    FIRMWARE_VERSION,
    USB,
    CHARGE,
    BATERRY_LEVEL,
    HARDWARE_VERSION,
    SUPPORTED_TRACK,
    TRAC_1_SUPPORTED,
    TRACK_2_SUPPORTED,
    UNKNOWN,
    SET_AMOUNT,
    ENTER_PIN,
    /**
     * Unlike ONLINE_PROCESS_REQUESTED further down, this constant has no case in getWalkerInfo, so
     * no branch matches it and the method returns the empty string for it.
     */
    ONLINE_PROCESS_REQUEST,
    TRACK_3_SUPPORTED,

    /**
     * Transaction outcome and device-error constants follow. Several share text with later
     * constants; for example, TRANSACTION_APPROVED and APPROVED both yield "Approved", so a
     * returned string cannot be mapped back to a single constant.
     */
    TRANSACTION_APPROVED,
    TRANSACTION_TERMINATED,
    TRANSACTION_CANCEL,
    TRANSACTION_DECLINED,
    TRANSACTION_CAPK_FAIL,
    TRANSACTION_NOT_ICC,
    TRANSACTION_APP_FAIL,
    TRANSACTION_DEVICE_ERROR,
    TLV_LIST,
    CARD_NOT_SUPPORTED,
    INVALID_ICC_DATA,
    MISSING_MANDATORY_DATA,
    CARD_BLOCKED_OR_NO_EMV_APPS,
    BATERRY_lOW,
    BATTERY_CRITICALLY_LOW,
    DEVICE_UNPLUGGED,
    DEVICE_PLUGGED,
    NO_DEVICE_DETECTED,
    COMMAND_NOT_AVAILABLE,
    DEVICE_NO_RESPONSE,
    DEVICE_RESET,
    UNKNOWN_ERROR,
    DEVICE_BUSY,
    OUT_OF_RANGE,
    INVALID_FORMAT,
    ZERO_VALUES,
    INPUT_INVALID,
    CRC_ERROR,
    COMM_ERROR,
    CASHBACK_NOT_SUPPORTED,
    ONLINE_PROCESS_REQUESTED,
    REQUEST_DATA_TO_SERVER,
    REPLIED_CONNECTED,
    REPLIED_FAILED,
    BATCH_DATA,
    TRANSACTION_log,
    REVERSAL_DATA,
    PLEASE_SELECT_APP,
    TRANSACTION_RESULT,
    ADVICE_PROCESS,
    CALL_YOUR_BANK,
    CONFIRM_AMOUNT,
    REQUEST_TERMINAL_TIME,
    APPROVED,
    CANCEL_OR_ENTER,
    CARD_ERROR,
    ERROR_READ,
    DECLINED,
    INCORRECT_PIN,
    CANCEL,
    USE_ICC_CARD,
    TAP_CARD_DETECTED;






    /**
     * Looks up the text for the argument, not for the receiver, so
     * WAITING_FOR_CARD.getWalkerInfo(CANCEL) returns the CANCEL text. A call written as
     * X.getWalkerInfo(X) gives X's own text.
     */
    public String getWalkerInfo(WalkerMessage code){
        // Starting from the empty string means any constant without a matching case, which is only
        // ONLINE_PROCESS_REQUEST, comes back as "" rather than null. Callers can therefore
        // concatenate or display the result without a null check.
        String msg = "";
        // Switching on a null enum reference throws NullPointerException before any case is tried,
        // so code must not be null. There is no default branch.
        switch (code){
            case WAITING_FOR_CARD:
                // Customer-facing prompts like this one are in Spanish, while most data labels
                // below are in English. Nothing here selects a locale, so each text is returned
                // exactly as written.
                msg = "Por favor, Inserte o deslice su tarjeta";
                break;
            case NO_CARD_DETECTED:
                msg = "Tarjeta no detectada, Por favor inserte o deslice su tarjeta nuevamente y vuelva a iniciar la transacción";
                break;
            case TIMEOUT:
                msg = "time out";
                break;
            case ICC_CARD_INSERTED:
                msg = "ICC Tarjeta Insertada";
                break;
            case CARD_INSERTED:
                msg = "Tarjeta insertada (No ICC)";
                break;
            case BAD_SWIPE:
                msg = "Error, Lectura tarjeta, Intente Nuevamente";
                break;
            case CARD_SWIPE:
                msg = "Tarjeta Deslizada:";
                break;
            case MAG_HEAD_FAIL:
                msg = "Error en lectura de cabeza Magnetica";
                break;
            case CARD_NO_RESPONSE:
                msg = "Verifique tarjeta, No responde";
                break;
            case CARD_SWIPED_TRAC2_ONLY:
                // The trailing "\n" here and in NFC_TRACK2 is part of the returned text, so
                // whatever a caller appends afterwards starts on a new line.
                msg = "Card Swiped (Track 2 only):\n";
                break;
            case NFC_TRACK2:
                msg = "Card Tapped (Track 2 Emulation):\n";
                break;
            case FORMAT_ID:
                // Labels like this one end in " :" with a space before the colon, and that spacing
                // is returned verbatim. Appending a value gives "Format ID :" followed directly by
                // that value.
                msg = "Format ID :";
                break;
            case MASKED_PAN:
                msg = "Masked PAN :";
                break;
            case EXPIRY_DATE:
                msg = "Expire Date :";
                break;
            case CARDHOLDER_NAME:
                msg = "Cardholder Name :";
                break;
            case KSN:
                msg = "KSN :";
                break;
            case PIN_KSN:
                msg = "PIN KSN :";
                break;
            case TRACK_KSN:
                msg = "Track KSN :";
                break;
            case EMV_KSN:
                msg = "EMV KSN :";
                break;
            case UID:
                msg = "UID :";
                break;
            case SERVICE_CODE:
                msg = "Service Code :";
                break;
            case TRACK_1_LENGTH:
                // This text has no trailing colon or space, unlike TRACK_2_LENGTH and
                // TRACK_3_LENGTH, so output built by appending to it is formatted differently from
                // its neighbours.
                msg = "Track 1 Lenght";
                break;
            case TRACK_2_LENGTH:
                msg = "Track 2 Length :";
                break;
            case TRACK_3_LENGTH:
                msg = "Track 3 Length :";
                break;
            case ENCRYPTED_TRACKS:
                msg = "Encrypted Tracks :";
                break;
            case ENCRYPTED_TRACK_1:
                msg = "Encrypted Track 1:";
                break;
            case ENCRYPTED_TRACK_2:
                msg = "Encrypted Track 2:";
                break;
            case ENCRYPTED_TRACK_3:
                msg = "Encrypted Track 3:";
                break;
            case PARTIAL_TRACK:
                msg = "Partial Track: ";
                break;
            case CARD_DATA:
                msg = "Card Data: ";
                break;
            case START_EMV_FAILED:
                msg = "Start EMV failed";
                break;
            case START_EMV_SUCCESS:
                msg = "Start EMV success";
                break;
            case APP_VERSION:
                msg = "App Version:";
                break;
            case BOOTLOADER_VERSION:
                msg = "Bootloader Version: ";
                break;
            case FIRMWARE_VERSION:
                msg = "Firmware Version: ";
                break;
            case USB:
                msg = "USB:";
                break;
            case CHARGE:
                msg = "Charge:";
                break;
            case BATERRY_LEVEL:
                msg = "Battery Level: ";
                break;
            case HARDWARE_VERSION:
                msg = "Hardware Version: ";
                break;
            case SUPPORTED_TRACK:
                // The two trailing spaces are kept in the returned string.
                msg = "Supported Track:  ";
                break;
            case TRAC_1_SUPPORTED:
                msg = "Track 1 Supported: ";
                break;
            case TRACK_2_SUPPORTED:
                msg = "Track 2 Supported: ";
                break;
            case UNKNOWN:
                msg = "Unknown";
                break;
            case SET_AMOUNT:
                msg = "Set Amount";
                break;
            case ENTER_PIN:
                msg = "Please enter PIN";
                break;
            case TRACK_3_SUPPORTED:
                msg = "Track 3 Supported: ";
                break;
            case TRANSACTION_APPROVED:
                msg = "Approved";
                break;
            case TRANSACTION_TERMINATED:
                msg = "Terminated";
                break;
            case TRANSACTION_CANCEL:
                msg = "Cancel";
                break;
            case TRANSACTION_DECLINED:
                msg = "Declined";
                break;
            case TRANSACTION_CAPK_FAIL:
                msg = "CAPK fail";
                break;
            case TRANSACTION_NOT_ICC:
                msg = "NOT ICC CARD";
                break;
            case TRANSACTION_APP_FAIL:
                msg = "APP FAIL";
                break;
            case TRANSACTION_DEVICE_ERROR:
                msg = "DEVICE ERROR";
                break;
            case TLV_LIST:
                msg = "TLV List: ";
                break;
            case CARD_NOT_SUPPORTED:
                msg = "Card not supported";
                break;
            case INVALID_ICC_DATA:
                msg = "Invalid ICC data";
                break;
            case MISSING_MANDATORY_DATA:
                msg = "Missing mandatory data";
                break;
            case CARD_BLOCKED_OR_NO_EMV_APPS:
                msg = "Card blocked or no EMV apps";
                break;
            case BATERRY_lOW:
                msg = "Device battery low, please charge";
                break;
            case BATTERY_CRITICALLY_LOW:
                msg = "Device battery critically low and powered off";
                break;
            case DEVICE_UNPLUGGED:
                // The text for DEVICE_UNPLUGGED is a Spanish request to connect the reader and try
                // again, not a status statement like the one for DEVICE_PLUGGED below.
                msg = "Por favor conecte el lector y vuelva a intentar";
                break;
            case DEVICE_PLUGGED:
                msg = "Device plugged.";
                break;
            case NO_DEVICE_DETECTED:
                msg = "No device detected.";
                break;
            case COMMAND_NOT_AVAILABLE:
                msg = "Command not available";
                break;
            case DEVICE_NO_RESPONSE:
                // DEVICE_NO_RESPONSE is shown to the user as a timed-out transaction with a
                // request to retry, which differs from the English "time out" returned for
                // TIMEOUT.
                msg = "Transaccion fuera de tiempo, Intente nuevamente";
                break;
            case DEVICE_RESET:
                msg = "Device reset";
                break;
            case UNKNOWN_ERROR:
                msg = "Unknown error";
                break;
            case DEVICE_BUSY:
                msg = "Device Busy";
                break;
            case OUT_OF_RANGE:
                msg = "Input out of range";
                break;
            case INVALID_FORMAT:
                msg = "Input invalid format.";
                break;
            case ZERO_VALUES:
                msg = "Input are zero values.";
                break;
            case INPUT_INVALID:
                msg = "Input invalid.";
                break;
            case CRC_ERROR:
                msg = "CRC Error.";
                break;
            case COMM_ERROR:
                msg = "Communication Error.";
                break;
            case CASHBACK_NOT_SUPPORTED:
                msg = "Cashback not supported.";
                break;
            case ONLINE_PROCESS_REQUESTED:
                msg = "Online process requested";
                break;
            case REQUEST_DATA_TO_SERVER:
                msg = "Request data to server";
                break;
            case REPLIED_CONNECTED:
                msg = "Replied connected";
                break;
            case REPLIED_FAILED:
                msg = "Replied failed";
                break;
            case BATCH_DATA:
                msg = "Batch Data: ";
                break;
            case TRANSACTION_log:
                msg = "Transaction log";
                break;
            case REVERSAL_DATA:
                msg = "Reversal Data";
                break;
            case PLEASE_SELECT_APP:
                msg = "Please select app";
                break;
            case TRANSACTION_RESULT:
                msg = "Transaction Result";
                break;
            case ADVICE_PROCESS:
                msg = "Advice Process";
                break;
            case CALL_YOUR_BANK:
                msg = "Please call yout bank";
                break;
            case CONFIRM_AMOUNT:
                msg = "Confirm Amount";
                break;
            case REQUEST_TERMINAL_TIME:
                // One fixed string covers both the request and its reply, and no value is inserted
                // into it.
                msg = "Request Terminal Time, Replied";

                break;
            case APPROVED:
                msg = "Approved";
                break;
            case CANCEL_OR_ENTER:
                msg = "Cancel or Enter";
                break;
            case CARD_ERROR:
                msg = "Card Error";
                break;
            case ERROR_READ:
                msg = "Error de Lectura";
                break;
            case DECLINED:
                msg = "Declined";
                break;
            case INCORRECT_PIN:
                msg = "Incorrect PIN";
                break;
            case CANCEL:
                // CANCEL gives a Spanish retry prompt, whereas TRANSACTION_CANCEL gives the
                // English "Cancel".
                msg = "Proceso Cancelado, Intente Nuevamente";
                break;
            case USE_ICC_CARD:
                msg = "Please use ICC card.";
                break;
            case TAP_CARD_DETECTED:
                msg = "Tap card detected";
                break;
        }

        // Each case assigns msg exactly once and then breaks, so no case falls through into the
        // next. The single return hands back either that text or the initial empty string.
        return msg;
    }
}
