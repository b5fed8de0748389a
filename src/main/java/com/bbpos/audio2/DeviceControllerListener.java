/*
 * Adapts reader callbacks to controller calls. Most callbacks either do nothing or convert their
 * arguments and invoke methods on the DeviceController given at construction. Display messages,
 * card detection, transaction outcomes, battery levels and errors are translated case by case into
 * ReaderStates values, while entry modes, result statuses and card records go through
 * TransactionMapper. Enum values that a switch does not list are dropped with no controller call.
 * Reset and several USB errors also clear the static DeviceController.audioActive and
 * pendingCommand before touching the controller.
 */
package com.bbpos.audio2;

import com.bbpos.audio.CardInfo;
import com.bbpos.audio.ReaderEventSink;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

// Forwards reader listener callbacks to the device controller, converting the reader's types to the controller's.
final class DeviceControllerListener implements ReaderEventSink.Listener {

    /**
     * Set to true by onFinished, onDone and onEnded. Nothing in this class sets it back to false,
     * so the listener stays finished once any of the three fires.
     */
    protected boolean finished = false; // Set once the reader reports that it is done.

    private DeviceController controller; // Controller that receives the forwarded events
    /**
     * Keeps the controller without checking it. With a null controller, every forwarding callback
     * below would throw NullPointerException on first use, while the empty callbacks, onDone and
     * onEnded would not.
     */
    protected DeviceControllerListener(DeviceController c) {
        super();
        controller = c;
    }

    /**
     * The connection, power and lifecycle callbacks from here through onResume have empty bodies,
     * so these reader events produce no controller call at all.
     */
    @Override
    public final void onConnected() { }

    @Override
    public final void onDisconnected() { }

    @Override
    public final void onPowerOn() { }

    @Override
    public final void onStart() { }

    @Override
    public final void onStop() { }

    @Override
    public final void onPause() { }

    @Override
    public final void onResume() { }

    /**
     * Sets finished before stopping the controller's polling, so the flag is already true while
     * stopPolling runs. onDone and onEnded set the same flag but leave polling alone.
     */
    @Override
    public final void onFinished() {
        finished = true;
        controller.stopPolling();
    }

    // clears the shared state and closes the channel before notifying
    @Override
    public final void onReset() {
        // audioActive and pendingCommand are static on DeviceController, so clearing them here
        // affects every controller, not only the one this listener holds.
        DeviceController.audioActive = false;
        DeviceController.pendingCommand = null;
        // Same teardown order as the USB errors in onError: flags, then resetStates, then
        // closeChannel. Only here is it followed by notifyIdle rather than an error report.
        controller.resetStates();
        controller.closeChannel();
        controller.notifyIdle();
    }

    @Override
    public final void onEntryMode(ReaderEventSink.EntryMode em) {
        // The entry mode is converted by TransactionMapper.toLibEntryMode, unlike the display,
        // detect and outcome enums, which are converted by switches in this class.
        controller.setEntryMode(TransactionMapper.toLibEntryMode(em));
    }

    @Override
    public final void onIdle() { }

    /**
     * onCancel, onConfirm, onAbort and onClear each make one argument-free controller call. The
     * pairing (confirm stops reading, abort finishes the transaction, clear powers off) is set
     * only here.
     */
    @Override
    public final void onCancel() {
        controller.cancelOperation();
    }

    @Override
    public final void onConfirm() {
        controller.stopReading();
    }

    @Override
    public final void onAbort() {
        controller.finishTransaction();
    }

    @Override
    public final void onClear() {
        controller.powerOff();
    }

    /**
     * Progress values are discarded; the controller receives no progress updates from this
     * listener.
     */
    @Override
    public final void onProgress(int p) { }

