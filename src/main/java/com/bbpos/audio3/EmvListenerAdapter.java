/*
 * Adapts events from an EmvSwipeControllerListener into calls on a ReaderCallback delegate.
 * Enum-valued events are translated by looking up the controller enum's ordinal in an
 * EmvEnumMapper int table and switching on the number it returns. Most other events pass straight
 * through, and a few are repacked into a Hashtable. Some events are dropped in empty methods. A
 * few are answered straight back to the shared static ReaderCallback.emvSwipeController without
 * the delegate seeing them. Auto-config progress is smoothed through the static
 * ReaderCallback.autoConfigProgress, which all adapters share.
 */
package com.bbpos.audio3;

import com.bbpos.audio3.ReaderCallback.BatteryLevel;
import com.bbpos.audio3.ReaderCallback.CardDetectionResult;
import com.bbpos.audio3.ReaderCallback.CardEntryMode;
import com.bbpos.audio3.ReaderCallback.DisplayMessage;
import com.bbpos.audio3.ReaderCallback.ErrorCode;
import com.bbpos.audio3.ReaderCallback.ReaderInfo;
import com.bbpos.emvswipe.CAPK;
import com.bbpos.emvswipe.EmvSwipeController.AutoConfigError;
import com.bbpos.emvswipe.EmvSwipeController.BatteryStatus;
import com.bbpos.emvswipe.EmvSwipeController.CheckCardMode;
import com.bbpos.emvswipe.EmvSwipeController.CheckCardResult;
import com.bbpos.emvswipe.EmvSwipeController.DisplayText;
import com.bbpos.emvswipe.EmvSwipeController.EmvSwipeControllerListener;
import com.bbpos.emvswipe.EmvSwipeController.Error;
import com.bbpos.emvswipe.EmvSwipeController.ReferralResult;
import com.bbpos.emvswipe.EmvSwipeController.StartEmvResult;
import com.bbpos.emvswipe.EmvSwipeController.TerminalSettingStatus;
import com.bbpos.emvswipe.EmvSwipeController.TransactionResult;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

final class EmvListenerAdapter implements EmvSwipeControllerListener {
    /**
     * Receives every forwarded event. It is set only by the constructor and is never null-checked,
     * so a null callback fails with NullPointerException at the first forwarded event.
     */
    private ReaderCallback delegate;
    /**
     * Set to true by onDevicePlugged; onDeviceUnplugged is empty and leaves it as it is.
     */
    protected boolean devicePlugged = false;

    protected EmvListenerAdapter(ReaderCallback callback) {
        this.delegate = callback;
    }

    @Override
    public final void onRequestVerifyID(String verifyIDRequestData) {
        this.delegate.onRequestVerifyID(verifyIDRequestData);
    }

    /**
     * Empty, so the load log is dropped and the delegate is not told.
     */
    @Override
    public final void onReturnEmvLoadLog(String[] emvLoadLog) {
    }

    @Override
    public final void onReturnTransactionLog(String transactionLog) {
    }

    @Override
    public final void onWaitingForCard(CheckCardMode checkCardMode) {
        // Stays null when checkCardMode is null or when the table value is outside 1 to 7, and the
        // delegate is then called with null.
        CardEntryMode cardEntryMode = null;
        ReaderCallback readerController = this.delegate;
        if (checkCardMode != null) {
            // The table from checkCardModeMap() is indexed by the controller enum's ordinal and
            // yields the case number; for example, if it holds 4 at that ordinal, the delegate
            // receives SWIPE_OR_INSERT.
            switch (EmvEnumMapper.checkCardModeMap()[checkCardMode.ordinal()]) {
                case 1:
                    cardEntryMode = CardEntryMode.SWIPE;
                    break;
                case 2:
                    cardEntryMode = CardEntryMode.INSERT;
                    break;
                case 3:
                    cardEntryMode = CardEntryMode.TAP;
                    break;
                case 4:
                    cardEntryMode = CardEntryMode.SWIPE_OR_INSERT;
                    break;
                case 5:
                    cardEntryMode = CardEntryMode.SWIPE_OR_TAP;
                    break;
                case 6:
                    cardEntryMode = CardEntryMode.INSERT_OR_TAP;
                    break;
                case 7:
                    cardEntryMode = CardEntryMode.SWIPE_OR_INSERT_OR_TAP;
                    break;
            }
        }
        readerController.onWaitingForCard(cardEntryMode);
    }

