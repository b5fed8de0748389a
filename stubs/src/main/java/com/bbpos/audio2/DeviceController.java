/*
 * Stand-in for the audio reader SDK's legacy device controller, the outer class of the audio2
 * tasks and the target of audio2.DeviceControllerListener. Only the members called in this tree, with no
 * behaviour: sendCommand sends nothing and reports false.
 */
package com.bbpos.audio2;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class DeviceController {
	// Receives the device's responses.
	interface ResponseHandler {
		void reset();
	}

	// Passes results on to the application.
	interface CallbackHandler {
		void release();
		void onError(ReaderStates.ErrorCode errorCode, String message);
	}

	static boolean delegateMode;
	static DeviceController delegate;
	static ResponseHandler responseHandler;
	static CallbackHandler callbackHandler;
	static boolean flagSet;
	static boolean apduCompleted;
	static boolean audioActive;
	static Object lastResponse;
	static Object pendingCommand;
	static byte[] capkData;
	static int capkOffset;
	static String selectedKey;
	static String[] keyTable;
	static int keyIndex;
	static String primaryValue;
	static String secondaryValue;
	static String statusText;

	static boolean sendCommand(Command command) { return false; }
	static byte[] buildResetData() { return new byte[0]; }
	static void access$1100(Object value) {}
	static void access$1400(boolean value) {}

	// Called on ReaderEventSink.device.
	public void sendFinalConfirmResult(boolean isConfirmed) {}
	public void sendReferralResult(ReaderStates.ApprovalResult result) {}

	// Called on the delegate in delegate mode.
	void cancel() {}
	void clearFlag() {}
	void init() {}
	void sendNotify() {}
	void request() {}
	void sendApdu(Hashtable apdu) {}
	void sendCapkLocation(String location) {}
	void sendCapk(Hashtable capk) {}
	void sendData(String data) {}
	void sendKey(String key) {}
	void sendOrder(String orderId) {}
	void sendPayload(String payload) {}
	void sendRaw(String raw) {}
	void sendRidIndex(Hashtable capkQuery) {}
	void sendText(String text) {}
	void sendToken(String token) {}
	void setBypass(boolean enabled) {}
	void setFlag() {}
	void shutdown() {}
	void startTransaction(Hashtable data) {}
	void stop() {}

	boolean isReady() { return false; }
	void reportError(ReaderStates.ErrorCode errorCode, String message) {}
	void sendCapkData() {}
	void stopPolling() {}
	void resetStates() {}
	void closeChannel() {}
	void notifyIdle() {}
	void setEntryMode(ReaderController.EntryModeLib entryMode) {}
	void cancelOperation() {}
	void stopReading() {}
	void finishTransaction() {}
	void powerOff() {}
	void showMessage(ReaderStates.DisplayMessage message) {}
	void ejectCard() {}
	void showText(String text) {}
	void openChannel() {}
	void showCardList(ArrayList<String> list) {}
	void startTransaction() {}
	void completeTransaction() {}
	void showFailure(String message) {}
	void processApdu(boolean isSuccess, String apdu, int length) {}
	void setMessage(String message) {}
	void setEnabled(boolean enabled) {}
	void setCardInfo(DeviceCardData cardData) {}
	void setCardInfoList(List list) {}
	void setKsn(String ksn) {}
	void showCardDetected(ReaderStates.SwipeStatus status, Hashtable<String, String> data) {}
	void processInfo(Hashtable<String, String> info) {}
	void setStatus(boolean isSuccess, String text) {}
	void setResult(boolean isSuccess, String text) {}
	void setDeviceInfo(String text) {}
	void setStrings(String[] data) {}
	void setSerial(String serial) {}
	void setDetails(Hashtable<String, String> details) {}
	void setBatchStrings(String[] data) {}
	void handleEmvResult(boolean isSuccess, Hashtable<String, String> result) {}
	void setEmvData(Hashtable<String, String> data) {}
	void setTlv(boolean isSuccess, Hashtable<String, String> result) {}
	void setPlainResult(boolean isSuccess, Hashtable<String, String> result) {}
	void setRaw(Hashtable<String, String> data) {}
	void setActive(boolean active) {}
	void setAtr(boolean isSuccess, String ksn, String atr, int atrLength) {}
	void setResultStatus(ReaderController.ResultStatusLib status, String text) {}
	void setResultStatus(ReaderController.ResultStatusLib status) {}
	void setNotice(String text) {}
	void setTransactionResult(ReaderStates.TransactionResult result, Hashtable<String, String> data) {}
	void setFlag(boolean flag) {}
	void setIntTable(Hashtable<Integer, String> table) {}
	void setHint(String text) {}
	void setBatteryLevel(ReaderStates.BatteryLevel level) {}
	void stopPending() {}
	void setBusy(boolean busy) {}
	void setBlockResult(boolean isSuccess, Hashtable<String, String> result) {}
	void setObjects(Hashtable<String, Object> objects) {}
}