    @Override
    public final void onDisplayMessage(ReaderEventSink.DisplayMessage ps) {
        // Each listed reader message maps to the ReaderStates.DisplayMessage constant of the same
        // name. A reader value with no case falls to default and is dropped, so a new reader
        // message needs its own case here to reach showMessage. A null argument makes the switch
        // throw NullPointerException before any case runs.
        switch (ps) {
        case AMOUNT:
            controller.showMessage(ReaderStates.DisplayMessage.AMOUNT);
            break;
        case AMOUNT_OK_OR_NOT:
            controller.showMessage(ReaderStates.DisplayMessage.AMOUNT_OK_OR_NOT);
            break;
        case APPROVED:
            controller.showMessage(ReaderStates.DisplayMessage.APPROVED);
            break;
        case CALL_YOUR_BANK:
            controller.showMessage(ReaderStates.DisplayMessage.CALL_YOUR_BANK);
            break;
        case CANCEL_OR_ENTER:
            controller.showMessage(ReaderStates.DisplayMessage.CANCEL_OR_ENTER);
            break;
        case CARD_ERROR:
            controller.showMessage(ReaderStates.DisplayMessage.CARD_ERROR);
            break;
        case DECLINED:
            controller.showMessage(ReaderStates.DisplayMessage.DECLINED);
            break;
        case ENTER_AMOUNT:
            controller.showMessage(ReaderStates.DisplayMessage.ENTER_AMOUNT);
            break;
        case ENTER_PIN:
            controller.showMessage(ReaderStates.DisplayMessage.ENTER_PIN);
            break;
        case INCORRECT_PIN:
            controller.showMessage(ReaderStates.DisplayMessage.INCORRECT_PIN);
            break;
        case INSERT_CARD:
            controller.showMessage(ReaderStates.DisplayMessage.INSERT_CARD);
            break;
        case NOT_ACCEPTED:
            controller.showMessage(ReaderStates.DisplayMessage.NOT_ACCEPTED);
            break;
        case PIN_OK:
            controller.showMessage(ReaderStates.DisplayMessage.PIN_OK);
            break;
        case PLEASE_WAIT:
            controller.showMessage(ReaderStates.DisplayMessage.PLEASE_WAIT);
            break;
        case PROCESSING_ERROR:
            controller.showMessage(ReaderStates.DisplayMessage.PROCESSING_ERROR);
            break;
        case REMOVE_CARD:
            controller.showMessage(ReaderStates.DisplayMessage.REMOVE_CARD);
            break;
        case USE_CHIP_READER:
            controller.showMessage(ReaderStates.DisplayMessage.USE_CHIP_READER);
            break;
        case USE_MAG_STRIPE:
            controller.showMessage(ReaderStates.DisplayMessage.USE_MAG_STRIPE);
            break;
        case TRY_AGAIN:
            controller.showMessage(ReaderStates.DisplayMessage.TRY_AGAIN);
            break;
        case REFER_TO_YOUR_PAYMENT_DEVICE:
            controller.showMessage(ReaderStates.DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE);
            break;
        case TRANSACTION_TERMINATED:
            controller.showMessage(ReaderStates.DisplayMessage.TRANSACTION_TERMINATED);
            break;
        case TRY_ANOTHER_INTERFACE:
            controller.showMessage(ReaderStates.DisplayMessage.TRY_ANOTHER_INTERFACE);
            break;
        case ONLINE_REQUIRED:
            controller.showMessage(ReaderStates.DisplayMessage.ONLINE_REQUIRED);
            break;
        case PROCESSING:
            controller.showMessage(ReaderStates.DisplayMessage.PROCESSING);
            break;
        case WELCOME:
            controller.showMessage(ReaderStates.DisplayMessage.WELCOME);
            break;
        case PRESENT_ONLY_ONE_CARD:
            controller.showMessage(ReaderStates.DisplayMessage.PRESENT_ONLY_ONE_CARD);
            break;
        case CAPK_LOADING_FAILED:
            controller.showMessage(ReaderStates.DisplayMessage.CAPK_LOADING_FAILED);
            break;
        case LAST_PIN_TRY:
            controller.showMessage(ReaderStates.DisplayMessage.LAST_PIN_TRY);
            break;
        case INSERT_OR_TAP_CARD:
            controller.showMessage(ReaderStates.DisplayMessage.INSERT_OR_TAP_CARD);
            break;
        case SELECT_ACCOUNT:
            controller.showMessage(ReaderStates.DisplayMessage.SELECT_ACCOUNT);
            break;
        case APPROVED_PLEASE_SIGN:
            controller.showMessage(ReaderStates.DisplayMessage.APPROVED_PLEASE_SIGN);
            break;
        case TAP_CARD_AGAIN:
            controller.showMessage(ReaderStates.DisplayMessage.TAP_CARD_AGAIN);
            break;
        case AUTHORISING:
            controller.showMessage(ReaderStates.DisplayMessage.AUTHORISING);
            break;
        case INSERT_SWIPE_OR_TRY_ANOTHER_CARD:
            controller.showMessage(ReaderStates.DisplayMessage.INSERT_SWIPE_OR_TRY_ANOTHER_CARD);
            break;
        case INSERT_OR_SWIPE_CARD:
            controller.showMessage(ReaderStates.DisplayMessage.INSERT_OR_SWIPE_CARD);
            break;
        case MULTIPLE_CARDS_DETECTED:
            controller.showMessage(ReaderStates.DisplayMessage.MULTIPLE_CARDS_DETECTED);
            break;
        default:
            break;
        }

    }

