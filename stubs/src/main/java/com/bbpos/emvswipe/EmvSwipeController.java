// Stand-in for the vendor's EMV swipe reader controller (the SDK core that drives the reader); only the members that
// this repository calls, with no behaviour. The nested enums and the listener carry the shapes the callers fix.
package com.bbpos.emvswipe;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class EmvSwipeController {

    public interface EmvSwipeControllerListener {
        void onRequestVerifyID(String verifyIDRequestData);
        void onReturnEmvLoadLog(String[] emvLoadLog);
        void onReturnTransactionLog(String transactionLog);
        void onWaitingForCard(CheckCardMode checkCardMode);
        void onBatchDataDetected();
        void onDeviceHere(boolean isDeviceHere);
        void onReturnApduResult(boolean isSuccess, String apduResponse, int apduResponseLength);
        void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String apduResponse);
        void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength);
        void onReturnPowerOffIccResult(boolean isSuccess);
        void onRequestSetAmount();
        void onRequestSelectApplication(ArrayList<String> applicationLabelList);
        void onRequestDisplayText(DisplayText displayText);
        void onRequestClearDisplay();
        void onRequestFinalConfirm();
        void onRequestOnlineProcess(String tlv);
        void onReturnBatchData(String tlv);
        void onReturnReversalData(String tlv);
        void onReturnStartEmvResult(StartEmvResult result, String tlv);
        void onDevicePlugged();
        void onDeviceUnplugged();
        void onReversalDataDetected();
        void onRequestCheckServerConnectivity();
        void onRequestAdviceProcess(String tlv);
        void onOnlineProcessDataDetected();
        void onBatteryLow(BatteryStatus batteryStatus);
        void onPowerDown();
        void onError(Error errorState, String errorMessage);
        void onAutoConfigCompleted(boolean isDefaultSettings, String autoConfigSettings);
        void onAutoConfigError(AutoConfigError autoConfigError);
        void onAutoConfigProgressUpdate(double percentage);
        void onNoDeviceDetected();
        void onUsbConnected();
        void onUsbDisconnected();
        void onRequestReferProcess(String pan);
        void onReturnCAPKLocation(String capkLocation);
        void onReturnCAPKList(List<CAPK> capkList);
        void onReturnCAPKDetail(CAPK capk);
        void onReturnUpdateCAPKResult(boolean isSuccess);
        void onReturnDeviceInfo(Hashtable<String, String> decodeData);
        void onReturnKsn(Hashtable<String, String> decodeData);
        void onRequestPinEntry();
        void onRequestTerminalTime();
        void onReturnEncryptPinResult(Hashtable<String, String> decodeData);
        void onReturnViposExchangeApduResult(String response);
        void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> responseData);
        void onReturnNfcDataExchangeResult(boolean isSuccess, Hashtable<String, String> decodeData);
        void onReturnNfcDetectCardResult(Hashtable<String, Object> decodeData);
        void onReturnEmvCardBalance(boolean isSuccess, String balance);
        void onReturnEmvCardNumber(String cardNumber);
        void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> decodeData);
        void onReturnUpdateTerminalSettingResult(TerminalSettingStatus status);
        void onReturnReadTerminalSettingResult(TerminalSettingStatus status, String terminalSetting);
        void onReturnEmvCardDataResult(boolean isSuccess, String cardData);
        void onReturnEmvReportList(Hashtable<String, String> emvReportList);
        void onReturnEmvReport(String emvReport);
        void onReturnEmvTransactionLog(String[] transactionLogs);
        void onReturnCancelCheckCardResult(boolean isSuccess);
        void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData);
        void onReturnTransactionResult(TransactionResult transactionResult);
        void onReturnTransactionResult(TransactionResult transactionResult, Hashtable<String, String> decodeData);
    }

    public enum Error {
        CMD_NOT_AVAILABLE, COMM_ERROR, COMM_LINK_UNINITIALIZED, CRC_ERROR, DEVICE_BUSY, INPUT_INVALID, CASHBACK_NOT_SUPPORTED,
        TIMEOUT, UNKNOWN, VOLUME_WARNING_NOT_ACCEPTED, INVALID_FUNCTION_IN_CURRENT_MODE, FAIL_TO_START_AUDIO,
        USB_DEVICE_NOT_FOUND, USB_DEVICE_PERMISSION_DENIED, USB_NOT_SUPPORTED
    }

    public enum DisplayText {
        AMOUNT, AMOUNT_OK_OR_NOT, APPROVED, APPROVED_PLEASE_SIGN, AUTHORISING, CALL_YOUR_BANK, CANCEL_OR_ENTER,
        CAPK_LOADING_FAILED, CARD_ERROR, DECLINED, ENTER_AMOUNT, ENTER_PIN, INCORRECT_PIN, INSERT_CARD, INSERT_OR_SWIPE_CARD,
        INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD, INSERT_OR_TAP_CARD, LAST_PIN_TRY, MULTIPLE_CARDS_DETECTED, NOT_ACCEPTED,
        ONLINE_REQUIRED, PIN_OK, PLEASE_WAIT, PRESENT_ONLY_ONE_CARD, PROCESSING, PROCESSING_ERROR,
        REFER_TO_YOUR_PAYMENT_DEVICE, REMOVE_CARD, SELECT_ACCOUNT, TAP_CARD_AGAIN, TRANSACTION_TERMINATED, TRY_AGAIN,
        TRY_ANOTHER_INTERFACE, USE_CHIP_READER, USE_MAG_STRIPE, WELCOME
    }

    public enum CheckCardResult { NONE, ICC, NOT_ICC, BAD_SWIPE, MCR, MAG_HEAD_FAIL, TAP_CARD_DETECTED }

    public enum TransactionResult {
        APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, CARD_BLOCKED, DEVICE_ERROR, CARD_NOT_SUPPORTED,
        MISSING_MANDATORY_DATA, NO_EMV_APPS, INVALID_ICC_DATA, CONDITION_NOT_SATISFIED, APPLICATION_BLOCKED, ICC_CARD_REMOVED
    }

    public enum AutoConfigError { PHONE_NOT_SUPPORTED, INTERRUPTED }

    public enum BatteryStatus { LOW, CRITICALLY_LOW }

    public enum CheckCardMode { SWIPE, INSERT, TAP, SWIPE_OR_INSERT, SWIPE_OR_TAP, INSERT_OR_TAP, SWIPE_OR_INSERT_OR_TAP }

    public enum ReferralResult { APPROVED }

    public enum StartEmvResult { }

    public enum TerminalSettingStatus { }

    public void sendServerConnectivity(boolean isConnected) { }

    public void sendReferProcessResult(ReferralResult referralResult) { }
}