    @Override
    public final void onBatchDataDetected() {
    }

    @Override
    public final void onDeviceHere(boolean isDeviceHere) {
        this.delegate.onDeviceHere(isDeviceHere);
    }

    @Override
    public final void onReturnApduResult(boolean isSuccess, String apduResponse, int apduResponseLength) {
        // Hashtable rejects null values, so a null apduResponse throws NullPointerException before
        // the delegate is reached. The length travels as decimal text, so 12 becomes "12".
        Hashtable<String, String> decodeData = new Hashtable();
        decodeData.put("apdu", apduResponse);
        decodeData.put("apduLength", String.valueOf(apduResponseLength));
        this.delegate.onReturnApduResult(isSuccess, decodeData);
    }

    @Override
    public final void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String apduResponse) {
        // Uses the same "apdu" key as onReturnApduResult so the delegate sees both results alike,
        // but no "apduLength" entry is added.
        Hashtable<String, String> decodeData = new Hashtable();
        decodeData.put("apdu", apduResponse);
        this.delegate.onReturnApduResult(isSuccess, decodeData);
    }

    @Override
    public final void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength) {
        // ksn and atr must both be non-null, because Hashtable throws NullPointerException on a
        // null value.
        Hashtable<String, String> decodeData = new Hashtable();
        decodeData.put("ksn", ksn);
        decodeData.put("atr", atr);
        decodeData.put("atrLength", String.valueOf(atrLength));
        this.delegate.onReturnPowerOnIccResult(isSuccess, decodeData);
    }

    @Override
    public final void onReturnPowerOffIccResult(boolean isSuccess) {
        this.delegate.onReturnPowerOffIccResult(isSuccess);
    }

    @Override
    public final void onRequestSetAmount() {
        this.delegate.onRequestSetAmount();
    }

    @Override
    public final void onRequestSelectApplication(ArrayList<String> applicationLabelList) {
        // The controller supplies only the labels, so the second argument is always passed as
        // false.
        this.delegate.onRequestSelectApplication(applicationLabelList, false);
    }

    @Override
    public final void onRequestDisplayText(DisplayText displayText) {
        // Stays null for a null displayText or for any table value without a case among 1 to 36;
        // null is still forwarded.
        DisplayMessage displayCode = null;
        ReaderCallback readerController = this.delegate;
        if (displayText != null) {
            // The number comes from displayTextMap() at the ordinal of displayText. Each case from
            // 1 to 36 picks exactly one DisplayMessage.
            switch (EmvEnumMapper.displayTextMap()[displayText.ordinal()]) {
                case 1:
                    displayCode = DisplayMessage.AMOUNT;
                    break;
                case 2:
                    displayCode = DisplayMessage.AMOUNT_OK_OR_NOT;
                    break;
                case 3:
                    displayCode = DisplayMessage.APPROVED;
                    break;
                case 4:
                    displayCode = DisplayMessage.CALL_YOUR_BANK;
                    break;
                case 5:
                    displayCode = DisplayMessage.CANCEL_OR_ENTER;
                    break;
                case 6:
                    displayCode = DisplayMessage.CARD_ERROR;
                    break;
                case 7:
                    displayCode = DisplayMessage.DECLINED;
                    break;
                case 8:
                    displayCode = DisplayMessage.ENTER_AMOUNT;
                    break;
                case 9:
                    displayCode = DisplayMessage.ENTER_PIN;
                    break;
                case 10:
                    displayCode = DisplayMessage.INCORRECT_PIN;
                    break;
                case 11:
                    displayCode = DisplayMessage.INSERT_CARD;
                    break;
                case 12:
                    displayCode = DisplayMessage.NOT_ACCEPTED;
                    break;
                case 13:
                    displayCode = DisplayMessage.PIN_OK;
                    break;
                case 14:
                    displayCode = DisplayMessage.PLEASE_WAIT;
                    break;
                case 15:
                    displayCode = DisplayMessage.PROCESSING_ERROR;
                    break;
                case 16:
                    displayCode = DisplayMessage.REMOVE_CARD;
                    break;
                case 17:
                    displayCode = DisplayMessage.USE_CHIP_READER;
                    break;
                case 18:
                    displayCode = DisplayMessage.USE_MAG_STRIPE;
                    break;
                case 19:
                    displayCode = DisplayMessage.TRY_AGAIN;
                    break;
                case 20:
                    displayCode = DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE;
                    break;
                case 21:
                    displayCode = DisplayMessage.TRANSACTION_TERMINATED;
                    break;
                case 22:
                    displayCode = DisplayMessage.TRY_ANOTHER_INTERFACE;
                    break;
                case 23:
                    displayCode = DisplayMessage.ONLINE_REQUIRED;
                    break;
                case 24:
                    displayCode = DisplayMessage.PROCESSING;
                    break;
                case 25:
                    displayCode = DisplayMessage.WELCOME;
                    break;
                case 26:
                    displayCode = DisplayMessage.PRESENT_ONLY_ONE_CARD;
                    break;
                case 27:
                    displayCode = DisplayMessage.CAPK_LOADING_FAILED;
                    break;
                case 28:
                    displayCode = DisplayMessage.LAST_PIN_TRY;
                    break;
                case 29:
                    displayCode = DisplayMessage.INSERT_OR_TAP_CARD;
                    break;
                case 30:
                    displayCode = DisplayMessage.SELECT_ACCOUNT;
                    break;
                case 31:
                    displayCode = DisplayMessage.APPROVED_PLEASE_SIGN;
                    break;
                case 32:
                    displayCode = DisplayMessage.TAP_CARD_AGAIN;
                    break;
                case 33:
                    displayCode = DisplayMessage.AUTHORISING;
                    break;
                case 34:
                    displayCode = DisplayMessage.INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD;
                    break;
                case 35:
                    displayCode = DisplayMessage.INSERT_OR_SWIPE_CARD;
                    break;
                case 36:
                    displayCode = DisplayMessage.MULTIPLE_CARDS_DETECTED;
                    break;
            }
        }
        readerController.onRequestDisplayText(displayCode);
    }

    @Override
    public final void onRequestClearDisplay() {
        this.delegate.onRequestClearDisplay();
    }

    @Override
    public final void onRequestFinalConfirm() {
        this.delegate.onRequestFinalConfirm();
    }

    @Override
    public final void onRequestOnlineProcess(String tlv) {
        this.delegate.onRequestOnlineProcess(tlv);
    }

    @Override
    public final void onReturnBatchData(String tlv) {
        this.delegate.onReturnBatchData(tlv);
    }

    @Override
    public final void onReturnReversalData(String tlv) {
        this.delegate.onReturnReversalData(tlv);
    }

    /**
     * Empty, so the start result and its TLV are dropped here.
     */
    @Override
    public final void onReturnStartEmvResult(StartEmvResult result, String tlv) {
    }

    @Override
    public final void onDevicePlugged() {
        // Only marks the adapter; the delegate is not notified of plugging.
        this.devicePlugged = true;
    }

    @Override
    public final void onDeviceUnplugged() {
    }

    @Override
    public final void onReversalDataDetected() {
    }

    @Override
    public final void onRequestCheckServerConnectivity() {
        // Answers the controller at once with true, without asking the delegate, so the
        // connectivity check always passes.
        ReaderCallback.emvSwipeController.sendServerConnectivity(true);
    }

    @Override
    public final void onRequestAdviceProcess(String tlv) {
    }

    @Override
    public final void onOnlineProcessDataDetected() {
    }

    @Override
    public final void onBatteryLow(BatteryStatus batteryStatus) {
        // Only table values 1 and 2 map to a level; any other value, or a null status, forwards
        // null.
        BatteryLevel batteryLevel = null;
        ReaderCallback readerController = this.delegate;
        if (batteryStatus != null) {
            switch (EmvEnumMapper.batteryMap()[batteryStatus.ordinal()]) {
                case 1:
                    batteryLevel = BatteryLevel.LOW;
                    break;
                case 2:
                    batteryLevel = BatteryLevel.CRITICALLY_LOW;
                    break;
            }
        }
        readerController.onBatteryLow(batteryLevel);
    }

    @Override
    public final void onPowerDown() {
    }

    @Override
    public final void onError(Error errorState, String errorMessage) {
        // Table values 6 to 10 all collapse to INPUT_INVALID. Value 4, and any value above 14, has
        // no case and leaves errorCode null; errorMessage is forwarded either way.
        ErrorCode errorCode = null;
        ReaderCallback readerController = this.delegate;
        if (errorState != null) {
            switch (EmvEnumMapper.errorMap()[errorState.ordinal()]) {
                case 1:
                    errorCode = ErrorCode.UNKNOWN;
                    break;
                case 2:
                    errorCode = ErrorCode.CMD_NOT_AVAILABLE;
                    break;
                case 3:
                    errorCode = ErrorCode.TIMEOUT;
                    break;
                case 5:
                    errorCode = ErrorCode.DEVICE_BUSY;
                    break;
                case 6:
                    errorCode = ErrorCode.INPUT_INVALID;
                    break;
                case 7:
                    errorCode = ErrorCode.INPUT_INVALID;
                    break;
                case 8:
                    errorCode = ErrorCode.INPUT_INVALID;
                    break;
                case 9:
                    errorCode = ErrorCode.INPUT_INVALID;
                    break;
                case 10:
                    errorCode = ErrorCode.INPUT_INVALID;
                    break;
                case 11:
                    errorCode = ErrorCode.CRC_ERROR;
                    break;
                case 12:
                    errorCode = ErrorCode.COMM_ERROR;
                    break;
                case 13:
                    errorCode = ErrorCode.VOLUME_WARNING_NOT_ACCEPTED;
                    break;
                case 14:
                    errorCode = ErrorCode.FAIL_TO_START_AUDIO;
                    break;
            }
        }
        readerController.onError(errorCode, errorMessage);
    }

    @Override
    public final void onAutoConfigCompleted(boolean isDefaultSettings, String autoConfigSettings) {
        this.delegate.onAutoConfigCompleted(isDefaultSettings, autoConfigSettings);
    }

    @Override
    public final void onAutoConfigError(AutoConfigError autoConfigError) {
        // Only table values 1 and 2 map; any other value, or a null error, forwards null to the
        // delegate.
        ReaderInfo readerInfo = null;
        ReaderCallback readerController = this.delegate;
        if (autoConfigError != null) {
            switch (EmvEnumMapper.autoConfigErrorMap()[autoConfigError.ordinal()]) {
                case 1:
                    readerInfo = ReaderInfo.PHONE_NOT_SUPPORTED;
                    break;
                case 2:
                    readerInfo = ReaderInfo.INTERRUPTED;
                    break;
            }
        }
        readerController.onAutoConfigError(readerInfo);
    }

    @Override
    public final void onAutoConfigProgressUpdate(double percentage) {
        // never let the reported progress go backwards; creep forward by one below 100 instead
        if (percentage < ReaderCallback.autoConfigProgress) {
            // Example: if the stored value is 40 and 30 arrives, the stored value becomes 41 and
            // 41 is sent. If the stored value is 99.5, it becomes 100.5, which reaches 100, so it
            // is taken back to 99.5 and 99.5 is sent. The field is static and shared by every
            // adapter.
            if ((ReaderCallback.autoConfigProgress += 1.0) >= 100.0) {
                ReaderCallback.autoConfigProgress -= 1.0;
            }
            this.delegate.onAutoConfigProgressUpdate(ReaderCallback.autoConfigProgress);
            return;
        }
        // A value at or above the stored one is passed on unchanged, and autoConfigProgress is
        // left unchanged as well.
        this.delegate.onAutoConfigProgressUpdate(percentage);
    }

    @Override
    public final void onNoDeviceDetected() {
        this.delegate.onNoDeviceDetected();
    }

    @Override
    public final void onUsbConnected() {
    }

    @Override
    public final void onUsbDisconnected() {
    }

    @Override
    public final void onRequestReferProcess(String pan) {
        // Replies APPROVED to every referral at once. The pan argument is not used and the
        // delegate is not told.
        ReaderCallback.emvSwipeController.sendReferProcessResult(ReferralResult.APPROVED);
    }

    @Override
    public final void onReturnCAPKLocation(String capkLocation) {
        this.delegate.onReturnCAPKLocation(capkLocation);
    }

    @Override
    public final void onReturnCAPKList(List<CAPK> capkList) {
        // A null capkList throws NullPointerException at size(). Entries are converted one by one
        // in order, so each index matches the controller's list.
        List readerCAPKList = new ArrayList();
        for (int i = 0; i < capkList.size(); i++) {
            readerCAPKList.add(EmvEnumMapper.convertCapk(capkList.get(i)));
        }
        this.delegate.onReturnCAPKList(readerCAPKList);
    }

    @Override
    public final void onReturnCAPKDetail(CAPK capk) {
        // The single CAPK goes through the same conversion as each list entry in onReturnCAPKList.
        this.delegate.onReturnCAPKDetail(EmvEnumMapper.convertCapk(capk));
    }

    @Override
    public final void onReturnUpdateCAPKResult(boolean isSuccess) {
        this.delegate.onReturnUpdateCAPKResult(isSuccess);
    }

    @Override
    public final void onReturnDeviceInfo(Hashtable<String, String> decodeData) {
        this.delegate.onReturnDeviceInfo(decodeData);
    }

    @Override
    public final void onReturnKsn(Hashtable<String, String> decodeData) {
        this.delegate.onReturnKsn(decodeData);
    }

    @Override
    public final void onRequestPinEntry() {
        // The controller's PIN request always reaches the delegate with InputSource2.PHONE as the
        // source.
        this.delegate.onRequestPinEntry(ReaderCallback.InputSource2.PHONE);
    }

    @Override
    public final void onRequestTerminalTime() {
        this.delegate.onRequestTerminalTime();
    }

    @Override
    public final void onReturnEncryptPinResult(Hashtable<String, String> decodeData) {
        this.delegate.onReturnEncryptPinResult(decodeData);
    }

    @Override
    public final void onReturnViposExchangeApduResult(String response) {
        this.delegate.onReturnViposExchangeApduResult(response);
    }

    @Override
    public final void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> responseData) {
        this.delegate.onReturnViposBatchExchangeApduResult(responseData);
    }

    /**
     * Empty, so NFC exchange results are dropped and the delegate is not told.
     */
    @Override
    public final void onReturnNfcDataExchangeResult(boolean isSuccess, Hashtable<String, String> decodeData) {
    }

    @Override
    public final void onReturnNfcDetectCardResult(Hashtable<String, Object> decodeData) {
    }

    @Override
    public final void onReturnEmvCardBalance(boolean isSuccess, String balance) {
        this.delegate.onReturnEmvCardBalance(isSuccess, balance);
    }

    @Override
    public final void onReturnEmvCardNumber(String cardNumber) {
        this.delegate.onReturnEmvCardNumber(cardNumber);
    }

    @Override
    public final void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> decodeData) {
        this.delegate.onReturnEncryptDataResult(isSuccess, decodeData);
    }

    @Override
    public final void onReturnUpdateTerminalSettingResult(TerminalSettingStatus status) {
        // The controller's status is converted by EmvEnumMapper before the delegate sees it; the
        // read result below uses the same conversion.
        this.delegate.onReturnUpdateTerminalSettingResult(EmvEnumMapper.convertTerminalSettingStatus(status));
    }

    @Override
    public final void onReturnReadTerminalSettingResult(TerminalSettingStatus status, String terminalSetting) {
        this.delegate.onReturnReadTerminalSettingResult(EmvEnumMapper.convertTerminalSettingStatus(status), terminalSetting);
    }

    @Override
    public final void onReturnEmvCardDataResult(boolean isSuccess, String cardData) {
        this.delegate.onReturnEmvCardDataResult(isSuccess, cardData);
    }

    @Override
    public final void onReturnEmvReportList(Hashtable<String, String> emvReportList) {
        this.delegate.onReturnEmvReportList(emvReportList);
    }

    @Override
    public final void onReturnEmvReport(String emvReport) {
        this.delegate.onReturnEmvReport(emvReport);
    }

    @Override
    public final void onReturnEmvTransactionLog(String[] transactionLogs) {
    }

    @Override
    public final void onReturnCancelCheckCardResult(boolean isSuccess) {
        this.delegate.onReturnCancelCheckCardResult(isSuccess);
    }

    @Override
    public final void onReturnCheckCardResult(CheckCardResult checkCardResult, Hashtable<String, String> decodeData) {
        // Stays null for a null result or for table values 7, 9 and anything above 11. Null is
        // still forwarded together with decodeData.
        CardDetectionResult cardDetectionResult = null;
        ReaderCallback readerController = this.delegate;
        if (checkCardResult != null) {
            switch (EmvEnumMapper.checkCardResultMap()[checkCardResult.ordinal()]) {
                case 1:
                    cardDetectionResult = CardDetectionResult.NO_CARD;
                    break;
                case 2:
                    cardDetectionResult = CardDetectionResult.ICC;
                    break;
                case 3:
                    cardDetectionResult = CardDetectionResult.NOT_ICC;
                    break;
                case 4:
                    cardDetectionResult = CardDetectionResult.BAD_SWIPE;
                    break;
                case 5:
                    cardDetectionResult = CardDetectionResult.MCR;
                    break;
                case 6:
                    cardDetectionResult = CardDetectionResult.MAG_HEAD_FAIL;
                    break;
                // Table value 8 gives MCR, the same as value 5.
                case 8:
                    cardDetectionResult = CardDetectionResult.MCR;
                    break;
                case 10:
                    cardDetectionResult = CardDetectionResult.USE_ICC_CARD;
                    break;
                case 11:
                    cardDetectionResult = CardDetectionResult.TAP_CARD_DETECTED;
                    break;
            }
        }
        readerController.onReturnCheckCardResult(cardDetectionResult, decodeData);
    }

    @Override
    public final void onReturnTransactionResult(TransactionResult transactionResult) {
        // The controller's result is converted by EmvEnumMapper.convertTransactionResult before
        // forwarding.
        this.delegate.onReturnTransactionResult(EmvEnumMapper.convertTransactionResult(transactionResult));
    }

    @Override
    public final void onReturnTransactionResult(TransactionResult transactionResult, Hashtable<String, String> decodeData) {
        // decodeData is dropped, so both overloads reach the same one-argument delegate method.
        this.delegate.onReturnTransactionResult(EmvEnumMapper.convertTransactionResult(transactionResult));
    }
}