    @Override
    public final void onEject() {
        controller.ejectCard();
    }

    @Override
    public final void onText(String text) {
        controller.showText(text);
    }

    @Override
    public final void onChannel(ReaderEventSink.ChannelType c) {
        // The ChannelType argument is ignored: every channel type leads to the same openChannel
        // call.
        controller.openChannel();
    }

    @Override
    public final void onStatusFlag(int s, boolean b) { }

    @Override
    public final void onStringList(List<String> x) {
        // The cast requires the runtime list to be an ArrayList; any other List implementation
        // makes this line throw ClassCastException, while null passes through unchanged.
        controller.showCardList((ArrayList<String>)x);
    }

    @Override
    public final void onReady() {
        controller.startTransaction();
    }

    @Override
    public final void onComplete() {
        controller.completeTransaction();
    }

    @Override
    public final void onMessage(String text) {
        controller.showFailure(text);
    }

    @Override
    public final void onTable(Hashtable<String, String> x) { }

    @Override
    public final void onBoolean(boolean b) { }

    @Override
    public final void onResponse(boolean success, Hashtable<String, String> result) {
        String apdu;
        int as;
        // A null table forwards an empty APDU with length 0.
        if (result == null) {
            controller.processApdu(success,"", 0);
        } else {
            // A missing apdu key becomes the empty string, so processApdu never receives a null
            // APDU from this method.
            apdu = result.get("apdu");
            if (apdu == null) {
                apdu = "";
            }
            as = apdu.length();

            // The length starts as the APDU's character count and is replaced by apduLength when
            // that parses as an int; a missing key makes parseInt throw on null, and the character
            // count stays. For apdu "9000" with no apduLength the length is 4; with apduLength "2"
            // it is 2.
            try {
                as = Integer.parseInt(result.get("apduLength"));
            } catch (Exception ex) {
                // keep the string length when no valid length is given
            }
            controller.processApdu(success, apdu, as);
        }
    }

    @Override
    public final void onData(String text) {
        controller.setMessage(text);
    }

    @Override
    public final void onFlag(boolean b) {
        controller.setEnabled(b);
    }

    @Override
    public final void onCardInfo(CardInfo x) {
        // Each CardInfo from the audio package is converted to the controller-side record by
        // TransactionMapper.toSdkConfig before forwarding.
        controller.setCardInfo(TransactionMapper.toSdkConfig(x));
    }

    @Override
    public final void onCardInfoList(List<CardInfo> x) {
        // Builds a new list of converted records in the reader's order. An empty input yields an
        // empty list, and a null input throws NullPointerException at size(). The list is a raw
        // type, so setCardInfoList receives it without element type checks.
        List list = new ArrayList<>();
        for (int i = 0; i < x.size(); ++i) {
            list.add(TransactionMapper.toSdkConfig(x.get(i)));
        }
        controller.setCardInfoList(list);
    }

