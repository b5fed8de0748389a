// Stand-in for the vendor's WisePad reader controller (the SDK core that drives the reader); only the members
// that this repository calls, with no behaviour. The nested enums and the listener carry the shapes the callers fix.
package com.bbpos.wisepad;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Declares the listener interface, the enums that callers switch on and the controller's
 * package-level methods, with no behaviour. The constructor and every method of the class itself
 * have empty bodies except getApiVersion, and no static field is written here, so decoderRate
 * stays 0, connected false and activeConnection null. Nothing keeps a WisePadControllerListener
 * and no notify method calls one, so an implementation of the interface gets no calls from this
 * class.
 */
public class WisePadController {

    public interface WisePadControllerListener {
        void onReturnTransactionResult(WisePadController.TransactionResult transResult, Hashtable<String, String> decodeData);
        void onReturnCheckCardResult(WisePadController.CheckCardResult checkCardResult, Hashtable<String, String> decodeData);
        void onConnected(BluetoothDevice bluetoothDevice);
        void onAudioDeviceNotFound();
        void onBatteryLow(WisePadController.BatteryStatus batteryStatus);
        void onDevicePlugged();
        void onDeviceUnplugged();
        void onDisconnected();
        void onError(WisePadController.Error errorState, String errorMessage);
        void onReturnAmount(Hashtable<String, String> amountData);
        void onReturnBatchData(String tlv);
        void onReturnReversalData(String tlv);
        void onReturnAmountConfirmResult(boolean isSuccess);
        void onReturnDeviceInfo(Hashtable<String, String> deviceInfoData);
        void onReturnPinEntryResult(WisePadController.PinEntryResult result, Hashtable<String, String> decodeData);
        void onReturnPrintResult(WisePadController.PrintResult printerResult);
        void onReturnUpdateTerminalSettingResult(WisePadController.TerminalSettingStatus status);
        void onReturnReadTerminalSettingResult(WisePadController.TerminalSettingStatus status, String data);
        void onReturnEnableInputAmountResult(boolean isSuccess);
        void onReturnDisableInputAmountResult(boolean isSuccess);
        void onReturnPhoneNumber(WisePadController.PhoneEntryResult result, String phoneNumber);
        void onReturnStartEmvResult(WisePadController.StartEmvResult result, String params);
        void onReturnEmvTransactionLog(String[] logEntries);
        void onReturnEmvLoadLog(String[] logEntries);
        void onReturnEmvCardBalance(boolean isBalanceValue, String tlv);
        void onReturnCancelCheckCardResult(boolean isSuccess);
        void onReturnEmvCardDataResult(boolean isSuccess, String creditCards);
        void onReturnEmvCardNumber(String cardNumber);
        void onReturnMagStripeCardNumber(WisePadController.CheckCardResult checkCardResult, String cardNumber);
        void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> decodeData);
        void onRequestSelectApplication(ArrayList<String> appList);
        void onRequestSetAmount();
        void onRequestPinEntry(WisePadController.PinEntrySource pinEntrySource);
        void onRequestCheckServerConnectivity();
        void onRequestOnlineProcess(String tlv);
        void onRequestTerminalTime();
        void onRequestDisplayText(WisePadController.DisplayText displayText);
        void onRequestClearDisplay();
        void onRequestFinalConfirm();
        void onRequestVerifyID(String reason);
        void onRequestPrintData(int index, boolean isReprint);
        void onPrintDataCancelled();
        void onPrintDataEnd();
        void onWaitingForCard(WisePadController.CheckCardMode checkCardMode);
        void onWaitingReprintOrPrintNext();
        void onReturnUpdateCAPKResult(boolean b);
        void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> results);
        void onReturnViposExchangeApduResult(String result);
        void onReturnPowerOnIccResult(boolean b, String ksn, String atr, int atrLength);
        void onReturnPowerOffIccResult(boolean b);
        void onReturnApduResult(boolean b, String s, int i);
        void onReturnApduResultWithPkcs7Padding(boolean success, String apduResponse);
        void onReturnEncryptPinResult(Hashtable<String, String> hashtable);
        void onReturnInjectSessionKeyResult(boolean b, Hashtable<String, String> hashtable);
        void onReturnCAPKList(List<CAPK> list);
        void onReturnCAPKDetail(CAPK capk);
        void onReturnCAPKLocation(String s);
        void onSessionError(WisePadController.SessionError e, String s);
        void onSessionInitialized();
        void onReturnReadGprsSettingsResult(boolean b, Hashtable<String, Object> hashtable);
        void onReturnReadWiFiSettingsResult(boolean b, Hashtable<String, Object> hashtable);
        void onReturnUpdateGprsSettingsResult(boolean b, Hashtable<String, WisePadController.TerminalSettingStatus> hashtable);
        void onReturnUpdateWiFiSettingsResult(boolean b, Hashtable<String, WisePadController.TerminalSettingStatus> hashtable);
        void onReturnEmvReport(String s);
        void onReturnEmvReportList(Hashtable<String, String> hashtable);
        void onReturnScanResults(List<BluetoothDevice> foundDevices);
        void onScanStopped();
        void onScanTimeout();
        void onRequestPanConfirm();
        void onReturnPanConfirmResult(boolean arg0);
    }

    public enum ConnectionMode { NONE }

    public enum CheckCardMode { SWIPE, INSERT, TAP, SWIPE_OR_INSERT, SWIPE_OR_TAP, INSERT_OR_TAP, SWIPE_OR_INSERT_OR_TAP }

    public enum DisplayText {
        AMOUNT_OK_OR_NOT, APPROVED, APPROVED_PLEASE_SIGN, AUTHORISING, CALL_YOUR_BANK, CANCEL_OR_ENTER, CAPK_LOADING_FAILED,
        CARD_ERROR, DECLINED, INCORRECT_PIN, INSERT_CARD, INSERT_OR_SWIPE_CARD, INSERT_OR_TAP_CARD,
        INSERT_SWIPE_OR_TRY_ANOTHER_CARD, LAST_PIN_TRY, MULTIPLE_CARDS_DETECTED, NOT_ACCEPTED, ONLINE_REQUIRED, PIN_OK,
        PLEASE_WAIT, PRESENT_ONLY_ONE_CARD, PROCESSING, PROCESSING_ERROR, REFER_TO_YOUR_PAYMENT_DEVICE, REMOVE_CARD,
        SELECT_ACCOUNT, TAP_CARD_AGAIN, TRANSACTION_TERMINATED, TRY_AGAIN, TRY_ANOTHER_INTERFACE, USE_CHIP_READER,
        USE_MAG_STRIPE, WELCOME
    }

    public enum PinEntrySource { KEYPAD, PHONE }

    public enum CheckCardResult { NONE, ICC, NOT_ICC, BAD_SWIPE, MCR, MAG_HEAD_FAIL, TAP_CARD_DETECTED, USE_ICC_CARD, KEY_ERROR }

    public enum PhoneEntryResult { ENTERED, TIMEOUT, CANCEL, WRONG_LENGTH, BYPASS }

    public enum PinEntryResult { ENTERED, BYPASS, CANCEL, TIMEOUT, KEY_ERROR, WRONG_PIN_LENGTH, INCORRECT_PIN }

    public enum PrintResult { SUCCESS, NO_PAPER, WRONG_CMD, OVERHEAT, PRINTER_ERROR }

    public enum TransactionResult {
        APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, CARD_BLOCKED, DEVICE_ERROR, CARD_NOT_SUPPORTED,
        MISSING_MANDATORY_DATA, NO_EMV_APPS, INVALID_ICC_DATA, CONDITION_NOT_SATISFIED, APPLICATION_BLOCKED, ICC_CARD_REMOVED
    }

    public enum BatteryStatus { LOW, CRITICALLY_LOW }

    public enum Error {
        CMD_NOT_AVAILABLE, COMM_ERROR, COMM_LINK_UNINITIALIZED, CRC_ERROR, DEVICE_BUSY, INPUT_INVALID, CASHBACK_NOT_SUPPORTED,
        TIMEOUT, UNKNOWN, INVALID_FUNCTION_IN_CURRENT_MODE, FAIL_TO_START_BTV2, FAIL_TO_START_SERIAL, USB_DEVICE_NOT_FOUND,
        USB_DEVICE_PERMISSION_DENIED, USB_NOT_SUPPORTED, CHANNEL_BUFFER_FULL, BLUETOOTH_PERMISSION_DENIED
    }

    public enum CurrencyCharacter {
        A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U, V, W, X, Y, Z,
        RUPEE, YEN, POUND, EURO, WON, DIRHAM, RIYAL, RIYAL_2, DOLLAR, SPACE, SLASH_AND_DOT, DOT, YUAN
    }

    public enum TerminalSettingStatus {
        SUCCESS, TAG_NOT_FOUND, LENGTH_INCORRECT, TLV_INCORRECT, BOOTLOADER_NOT_SUPPORT, TAG_NOT_ALLOWED_TO_ACCESS,
        USER_DEFINED_DATA_NOT_ENALBLED, TAG_NOT_WRITTEN_CORRECTLY
    }

    /**
     * StartEmvResult and SessionError have no constants, so only null can be passed where listener
     * methods take them.
     */
    public enum StartEmvResult { }

    public enum SessionError { }

    public static class CardInfo { }

    public WisePadController() { }

    static int decoderRate;
    static boolean connected;
    static Object activeConnection;

    /**
     * Always returns null here.
     */
    static String getApiVersion() {
        return null;
    }

    static void debugLog() { }

    static void onResponseReceived(Response response) { }

    static void setConnectionMode(ConnectionMode connectionMode) { }

    static void releaseConnection() { }

    void onCommandReceived(Command arg0) { }
    void reportError(Error arg0, String arg1) { }
    void onReturnEncryptPinResult(Hashtable<String,String> arg0) { }
    void notifyBluetoothConnected(BluetoothDevice arg0) { }
    void notifyBluetoothDisconnected(BluetoothDevice arg0) { }
    void notifyBluetoothScanStopped() { }
    void notifyAudioDevicePlugged() { }
    void notifyAudioDeviceUnplugged() { }
    void notifyUsbConnected() { }
    void notifyUsbDisconnected() { }
    void notifySerialDisconnected() { }
    void notifyWaitingForCard(CheckCardMode arg0) { }
    void notifyRequestSetAmount() { }
    void notifyRequestClearDisplay() { }
    void notifyRequestFinalConfirm() { }
    void notifyIndexSelected(int arg0) { }
    void notifyDisplayText(DisplayText arg0) { }
    void notifyPinEntryRequest(PinEntrySource arg0) { }
    void notifyOnlineProcessRequest(String arg0) { }
    void notifyPrintDataRequest(int arg0, boolean arg1) { }
    void notifySelectApplication(ArrayList<String> arg0) { }
    void notifyPrintDataCancelled() { }
    void notifyPrintDataEnd() { }
    void notifyReferProcessRequest(String arg0) { }
    void notifyDeviceInfo(Hashtable<String,String> arg0) { }
    void notifyCancelCheckCardResult(boolean arg0) { }
    void notifyApduResult(boolean arg0, String arg1, int arg2) { }
    void notifyBatchData(String arg0) { }
    void notifyAmountConfirmResult(boolean arg0) { }
    void notifyCardInfo(CardInfo arg0) { }
    void notifyCardInfoList(List<CardInfo> arg0) { }
    void notifyReversalData(String arg0) { }
    void notifyCheckCardResult(CheckCardResult arg0, Hashtable<String,String> arg1) { }
    void notifyCheckCardResultText(CheckCardResult arg0, String arg1) { }
    void notifyAmountResult(Hashtable<String,String> arg0) { }
    void notifyPowerOffIccResult(boolean arg0) { }
    void notifyPowerOnIccResult(boolean arg0, String arg1, String arg2, int arg3) { }
    void notifyEmvCardDataResult(boolean arg0, String arg1) { }
    void notifyEmvCardNumberResult(boolean arg0, String arg1) { }
    void notifyAdviceProcessRequest(String arg0) { }
    void notifyEmvLoadLog(String[] arg0) { }
    void notifyEmvReport(String arg0) { }
    void notifyEmvReportList(String[] arg0) { }
    void notifyKeypadResponse(Hashtable<String,String> arg0) { }
    void notifySetAmountResult(boolean arg0) { }
    void notifyEncryptDataResult(boolean arg0, Hashtable<String,String> arg1) { }
    void notifyEmvDataList(boolean arg0, Hashtable<String,String> arg1) { }
    void notifyPhoneEntryResult(PhoneEntryResult arg0, String arg1) { }
    void notifyPinEntryResult(PinEntryResult arg0, Hashtable<String,String> arg1) { }
    void notifyDevicePresence(boolean arg0) { }
    void notifyPrintResult(PrintResult arg0) { }
    void notifyReadSettingResult(TerminalSettingStatus arg0, String arg1) { }
    void notifyUpdateSettingResult(TerminalSettingStatus arg0) { }
    void notifyTransactionLog(String arg0) { }
    void notifyTransactionResult(TransactionResult arg0, Hashtable<String,String> arg1) { }
    void notifyDisableInputAmountResult(boolean arg0) { }
    void notifyEnableInputAmountResult(boolean arg0) { }
    void notifyBatchApduResult(Hashtable<Integer,String> arg0) { }
    void notifyCapkLocation(String arg0) { }
    void notifyDeviceReset() { }
    void notifyPowerButtonPressed() { }
    void notifyBatteryLow(BatteryStatus arg0) { }
    void notifyError(Error arg0, String arg1) { }
    void notifyNfcDataExchangeResult(boolean arg0, Hashtable<String,String> arg1) { }
    void notifyInjectSessionKeyResult(boolean arg0, Hashtable<String,String> arg1) { }
    void notifyPowerDown() { }
    void notifyUartStateChanged(boolean arg0) { }
    void notifyUartStateQueried(boolean arg0) { }
    void notifyTmsUpdateResult(boolean arg0, Hashtable<String,Object> arg1) { }
    void notifyTmsReadResult(boolean arg0, Hashtable<String,Object> arg1) { }
    void notifyRemoveCaFilesResult(boolean arg0, Hashtable<String, TerminalSettingStatus> arg1) { }
    void notifyRemoveCaFileByIndexResult(boolean arg0, Hashtable<String, TerminalSettingStatus> arg1) { }
    void notifyDataUpdate(Object arg0, String arg1) { }
}
