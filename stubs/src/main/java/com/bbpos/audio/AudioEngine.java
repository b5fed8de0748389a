/*
 * Stand-in for the audio reader SDK's engine: the core that owns the audio link (Comm.engine and
 * Comm.eventSink), sends commands and passes the reader's events on to the application. Only the
 * members called in this tree, with no behaviour. Its nested enums are the shapes the callers fix.
 * The notify methods that WisePadEventHandler feeds through EnumMapper take the WisePad
 * controller's own enums, which EnumMapper passes on unchanged.
 */
package com.bbpos.audio;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.bbpos.wisepad.WisePadController;

import java.util.ArrayList;
import java.util.Hashtable;

class AudioEngine {
	enum ErrorCode { COMM_LINK_UNINITIALIZED, CMD_NOT_SUPPORT, INPUT_INVALID, VOLUME_WARNING_NOT_ACCEPTED }

	enum CheckCardOutcome { AUDIO }

	enum CurrencySymbol { A, B, C, D, E, F, G, H, I, J, K, L, M, n, O, P, Q, R, S, T, U, V, W, X, Y, Z, RUPEE, YEN, POUND, EURO, WON, DIRHAM, RIYAL, RIYAL_2, DOLLAR, SPACE, SLASH_AND_DOT, DOT, YUAN }

	enum CardDetectResult { NO_CARD, ICC, NOT_ICC, BAD_SWIPE, MCR, MAG_HEAD_FAIL, USE_ICC_CARD, TAP_CARD_DETECTED }

	enum ResultStatus { SUCCESS, TAG_NOT_FOUND, INVALID_LENGTH, INVALID_TLV_FORMAT, BOOTLOADER_NOT_SUPPORTED, TAG_NOT_ALLOWED_TO_ACCESS, USER_DEFINED_DATA_NOT_ENALBLED, TAG_NOT_WRITTEN_CORRECTLY }

	// The check-card mode in progress, null when none.
	static Object CheckCardMode;
	// The engine that relays server connectivity to the reader.
	static AudioEngine EntryMode;

	Context context;
	boolean initialized;

	Context getContext() { return context; }
	CheckCardOutcome getConnectionMode() { return CheckCardOutcome.AUDIO; }
	void initialize() {}
	void sendCommand(Command command) {}
	boolean isDeviceReady() { return false; }
	void onDeviceNotReady() {}
	void onError(ErrorCode errorCode, String message) {}
	void sendServerConnectivity(boolean isConnected) {}
	void connectClassic(BluetoothDevice device) {}
	void connectLowEnergy(BluetoothDevice device) {}

	void notifyTransactionOutcome(WisePadController.TransactionResult result) {}
	void notifyCheckCardResult(CardDetectResult result, Hashtable<String, String> data) {}
	void notifyAudioDeviceNotFound() {}
	void notifyBatteryLevel(WisePadController.BatteryStatus status) {}
	void notifyError(WisePadController.Error error, String message) {}
	void notifyAmount(Hashtable<String, String> data) {}
	void notifyBatchData(String tlv) {}
	void notifyReversalData(String tlv) {}
	void notifyAmountConfirm(boolean isSuccess) {}
	void notifyDeviceInfo(Hashtable<String, String> data) {}
	void notifyPinEntryResult(WisePadController.PinEntryResult result, Hashtable<String, String> data) {}
	void notifyPrintResult(WisePadController.PrintResult result) {}
	void notifyUpdateTerminalSetting(ResultStatus status) {}
	void notifyReadTerminalSetting(ResultStatus status, String data) {}
	void notifyEnableInputAmount(boolean isSuccess) {}
	void notifyDisableInputAmount(boolean isSuccess) {}
	void notifyPhoneNumber(WisePadController.PhoneEntryResult result, String phoneNumber) {}
	void notifyEmvCardBalance(boolean isBalanceValue, String tlv) {}
	void notifyCancelCheckCard(boolean isSuccess) {}
	void notifyEmvCardData(boolean isSuccess, String data) {}
	void notifyEmvCardNumber(String cardNumber) {}
	void notifyMagStripeCardNumber(CardDetectResult result, String cardNumber) {}
	void notifyEncryptData(boolean isSuccess, Hashtable<String, String> data) {}
	void notifySelectApplication(ArrayList<String> applications, boolean b) {}
	void requestAmount() {}
	void notifyPinEntrySource(WisePadController.PinEntrySource source) {}
	void notifyOnlineProcess(String tlv) {}
	void notifyTerminalTimeRequest() {}
	void notifyDisplayMessage(WisePadController.DisplayText displayText) {}
	void clearDisplay() {}
	void finalConfirm() {}
	void verifyId(String reason) {}
	void requestPrintData(int index, boolean isReprint) {}
	void onPrintCancelled() {}
	void onPrintEnd() {}
	void notifyEntryMode(WisePadController.CheckCardMode checkCardMode) {}
}