    @Override
    public final void onKsn(String ksn) {
        controller.setKsn(ksn);
    }

    @Override
    public final void onCardDetected(ReaderEventSink.CardDetectResult c, Hashtable<String, String> b) {
        ReaderStates.SwipeStatus ss;
        // Reader detect results map to same-named SwipeStatus values. Any unlisted result returns
        // with no showCardDetected call, and a null result throws NullPointerException at the
        // switch. The table b is handed on as the same object.
        switch (c) {
        case NO_CARD:
            ss = ReaderStates.SwipeStatus.NO_CARD;
            break;
        case ICC:
            ss = ReaderStates.SwipeStatus.ICC;
            break;
        case NOT_ICC:
            ss = ReaderStates.SwipeStatus.NOT_ICC;
            break;
        case BAD_SWIPE:
            ss = ReaderStates.SwipeStatus.BAD_SWIPE;
            break;
        case MCR:
            ss = ReaderStates.SwipeStatus.MCR;
            break;
        case MAG_HEAD_FAIL:
            ss = ReaderStates.SwipeStatus.MAG_HEAD_FAIL;
            break;
        case TAP_CARD_DETECTED:
            ss = ReaderStates.SwipeStatus.TAP_CARD_DETECTED;
            break;
        case USE_ICC_CARD:
            ss = ReaderStates.SwipeStatus.USE_ICC_CARD;
            break;
        default:
            return;
        }
        controller.showCardDetected(ss,b);
    }

    @Override
    public final void onInfo(Hashtable<String, String> info) {
        controller.processInfo(info);
    }

    /**
     * Ignored; in this class the controller's setEnabled is reached only through onFlag.
     */
    @Override
    public final void onEnabled(boolean b) { }

    /**
     * The callbacks from here through onBatchStrings each pass their arguments unchanged to one
     * controller setter.
     */
    @Override
    public final void onStatusText(boolean success, String text) {
        controller.setStatus(success,text);
    }

    @Override
    public final void onResultText(boolean success, String text) {
        controller.setResult(success,text);
    }

    @Override
    public final void onDeviceInfo(String text) {
        controller.setDeviceInfo(text);
    }

    @Override
    public final void onStrings(String[] data) {
        controller.setStrings(data);
    }

    @Override
    public final void onSerial(String s) {
        controller.setSerial(s);
    }

    @Override
    public final void onDetails(Hashtable<String, String> x) {
        controller.setDetails(x);
    }

    @Override
    public final void onBatchStrings(String[] data) {
        controller.setBatchStrings(data);
    }

    /**
     * Ignored, unlike onCardDetected: a detect result paired with text produces no controller
     * call.
     */
    @Override
    public final void onDetectText(ReaderEventSink.CardDetectResult c, String t) { }

    @Override
    public final void onIdleChanged() { }

    @Override
    public final void onToggle(boolean b) { }

    /**
     * The EMV, TLV, plain and raw result callbacks through onRaw forward their success flags and
     * tables as received, without converting keys or values.
     */
    @Override
    public final void onEmvResult(boolean success, Hashtable<String, String> result) {
        controller.handleEmvResult(success,result);
    }

    @Override
    public final void onEmvData(Hashtable<String, String> data) {
        controller.setEmvData(data);
    }

    @Override
    public final void onTlv(boolean success, Hashtable<String, String> result) {
        controller.setTlv(success,result);
    }

    @Override
    public final void onPlainResult(boolean success, Hashtable<String, String> result) {
        controller.setPlainResult(success,result);
    }

    @Override
    public final void onRaw(Hashtable<String, String> x) {
        controller.setRaw(x);
    }

    @Override
    public final void onMessageStatus(ReaderEventSink.MessageStatus status, String text) { }

    @Override
    public final void onDataStatus(ReaderEventSink.DataStatus status, Hashtable<String, String> data) { }

    @Override
    public final void onActive(boolean b) {
        controller.setActive(b);
    }

