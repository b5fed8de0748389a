/*
 * Stand-in for the audio reader SDK's central controller of this generation (audio3): it drives
 * the reader and passes its events on to the application. Only the members called in this tree,
 * with no behaviour. Its nested enums and ReaderListener are declared here because callers import
 * them by this class's name; the listener's one-letter method names are the ones its implementer
 * (command.ReaderEventForwarder) overrides.
 */
package com.bbpos.audio3;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.bbpos.emvswipe.CAPK;
import com.bbpos.emvswipe.EmvSwipeController;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ReaderCallback {
	public enum BatteryLevel { LOW, CRITICALLY_LOW }
	public enum CardDetectionResult { NO_CARD, ICC, NOT_ICC, BAD_SWIPE, MCR, MAG_HEAD_FAIL, USE_ICC_CARD, TAP_CARD_DETECTED, KEY_ERROR }
	public enum CardEntryMode { SWIPE, INSERT, TAP, SWIPE_OR_INSERT, SWIPE_OR_TAP, INSERT_OR_TAP, SWIPE_OR_INSERT_OR_TAP }
	public enum DataValue { SUCCESS, TAG_NOT_FOUND, INVALID_LENGTH, INVALID_TLV_FORMAT, BOOTLOADER_NOT_SUPPORTED, TAG_NOT_ALLOWED_TO_ACCESS, USER_DEFINED_DATA_NOT_ENALBLED, TAG_NOT_WRITTEN_CORRECTLY }
	public enum DisplayMessage { AMOUNT, AMOUNT_OK_OR_NOT, APPROVED, CALL_YOUR_BANK, CANCEL_OR_ENTER, CARD_ERROR, DECLINED, ENTER_AMOUNT, ENTER_PIN, INCORRECT_PIN, INSERT_CARD, NOT_ACCEPTED, PIN_OK, PLEASE_WAIT, PROCESSING_ERROR, REMOVE_CARD, USE_CHIP_READER, USE_MAG_STRIPE, TRY_AGAIN, REFER_TO_YOUR_PAYMENT_DEVICE, TRANSACTION_TERMINATED, TRY_ANOTHER_INTERFACE, ONLINE_REQUIRED, PROCESSING, WELCOME, PRESENT_ONLY_ONE_CARD, CAPK_LOADING_FAILED, LAST_PIN_TRY, INSERT_OR_TAP_CARD, SELECT_ACCOUNT, APPROVED_PLEASE_SIGN, TAP_CARD_AGAIN, AUTHORISING, INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD, INSERT_OR_SWIPE_CARD, MULTIPLE_CARDS_DETECTED }
	public enum ErrorCode { CMD_NOT_AVAILABLE, CMD_NOT_SUPPORT, COMM_ERROR, COMM_LINK_UNINITIALIZED, CRC_ERROR, DEVICE_BUSY, FIRMWARE_NOT_SUPPORTED, INPUT_INVALID, CASHBACK_NOT_SUPPORTED, TIMEOUT, UNKNOWN, VOLUME_WARNING_NOT_ACCEPTED, WAITING_FOR_DEVICE, INVALID_FUNCTION_IN_CURRENT_MODE, ILLEGAL_STATE, FAIL_TO_START_BTV2, FAIL_TO_START_BTV4, FAIL_TO_START_AUDIO, BTV4_NOT_SUPPORTED, FAIL_TO_START_SERIAL, USB_DEVICE_NOT_FOUND, USB_DEVICE_PERMISSION_DENIED, USB_NOT_SUPPORTED, CHANNEL_BUFFER_FULL, BLUETOOTH_PERMISSION_DENIED }
	public enum InputSource2 { KEYPAD, PHONE }
	public enum PinEntryEvent { ENTERED, TIMEOUT, CANCEL, WRONG_LENGTH, BYPASS }
	public enum PinResult { ENTERED, BYPASS, CANCEL, TIMEOUT, KEY_ERROR, WRONG_PIN_LENGTH, INCORRECT_PIN }
	public enum PrinterResult { SUCCESS, NO_PAPER, WRONG_CMD, OVERHEAT, PRINTER_ERROR }
	public enum TransactionResult { APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, CARD_BLOCKED, CARD_NOT_SUPPORTED, MISSING_MANDATORY_DATA, NO_EMV_APPS, INVALID_ICC_DATA, CONDITION_NOT_SATISFIED, APPLICATION_BLOCKED, ICC_CARD_REMOVED, DEVICE_ERROR, NOT_ACCEPTED, SELECT_APP_FAIL }
	public enum CurrencyCode { A, B, C, D, E, F, G, H, I, J, K, L, M, n, O, P, Q, R, S, T, U, V, W, X, Y, Z, RUPEE, YEN, POUND, EURO, WON, DIRHAM, RIYAL, RIYAL_2, DOLLAR, SPACE, SLASH_AND_DOT, DOT, YUAN }
	public enum ReaderInfo { INTERRUPTED, PHONE_NOT_SUPPORTED }
	public enum ReaderType { AUDIO }
	public enum TransactionType { GOODS, SERVICES, CASHBACK, INQUIRY, TRANSFER, PAYMENT, REFUND, VOID, REVERSAL }

	public interface ReaderListener {
		void a();
		void b();
		void c();
		void d();
		void e();
		void f();
		void g();
		void h();
		void i();
		void a(CardEntryMode cardentrymode);
		void j();
		void k();
		void l();
		void m();
		void n();
		void a(int i);
		void a(DisplayMessage displaymessage);
		void o();
		void a(String s);
		void a(InputSource2 inputsource2);
		void a(int i, boolean flag);
		void a(List<String> list);
		void q();
		void r();
		void b(String s);
		void a(Hashtable<String, String> hashtable);
		void a(boolean flag);
		void a(boolean flag, Hashtable<String, String> hashtable);
		void c(String s);
		void b(boolean flag);
		void a(EmvData emvdata);
		void b(List<EmvData> list);
		void d(String s);
		void a(CardDetectionResult carddetectionresult, Hashtable<String, String> hashtable);
		void b(Hashtable<String, String> hashtable);
		void c(boolean flag);
		void a(boolean flag, String s);
		void b(boolean flag, String s);
		void e(String s);
		void a(String as[]);
		void f(String s);
		void c(Hashtable<String, String> hashtable);
		void b(String as[]);
		void s();
		void d(boolean flag);
		void b(boolean flag, Hashtable<String, String> hashtable);
		void d(Hashtable<String, String> hashtable);
		void c(boolean flag, Hashtable<String, String> hashtable);
		void e(Hashtable<String, String> hashtable);
		void a(CardDetectionResult carddetectionresult, String s);
		void a(PinEntryEvent pinentryevent, String s);
		void a(PinResult pinresult, Hashtable<String, String> hashtable);
		void h(boolean flag);
		void g(boolean flag, Hashtable<String, String> hashtable);
		void a(PrinterResult printerresult);
		void a(DataValue datavalue, String s);
		void g(String s);
		void a(TransactionResult transactionresult);
		void i(boolean flag);
		void a(DataValue datavalue);
		void g(Hashtable<Integer, String> hashtable);
		void h(String s);
		void c(boolean flag, String s);
		void a(ReaderInfo readerinfo);
		void f(Hashtable<String, Object> hashtable);
		void f(boolean flag, Hashtable<String, String> hashtable);
		void a(double c);
		void t();
		void u();
		void a(BatteryLevel batterylevel);
		void v();
		void j(boolean flag);
		void w();
		void x();
		void a(ErrorCode errorcode, String s);
		void y();
		void z();
		void A();
		void B();
		void h(boolean flag, Hashtable<String, Object> hashtable);
		void i(boolean flag, Hashtable<String, Object> hashtable);
		void j(boolean flag, Hashtable<String, DataValue> hashtable);
		void k(boolean flag, Hashtable<String, DataValue> hashtable);
		void C();
		void D();
		void E();
		void d(boolean flag, Hashtable<String, String> hashtable);
		void e(boolean flag);
		void e(boolean flag, Hashtable<String, String> hashtable);
		void p();
		void g(boolean flag);
		void f(boolean flag);
	}

	// Non-null while a handler for the application's callbacks is installed.
	static Object handler;
	static double autoConfigProgress;
	static ReaderCallback controller;
	static EmvSwipeController emvSwipeController;

	Context context;

	static String getVersion() { return ""; }

	Context getContext() { return context; }
	ReaderType getReaderType() { return ReaderType.AUDIO; }
	void setBeepEnabled(boolean enabled) {}
	void onProgress(double progress) {}
	void onInfo(ReaderInfo info) {}
	void onResult(boolean isDefaultSettings, String settings) {}
	void onError(ErrorCode errorCode, String message) {}
	void connectBluetooth(BluetoothDevice device) {}
	void connectBluetoothLe(BluetoothDevice device) {}
	void handleBatteryLevel(BatteryLevel batteryLevel) {}
	void handleDisplayMessage(DisplayMessage displayMessage) {}
	void handleError(ErrorCode errorCode, String message) {}
	void handleInputResult(PinEntryEvent inputResult, String data) {}
	void handlePinResult(PinResult pinResult, Hashtable<String, String> data) {}
	void handlePrinterResult(PrinterResult printerResult) {}
	void handleAppList(ArrayList<String> applications, boolean b) {}
	void handleAudioEnabled(boolean enabled) {}
	void handleAutoDetect(boolean enabled) {}
	void handleCardEntryMode(CardEntryMode cardEntryMode) {}
	void handleCommand(CardDetectionResult result, Hashtable<String, String> data) {}
	void handleCommandWithData(CardDetectionResult result, String data) {}
	void handleConfigData(boolean b, String data) {}
	void handleKeyInput(DataValue value) {}
	void handleKeyInputWithData(DataValue value, String data) {}
	void handleRequest(boolean b, Hashtable<String, String> data) {}
	void handleResponseData(boolean b, String data) {}
	void handleConfig(Hashtable<String, String> config) {}
	void handleDeviceEnabled(boolean enabled) {}
	void handleDeviceId(String deviceId) {}
	void handleDeviceInfo(Hashtable<String, String> deviceInfo) {}
	void handleDeviceName(String deviceName) {}
	void handleInputSource(InputSource2 inputSource) {}
	void handleLogEnabled(boolean enabled) {}
	void handleMerchantName(String merchantName) {}
	void handleOption(int option, boolean enabled) {}
	void handleDisconnect() {}
	void handlePowerOff() {}
	void handleReset() {}
	void handleSerialNumber(String serialNumber) {}
	void handleTransactionResult(TransactionResult transactionResult) {}
	void handleVersionInfo(String versionInfo) {}
	void handleDeviceStarted() {}
	void handlePrintingStarted() {}
	void handleDeviceStopped() {}
	void handlePrintingStopped() {}
	void onRequestVerifyID(String data) {}
	void onWaitingForCard(CardEntryMode cardEntryMode) {}
	void onDeviceHere(boolean isDeviceHere) {}
	void onReturnApduResult(boolean isSuccess, Hashtable<String, String> data) {}
	void onReturnPowerOnIccResult(boolean isSuccess, Hashtable<String, String> data) {}
	void onReturnPowerOffIccResult(boolean isSuccess) {}
	void onRequestSetAmount() {}
	void onRequestSelectApplication(ArrayList<String> applications, boolean b) {}
	void onRequestDisplayText(DisplayMessage displayMessage) {}
	void onRequestClearDisplay() {}
	void onRequestFinalConfirm() {}
	void onRequestOnlineProcess(String tlv) {}
	void onReturnBatchData(String tlv) {}
	void onReturnReversalData(String tlv) {}
	void onBatteryLow(BatteryLevel batteryLevel) {}
	void onAutoConfigCompleted(boolean isDefaultSettings, String settings) {}
	void onAutoConfigError(ReaderInfo info) {}
	void onAutoConfigProgressUpdate(double percentage) {}
	void onNoDeviceDetected() {}
	void onReturnCAPKLocation(String location) {}
	void onReturnCAPKList(List capkList) {}
	void onReturnCAPKDetail(CAPK capk) {}
	void onReturnUpdateCAPKResult(boolean isSuccess) {}
	void onReturnDeviceInfo(Hashtable<String, String> deviceInfo) {}
	void onReturnKsn(Hashtable<String, String> ksn) {}
	void onRequestPinEntry(InputSource2 pinEntrySource) {}
	void onRequestTerminalTime() {}
	void onReturnEncryptPinResult(Hashtable<String, String> data) {}
	void onReturnViposExchangeApduResult(String response) {}
	void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> data) {}
	void onReturnEmvCardBalance(boolean isSuccess, String balance) {}
	void onReturnEmvCardNumber(String cardNumber) {}
	void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> data) {}
	void onReturnUpdateTerminalSettingResult(DataValue status) {}
	void onReturnReadTerminalSettingResult(DataValue status, String setting) {}
	void onReturnEmvCardDataResult(boolean isSuccess, String data) {}
	void onReturnEmvReportList(Hashtable<String, String> reports) {}
	void onReturnEmvReport(String report) {}
	void onReturnCancelCheckCardResult(boolean isSuccess) {}
	void onReturnCheckCardResult(CardDetectionResult result, Hashtable<String, String> data) {}
	void onReturnTransactionResult(TransactionResult transactionResult) {}
}
