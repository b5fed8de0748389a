/*
 * Stand-in for the audio reader SDK's event sink, the controller side that passes reader events on to
 * the application. Only the members called in this tree: the notifyX methods do nothing here. Its
 * nested enums and Listener are declared here because callers import them by this class's name; the
 * Listener carries both method vocabularies its two implementers override (audio2.DeviceControllerListener and
 * wisepad.WisePadControllerListener), as methods that do nothing by default.
 */
package com.bbpos.audio;

import com.bbpos.audio2.DeviceController;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ReaderEventSink {

	public static DeviceController device;

	public enum BatteryStatus { LOW, CRITICALLY_LOW }
	public enum BatteryLevel { LOW, CRITICALLY_LOW }
	public enum ErrorType { UNKNOWN, CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_BUSY, INPUT_INVALID, CRC_ERROR, COMM_ERROR, VOLUME_WARNING_NOT_ACCEPTED, FAIL_TO_START_AUDIO }
	public enum ErrorCode { CMD_NOT_AVAILABLE, CMD_NOT_SUPPORT, COMM_ERROR, COMM_LINK_UNINITIALIZED, CRC_ERROR, DEVICE_BUSY, FIRMWARE_NOT_SUPPORTED, INPUT_INVALID, CASHBACK_NOT_SUPPORTED, TIMEOUT, UNKNOWN, VOLUME_WARNING_NOT_ACCEPTED, WAITING_FOR_DEVICE, INVALID_FUNCTION_IN_CURRENT_MODE, ILLEGAL_STATE, FAIL_TO_START_BTV2, FAIL_TO_START_BTV4, FAIL_TO_START_AUDIO, BTV4_NOT_SUPPORTED, FAIL_TO_START_SERIAL, USB_DEVICE_NOT_FOUND, USB_DEVICE_PERMISSION_DENIED, USB_NOT_SUPPORTED, CHANNEL_BUFFER_FULL, BLUETOOTH_PERMISSION_DENIED }
	public enum DisplayText { AMOUNT, AMOUNT_OK_OR_NOT, APPROVED, CALL_YOUR_BANK, CANCEL_OR_ENTER, CARD_ERROR, DECLINED, ENTER_AMOUNT, ENTER_PIN, INCORRECT_PIN, INSERT_CARD, NOT_ACCEPTED, PIN_OK, PLEASE_WAIT, PROCESSING_ERROR, REMOVE_CARD, USE_CHIP_READER, USE_MAG_STRIPE, TRY_AGAIN, REFER_TO_YOUR_PAYMENT_DEVICE, TRANSACTION_TERMINATED, TRY_ANOTHER_INTERFACE, ONLINE_REQUIRED, PROCESSING, WELCOME, PRESENT_ONLY_ONE_CARD, CAPK_LOADING_FAILED, LAST_PIN_TRY, INSERT_OR_TAP_CARD, SELECT_ACCOUNT, APPROVED_PLEASE_SIGN, TAP_CARD_AGAIN, AUTHORISING, INSERT_SWIPE_OR_TRY_ANOTHER_CARD, INSERT_OR_SWIPE_CARD, MULTIPLE_CARDS_DETECTED }
	public enum DisplayMessage { AMOUNT, AMOUNT_OK_OR_NOT, APPROVED, CALL_YOUR_BANK, CANCEL_OR_ENTER, CARD_ERROR, DECLINED, ENTER_AMOUNT, ENTER_PIN, INCORRECT_PIN, INSERT_CARD, NOT_ACCEPTED, PIN_OK, PLEASE_WAIT, PROCESSING_ERROR, REMOVE_CARD, USE_CHIP_READER, USE_MAG_STRIPE, TRY_AGAIN, REFER_TO_YOUR_PAYMENT_DEVICE, TRANSACTION_TERMINATED, TRY_ANOTHER_INTERFACE, ONLINE_REQUIRED, PROCESSING, WELCOME, PRESENT_ONLY_ONE_CARD, CAPK_LOADING_FAILED, LAST_PIN_TRY, INSERT_OR_TAP_CARD, SELECT_ACCOUNT, APPROVED_PLEASE_SIGN, TAP_CARD_AGAIN, AUTHORISING, INSERT_SWIPE_OR_TRY_ANOTHER_CARD, INSERT_OR_SWIPE_CARD, MULTIPLE_CARDS_DETECTED }
	public enum ChannelType { KEYPAD, PHONE }
	public enum CardDetectResult { NO_CARD, ICC, NOT_ICC, BAD_SWIPE, MCR, MAG_HEAD_FAIL, USE_ICC_CARD, TAP_CARD_DETECTED, KEY_ERROR }
	public enum TransactionOutcome { APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, CARD_BLOCKED, CARD_NOT_SUPPORTED, MISSING_MANDATORY_DATA, NO_EMV_APPS, INVALID_ICC_DATA, CONDITION_NOT_SATISFIED, APPLICATION_BLOCKED, ICC_CARD_REMOVED, DEVICE_ERROR, NOT_ACCEPTED, SELECT_APP_FAIL }
	public enum EntryMode { SWIPE, INSERT, TAP, SWIPE_OR_INSERT, SWIPE_OR_TAP, INSERT_OR_TAP, SWIPE_OR_INSERT_OR_TAP }
	public enum ResultStatus { SUCCESS, TAG_NOT_FOUND, INVALID_LENGTH, INVALID_TLV_FORMAT, BOOTLOADER_NOT_SUPPORTED, TAG_NOT_ALLOWED_TO_ACCESS, USER_DEFINED_DATA_NOT_ENALBLED, TAG_NOT_WRITTEN_CORRECTLY }
	public enum PrintOutcome { SUCCESS, NO_PAPER, WRONG_CMD, OVERHEAT, PRINTER_ERROR }
	public enum MessageStatus { }
	public enum DataStatus { }
	public enum ExtraStatus { }
	public enum PhoneEntryOutcome { ENTERED, TIMEOUT, CANCEL, WRONG_LENGTH, BYPASS }
	public enum PinEntryOutcome { ENTERED, BYPASS, CANCEL, TIMEOUT, KEY_ERROR, WRONG_PIN_LENGTH, INCORRECT_PIN }
	public enum DataType { }

	public interface Listener {
		default void onConnected() {}
		default void onDisconnected() {}
		default void onPowerOn() {}
		default void onStart() {}
		default void onStop() {}
		default void onPause() {}
		default void onResume() {}
		default void onFinished() {}
		default void onReset() {}
		default void onEntryMode(EntryMode em) {}
		default void onIdle() {}
		default void onCancel() {}
		default void onConfirm() {}
		default void onAbort() {}
		default void onClear() {}
		default void onProgress(int p) {}
		default void onDisplayMessage(DisplayMessage ps) {}
		default void onEject() {}
		default void onText(String text) {}
		default void onChannel(ChannelType c) {}
		default void onStatusFlag(int s, boolean b) {}
		default void onStringList(List<String> x) {}
		default void onReady() {}
		default void onComplete() {}
		default void onMessage(String text) {}
		default void onTable(Hashtable<String, String> x) {}
		default void onBoolean(boolean b) {}
		default void onResponse(boolean success, Hashtable<String, String> result) {}
		default void onData(String text) {}
		default void onFlag(boolean b) {}
		default void onCardInfo(CardInfo x) {}
		default void onCardInfoList(List<CardInfo> x) {}
		default void onKsn(String ksn) {}
		default void onCardDetected(CardDetectResult c, Hashtable<String, String> b) {}
		default void onInfo(Hashtable<String, String> info) {}
		default void onEnabled(boolean b) {}
		default void onStatusText(boolean success, String text) {}
		default void onResultText(boolean success, String text) {}
		default void onDeviceInfo(String text) {}
		default void onStrings(String[] data) {}
		default void onSerial(String s) {}
		default void onDetails(Hashtable<String, String> x) {}
		default void onBatchStrings(String[] data) {}
		default void onDetectText(CardDetectResult c, String t) {}
		default void onIdleChanged() {}
		default void onToggle(boolean b) {}
		default void onEmvResult(boolean success, Hashtable<String, String> result) {}
		default void onEmvData(Hashtable<String, String> data) {}
		default void onTlv(boolean success, Hashtable<String, String> result) {}
		default void onPlainResult(boolean success, Hashtable<String, String> result) {}
		default void onRaw(Hashtable<String, String> x) {}
		default void onMessageStatus(MessageStatus status, String text) {}
		default void onDataStatus(DataStatus status, Hashtable<String, String> data) {}
		default void onActive(boolean b) {}
		default void onAtr(boolean success, Hashtable<String, String> info) {}
		default void onPrint(PrintOutcome p) {}
		default void onResultStatus(ResultStatus c, String t) {}
		default void onNotice(String text) {}
		default void onTransaction(TransactionOutcome c) {}
		default void onFlagChanged(boolean b) {}
		default void onResultStatusOnly(ResultStatus c) {}
		default void onIntTable(Hashtable<Integer, String> t) {}
		default void onHint(String text) {}
		default void onAlert() {}
		default void onAlertCleared() {}
		default void onBatteryLevel(BatteryLevel b) {}
		default void onPending() {}
		default void onDone() {}
		default void onEnded() {}
		default void onError(ErrorCode e, String message) {}
		default void onStandby() {}
		default void onWakeUp() {}
		default void onSleep() {}
		default void onShutdown() {}
		default void onModeChanged(boolean bool) {}
		default void onTableResult(boolean bool, Hashtable<String,String> text) {}
		default void onRefresh() {}
		default void onOptionChanged(boolean bool) {}
		default void onBusyChanged(boolean b) {}
		default void onSyncRequested() {}
		default void onSyncStarted() {}
		default void onSyncFinished() {}
		default void onObjectResult(boolean bool, Hashtable<String,Object> o) {}
		default void onObjectResultUpdated(boolean bool, Hashtable<String, Object> o) {}
		default void onStatusTable(boolean bool, Hashtable<String,ResultStatus> rs) {}
		default void onStatusTableUpdated(boolean bool, Hashtable<String,ResultStatus> rs) {}
		default void onBlockResult(boolean bool, Hashtable<String,String> e) {}
		default void onObjects(Hashtable<String,Object> e) {}
		default void onExtraStatus(ExtraStatus es, String hint) {}
		default void onDismissed() {}
		default void onReaderReady() {}
		default void onBluetoothConnected() {}
		default void onBluetoothScanStopped() {}
		default void onBluetoothDisconnected() {}
		default void onReaderBusy() {}
		default void onAudioDevicePlugged() {}
		default void onAudioDeviceUnplugged() {}
		default void onUsbConnected() {}
		default void onUsbDisconnected() {}
		default void onWaitingForCard(EntryMode entryMode) {}
		default void onRequestSetAmount() {}
		default void onRequestTerminalTime() {}
		default void onRequestServerCheck() {}
		default void onRequestReferral() {}
		default void onRequestClearDisplay() {}
		default void onIndexSelected(int i2) {}
		default void onRequestFinalConfirm() {}
		default void onOnlineProcessRequest(String s) {}
		default void onPinEntryRequest(ChannelType channelType) {}
		default void onPrintDataRequest(int i2, boolean z) {}
		default void onSelectApplication(List<String> list) {}
		default void onPrintDataCancelled() {}
		default void onPrintDataEnd() {}
		default void onReferProcessRequest(String s) {}
		default void onDeviceInfo(Hashtable<String, String> hashtable) {}
		default void onCancelCheckCardResult(boolean z) {}
		default void onApduResult(boolean z, Hashtable<String, String> hashtable) {}
		default void onBatchData(String s) {}
		default void onAmountConfirmResult(boolean z) {}
		default void onReversalData(String s) {}
		default void onCheckCardResult(CardDetectResult cardDetectResult, Hashtable<String, String> hashtable) {}
		default void onAmountResult(Hashtable<String, String> hashtable) {}
		default void onPowerOffIccResult(boolean z) {}
		default void onEmvCardDataResult(boolean z, String s) {}
		default void onEmvCardNumberResult(boolean z, String s) {}
		default void onAdviceProcessRequest(String s) {}
		default void onEmvLoadLog(String[] strArr) {}
		default void onEmvReport(String s) {}
		default void onKeypadResponse(Hashtable<String, String> hashtable) {}
		default void onEmvReportList(String[] strArr) {}
		default void onBatteryCharging() {}
		default void onSetAmountResult(boolean z) {}
		default void onEncryptDataResult(boolean z, Hashtable<String, String> hashtable) {}
		default void onEncryptPinResult(Hashtable<String, String> hashtable) {}
		default void onEmvDataList(boolean z, Hashtable<String, String> hashtable) {}
		default void onNfcApduResult(Hashtable<String, String> hashtable) {}
		default void onCheckCardResultText(CardDetectResult cardDetectResult, String str) {}
		default void onPhoneEntryResult(PhoneEntryOutcome phoneEntryOutcome, String str) {}
		default void onPinEntryResult(PinEntryOutcome pinEntryOutcome, Hashtable<String, String> hashtable) {}
		default void onDevicePresence(boolean z) {}
		default void onPowerOnIccResult(boolean z, Hashtable<String, String> hashtable) {}
		default void onPrintResult(PrintOutcome printOutcome) {}
		default void onReadSettingResult(ResultStatus resultStatus, String s) {}
		default void onTransactionLog(String s) {}
		default void onTransactionResult(TransactionOutcome transactionResult) {}
		default void onDisableInputAmountResult(boolean z) {}
		default void onUpdateSettingResult(ResultStatus resultStatus) {}
		default void onBatchApduResult(Hashtable<Integer, String> hashtable) {}
		default void onCapkLocation(String s) {}
		default void onDeviceReset() {}
		default void onPowerButtonPressed() {}
		default void onBatteryLow(BatteryLevel batteryLevel) {}
		default void onStandbyEntered() {}
		default void onScanTimeout() {}
		default void onScanStopped() {}
		default void onNfcCardRemoved() {}
		default void onBleScanStopped() {}
		default void onBleScanTimeout() {}
		default void onKeepAlive() {}
		default void onNfcDataExchangeResult(boolean z, Hashtable<String, String> hashtable) {}
		default void onEnableInputAmountResult(boolean z) {}
		default void onInjectSessionKeyResult(boolean arg0, Hashtable<String, String> arg1) {}
		default void onPowerDown() {}
		default void onUartStateChanged(boolean isXzUart) {}
		default void onUartStateQueried(boolean isXzUart) {}
		default void onBleConnected() {}
		default void onNfcCardDetected() {}
		default void onBleDisconnected() {}
		default void onTmsUpdateResult(boolean arg0, Hashtable<String, Object> arg1) {}
		default void onTmsReadResult(boolean arg0, Hashtable<String, Object> arg1) {}
		default void onRemoveCaFilesResult(boolean arg0, Hashtable<String, ResultStatus> arg1) {}
		default void onRemoveCaFileByIndexResult(boolean arg0, Hashtable<String, ResultStatus> arg1) {}
		default void onIccDataRead(Hashtable<String, Object> arg0) {}
		default void onPinBypassResult(boolean arg0, Hashtable<String, String> arg1) {}
		default void onDataUpdate(DataType dataType, String data) {}
		default void onSerialDisconnected() {}
	}

	void notifyBatteryLow(BatteryStatus batteryStatus) {}
	void notifyError(ErrorType errorType, String message) {}
	void notifyDisplayText(DisplayText displayText) {}
	void notifyOnlineProcess(String tlv) {}
	void notifySelectApplication(ArrayList<String> applications, boolean b) {}
	void notifyApduResult(boolean b, Hashtable<String, String> data) {}
	void notifyCheckCardResult(CardDetectResult result, Hashtable<String, String> data) {}
	void notifyDeviceInfo(Hashtable<String, String> data) {}
	void notifySessionResult(boolean b, String sessionId) {}
	void notifyDeviceUnplugged() {}
	void notifyEmvCardData(Hashtable<String, String> data) {}
	void notifyEncryptResult(boolean b, String sessionId) {}
	void notifyEncryptedPin(Hashtable<String, String> data) {}
	void notifyDevicePlugged() {}
	void notifyKeyInfo(Hashtable<String, String> data) {}
	void notifyWaitingForCard() {}
	void notifyConfigResult(boolean b) {}
	void notifyCheckChannel(ChannelType channelType) {}
	void notifyTransactionLog(String log) {}
	void notifyPinEntry() {}
	void notifyAmountRequest() {}
	void notifyBatchData(String tlv) {}
	void notifyReversalData(String tlv) {}
	void notifyPowerOnIccResult(boolean b, Hashtable<String, String> data) {}
	void notifyPinBlock(String pinBlock) {}
	void notifyTrackData(String trackData) {}
	void notifyIndexedData(Hashtable<Integer, String> data) {}
	void notifyTransactionResult(TransactionOutcome outcome) {}
	void notifyPowerOffIccResult(boolean b) {}
	void notifyPowerOnResult(boolean b) {}
	void notifyTlvResult(boolean b, Hashtable<String, String> data) {}
	void notifyEntryMode(EntryMode entryMode) {}
	void notifyTlvStatusWithData(EmvController.ResultStatus status, String data) {}
	void notifyTlvStatus(EmvController.ResultStatus status) {}
	void notifyCardData(CardInfo cardInfo) {}
	void notifySerialNumber(String serialNumber) {}
	void notifyFirmwareVersion(String firmwareVersion) {}
	void notifyCardDataList(List<CardInfo> cardInfos) {}
}