    @Override
    public final void onAtr(boolean success, Hashtable<String, String> info) {
        // A null table forwards a null KSN and ATR with length 0.
        if (info == null) {
            controller.setAtr(success, null, null, 0);
            return;
        }
        // atr and ksn are null when their keys are absent from the table.
        String atr = info.get("atr");
        // The ATR length defaults to 0 when atrLength is missing or not a number, unlike
        // onResponse, which falls back to the string's length. For atr "3B02" with no atrLength,
        // the controller gets 0, not 4.
        int alen = 0;
        try {
            alen = Integer.parseInt(info.get("atrLength"));
        } catch (Exception e) {
        }
        String ksn = info.get("ksn");
        // Arguments go in the order success, KSN, ATR, length, the same order as
        // ReaderStates.Listener.onReturnPowerOnIccResult.
        controller.setAtr(success, ksn, atr, alen);
    }

    @Override
    public final void onPrint(ReaderEventSink.PrintOutcome p) { }

    @Override
    public final void onResultStatus(ReaderEventSink.ResultStatus c, String t) {
        // The result status is converted by TransactionMapper.toLibResultStatus and sent with its
        // text; onResultStatusOnly uses the same conversion through the single-argument
        // setResultStatus.
        controller.setResultStatus(TransactionMapper.toLibResultStatus(c),t);
    }

    @Override
    public final void onNotice(String text) {
        controller.setNotice(text);
    }

    @Override
    public final void onTransaction(ReaderEventSink.TransactionOutcome c) {
        ReaderStates.TransactionResult tr;
        // Most outcomes map to the same-named TransactionResult, but NOT_ACCEPTED is reported as
        // DECLINED and SELECT_APP_FAIL as TERMINATED. Unlisted outcomes return with no controller
        // call.
        switch (c) {
        case APPROVED:
            tr = ReaderStates.TransactionResult.APPROVED;
            break;
        case NOT_ICC:
            tr = ReaderStates.TransactionResult.NOT_ICC;
            break;
        case TERMINATED:
            tr = ReaderStates.TransactionResult.TERMINATED;
            break;
        case DECLINED:
            tr = ReaderStates.TransactionResult.DECLINED;
            break;
        case CANCEL:
            tr = ReaderStates.TransactionResult.CANCEL;
            break;
        case CAPK_FAIL:
            tr = ReaderStates.TransactionResult.CAPK_FAIL;
            break;
        case CARD_BLOCKED:
            tr = ReaderStates.TransactionResult.CARD_BLOCKED;
            break;
        case DEVICE_ERROR:
            tr = ReaderStates.TransactionResult.DEVICE_ERROR;
            break;
        case CARD_NOT_SUPPORTED:
            tr = ReaderStates.TransactionResult.CARD_NOT_SUPPORTED;
            break;
        case MISSING_MANDATORY_DATA:
            tr = ReaderStates.TransactionResult.MISSING_MANDATORY_DATA;
            break;
        case NO_EMV_APPS:
            tr = ReaderStates.TransactionResult.NO_EMV_APPS;
            break;
        case INVALID_ICC_DATA:
            tr = ReaderStates.TransactionResult.INVALID_ICC_DATA;
            break;
        case CONDITION_NOT_SATISFIED:
            tr = ReaderStates.TransactionResult.CONDITION_NOT_SATISFIED;
            break;
        case APPLICATION_BLOCKED:
            tr = ReaderStates.TransactionResult.APPLICATION_BLOCKED;
            break;
        case ICC_CARD_REMOVED:
            tr = ReaderStates.TransactionResult.ICC_CARD_REMOVED;
            break;
        case NOT_ACCEPTED:
            tr = ReaderStates.TransactionResult.DECLINED;
            break;
        case SELECT_APP_FAIL:
            tr = ReaderStates.TransactionResult.TERMINATED;
            break;
        default:
            return;
        }
        // A fresh empty Hashtable accompanies every result, so no transaction data reaches
        // setTransactionResult from this path.
        controller.setTransactionResult(tr, new Hashtable<String, String>());
    }

    @Override
    public final void onFlagChanged(boolean b) {
        controller.setFlag(b);
    }

    @Override
    public final void onResultStatusOnly(ReaderEventSink.ResultStatus c) {
        controller.setResultStatus(TransactionMapper.toLibResultStatus(c));
    }

    @Override
    public final void onIntTable(Hashtable<Integer, String> t) {
        controller.setIntTable(t);
    }


    @Override
    public final void onHint(String text) {
        controller.setHint(text);
    }

    @Override
    public final void onAlert() { }

    @Override
    public final void onAlertCleared() { }

    @Override
    public final void onBatteryLevel(ReaderEventSink.BatteryLevel b) {
        // Only LOW and CRITICALLY_LOW are forwarded; any other reader battery level is dropped
        // without a controller call.
        switch (b) {
        case LOW:
            controller.setBatteryLevel(ReaderStates.BatteryLevel.LOW);
            break;
        case CRITICALLY_LOW:
            controller.setBatteryLevel(ReaderStates.BatteryLevel.CRITICALLY_LOW);
            break;
        default:
            break;
        }

    }

    @Override
    public final void onPending() {
        controller.stopPending();
    }

    /**
     * Unlike onFinished, onDone and onEnded only set the flag and make no controller call, so
     * polling is not stopped.
     */
    @Override
    public final void onDone() {
        finished = true;
    }

    @Override
    public final void onEnded() {
        finished = true;
     }

    @Override
    public final void onError(ReaderEventSink.ErrorCode e, String message) {
        // Most reader error codes map to the same-named ReaderStates.ErrorCode and go to
        // reportError with the message. Codes whose case only breaks, and any unlisted code,
        // produce no report at all.
        switch (e) {
            case CMD_NOT_AVAILABLE:
                controller.reportError(ReaderStates.ErrorCode.CMD_NOT_AVAILABLE,message);
                break;
            case CMD_NOT_SUPPORT:
                // CMD_NOT_SUPPORT is folded into CMD_NOT_AVAILABLE, so the controller cannot tell
                // the two apart.
                controller.reportError(ReaderStates.ErrorCode.CMD_NOT_AVAILABLE,message);
                break;
            case COMM_ERROR:
                controller.reportError(ReaderStates.ErrorCode.COMM_ERROR,message);
                break;
            case COMM_LINK_UNINITIALIZED:
                controller.reportError(ReaderStates.ErrorCode.COMM_LINK_UNINITIALIZED,message);
                break;
            case CRC_ERROR:
                controller.reportError(ReaderStates.ErrorCode.CRC_ERROR,message);
                break;
            case DEVICE_BUSY:
                controller.reportError(ReaderStates.ErrorCode.DEVICE_BUSY,message);
                break;
            // FIRMWARE_NOT_SUPPORTED is dropped here, as are ILLEGAL_STATE, the BTV2, BTV4 and
            // serial start failures, BTV4_NOT_SUPPORTED, CHANNEL_BUFFER_FULL and
            // BLUETOOTH_PERMISSION_DENIED.
            case FIRMWARE_NOT_SUPPORTED:
                break;
            case INPUT_INVALID:
                controller.reportError(ReaderStates.ErrorCode.INPUT_INVALID,message);
                break;
            case CASHBACK_NOT_SUPPORTED:
                controller.reportError(ReaderStates.ErrorCode.CASHBACK_NOT_SUPPORTED,message);
                break;
            case TIMEOUT:
                controller.reportError(ReaderStates.ErrorCode.TIMEOUT,message);
                break;
            case UNKNOWN:
                controller.reportError(ReaderStates.ErrorCode.UNKNOWN,message);
                break;
            case VOLUME_WARNING_NOT_ACCEPTED:
                controller.reportError(ReaderStates.ErrorCode.VOLUME_WARNING_NOT_ACCEPTED,message);
                break;
            case WAITING_FOR_DEVICE:
                // WAITING_FOR_DEVICE is reported as DEVICE_BUSY.
                controller.reportError(ReaderStates.ErrorCode.DEVICE_BUSY,message);
                break;
            case INVALID_FUNCTION_IN_CURRENT_MODE:
                controller.reportError(ReaderStates.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE,message);
                break;
            case ILLEGAL_STATE:
                break;
            case FAIL_TO_START_BTV2:
                break;
            case FAIL_TO_START_BTV4:
                break;
            case FAIL_TO_START_AUDIO:
                // An audio start failure clears audioActive and resets states before reporting.
                // Unlike the USB cases, it keeps pendingCommand and does not call closeChannel.
                DeviceController.audioActive = false;
                controller.resetStates();
                controller.reportError(ReaderStates.ErrorCode.FAIL_TO_START_AUDIO,message);
                break;
            case BTV4_NOT_SUPPORTED:
                break;
            case FAIL_TO_START_SERIAL:
                break;
            case USB_DEVICE_NOT_FOUND:
                // USB failures repeat onReset's teardown (flags, resetStates, closeChannel) and
                // end with reportError instead of notifyIdle, so the state is already cleared when
                // the error reaches the controller.
                DeviceController.audioActive = false;
                DeviceController.pendingCommand = null;
                controller.resetStates();
                controller.closeChannel();
                controller.reportError(ReaderStates.ErrorCode.USB_DEVICE_NOT_FOUND,message);
                break;
            case USB_DEVICE_PERMISSION_DENIED:
                DeviceController.audioActive = false;
                DeviceController.pendingCommand = null;
                controller.resetStates();
                controller.closeChannel();
                controller.reportError(ReaderStates.ErrorCode.USB_DEVICE_PERMISSION_DENIED,message);
                break;
            case USB_NOT_SUPPORTED:
                DeviceController.audioActive = false;
                DeviceController.pendingCommand = null;
                controller.resetStates();
                controller.closeChannel();
                controller.reportError(ReaderStates.ErrorCode.USB_NOT_SUPPORTED,message);
                break;
            case CHANNEL_BUFFER_FULL:
                break;
            case BLUETOOTH_PERMISSION_DENIED:
                break;
            default:
                break;
        }
    }

    /**
     * The standby, wake, sleep, shutdown, mode, table, refresh and option callbacks through
     * onOptionChanged are ignored.
     */
    @Override
    public final void onStandby() { }

    @Override
    public final void onWakeUp() { }

    @Override
    public final void onSleep() { }

    @Override
    public final void onShutdown() { }

    @Override
    public final void onModeChanged(boolean bool) { }

    @Override
    public final void onTableResult(boolean bool, Hashtable<String,String> text) { }

    @Override
    public final void onRefresh() { }

    @Override
    public final void onOptionChanged(boolean bool) { }

    /**
     * Busy changes are forwarded; the three sync callbacks after this one are ignored.
     */
    @Override
    public final void onBusyChanged(boolean b) {
        controller.setBusy(b);
    }

    @Override
    public final void onSyncRequested() { }

    @Override
    public final void onSyncStarted() { }

    @Override
    public final void onSyncFinished() { }

    /**
     * The object-result and status-table callbacks through onStatusTableUpdated are ignored. In
     * this last group, only onBlockResult and onObjects reach the controller.
     */
    @SuppressWarnings("unchecked")
    @Override
    public final void onObjectResult(boolean bool, Hashtable<String,Object> o) { }

    @SuppressWarnings("unchecked")
    @Override
    public final void onObjectResultUpdated(boolean bool, Hashtable<String, Object> o) { }

    @Override
    public final void onStatusTable(boolean bool, Hashtable<String,ReaderEventSink.ResultStatus> rs) { }

    @Override
    public final void onStatusTableUpdated(boolean bool, Hashtable<String,ReaderEventSink.ResultStatus> rs) { }

    @Override
    public final void onBlockResult(boolean bool, Hashtable<String,String> e) {
        controller.setBlockResult(bool,e);
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onObjects(Hashtable<String,Object> e) {
        controller.setObjects(e);
    }

    /**
     * Extra status and dismissal produce no controller call.
     */
    @Override
    public final void onExtraStatus(ReaderEventSink.ExtraStatus es, String hint) { }

    @Override
    public final void onDismissed() { }


}
