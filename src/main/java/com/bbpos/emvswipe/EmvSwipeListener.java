/*
 * Adapts the reader's callback interface to the controller. Each reader event is either ignored,
 * passed unchanged to a notify or request method on the held PosCommand, or first translated from
 * the reader's enum into the controller's own enum. Events with no translation are dropped, not
 * forwarded. Unplugging and some USB or audio errors first clear static PosCommand state (running,
 * pendingRequest) and stop communication, and only then tell the host. Auto-config progress is
 * checked against the static PosCommand.progress, so a report never falls below the stored value.
 */
package com.bbpos.emvswipe;

import com.bbpos.core.DeviceInfo;
import com.bbpos.core.reader.AutoConfigFailure;
import com.bbpos.audio3.ReaderCallback.BatteryLevel;
import com.bbpos.audio3.ReaderCallback.CardDetectionResult;
import com.bbpos.audio3.ReaderCallback.CardEntryMode;
import com.bbpos.audio3.ReaderCallback.DataValue;
import com.bbpos.audio3.ReaderCallback.DisplayMessage;
import com.bbpos.audio3.ReaderCallback.ErrorCode;
import com.bbpos.audio3.ReaderCallback.InputSource2;
import com.bbpos.audio3.ReaderCallback.PinEntryEvent;
import com.bbpos.audio3.ReaderCallback.PinResult;
import com.bbpos.audio3.ReaderCallback.PrinterResult;
import com.bbpos.audio3.ReaderListener;
import com.bbpos.core.reader.ReaderTransactionResult;
import com.bbpos.emvswipe.EmvSwipeController.AutoConfigError;
import com.bbpos.emvswipe.EmvSwipeController.BatteryStatus;
import com.bbpos.emvswipe.EmvSwipeController.CheckCardResult;
import com.bbpos.emvswipe.EmvSwipeController.DisplayText;
import com.bbpos.emvswipe.EmvSwipeController.Error;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

final class EmvSwipeListener implements ReaderListener {
	/**
	 * Target of every forwarded event. It is set once in the constructor and never reassigned, so
	 * all callbacks reach the same PosCommand.
	 */
	private PosCommand controller;
	/**
	 * Raised by onDevicePlugged, onUpdateFailed and onUpdateBusy. Nothing in this class lowers it
	 * again.
	 */
	protected boolean finished=false;
	
	/**
	 * The listener holds no other reader state. Everything it does after this is routed through
	 * this controller or the static fields of PosCommand.
	 */
	protected EmvSwipeListener(PosCommand controller) {
		this.controller=controller;
	}
	
	@Override
	public void onBluetoothScanStopped() {}
	@Override
	public void onBluetoothScanStarted() {}
	@Override
	public void onBluetoothScanTimeout() {}
	@Override
	public void onBluetoothConnected() {}
	@Override
	public void onBluetoothDisconnected() {}
	@Override
	public void onSerialConnected() {}
	@Override
	public void onSerialDisconnected() {}
	@Override
	public void onDevicePlugged() {
		// Set before the host is notified, so code reacting to the notification already sees the
		// flag raised.
		finished=true;
		
		controller.notifyDevicePlugged();
	}
	@Override
	public void onDeviceUnplugged() {
		// Shared state is cleared, and the link stopped and the session reset, before the host
		// hears of the unplug. A handler that starts a new request therefore does not find the old
		// running flag or pending request still set.
		PosCommand.running=false;
		PosCommand.pendingRequest=null;
		controller.stopCommunication();
		controller.resetSession();
		
		controller.notifyDeviceUnplugged();
	}

	@Override
	public void onCardEntryMode(CardEntryMode cardEntryMode) {
		// The reader's entry mode is converted by TypeConverter, so the host only sees the
		// controller-side representation.
		controller.notifyCardEntryMode(TypeConverter.fromCardEntryMode(cardEntryMode));
	}
	@Override
	public void onWaitingForCard() {}
	
	@Override
	public void onRequestTerminalTime() { controller.requestTerminalTime(); }
	@Override
	public void onRequestServerConnectivity() { controller.requestServerConnectivity(); }
	@Override
	public void onRequestClearDisplay() { controller.requestClearDisplay(); }
	@Override
	public void onRequestFinalConfirm() { controller.requestFinalConfirm(); }
	@Override
	public void onAmountEntered(int amount) {}
	
	@Override
	public void onRequestDisplayText(DisplayMessage displayText) {
		// Each reader message maps to the DisplayText constant of the same name. A message not
		// listed falls to the default branch and produces no display request at all.
		switch (displayText) {
			case AMOUNT: { controller.requestDisplayText(DisplayText.AMOUNT); break; }
			case AMOUNT_OK_OR_NOT: { controller.requestDisplayText(DisplayText.AMOUNT_OK_OR_NOT); break; }
			case APPROVED: { controller.requestDisplayText(DisplayText.APPROVED); break; }
			case CALL_YOUR_BANK: { controller.requestDisplayText(DisplayText.CALL_YOUR_BANK); break; }
			case CANCEL_OR_ENTER: { controller.requestDisplayText(DisplayText.CANCEL_OR_ENTER); break; }
			case CARD_ERROR: { controller.requestDisplayText(DisplayText.CARD_ERROR); break; }
			case DECLINED: { controller.requestDisplayText(DisplayText.DECLINED); break; }
			case ENTER_AMOUNT: { controller.requestDisplayText(DisplayText.ENTER_AMOUNT); break; }
			case ENTER_PIN: { controller.requestDisplayText(DisplayText.ENTER_PIN); break; }
			case INCORRECT_PIN: { controller.requestDisplayText(DisplayText.INCORRECT_PIN); break; }
			case INSERT_CARD: { controller.requestDisplayText(DisplayText.INSERT_CARD); break; }
			case NOT_ACCEPTED: { controller.requestDisplayText(DisplayText.NOT_ACCEPTED); break; }
			case PIN_OK: { controller.requestDisplayText(DisplayText.PIN_OK); break; }
			case PLEASE_WAIT: { controller.requestDisplayText(DisplayText.PLEASE_WAIT); break; }
			case PROCESSING_ERROR: { controller.requestDisplayText(DisplayText.PROCESSING_ERROR); break; }
			case REMOVE_CARD: { controller.requestDisplayText(DisplayText.REMOVE_CARD); break; }
			case USE_CHIP_READER: { controller.requestDisplayText(DisplayText.USE_CHIP_READER); break; }
			case USE_MAG_STRIPE: { controller.requestDisplayText(DisplayText.USE_MAG_STRIPE); break; }
			case TRY_AGAIN: { controller.requestDisplayText(DisplayText.TRY_AGAIN); break; }
			case REFER_TO_YOUR_PAYMENT_DEVICE: { controller.requestDisplayText(DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE); break; }
			case TRANSACTION_TERMINATED: { controller.requestDisplayText(DisplayText.TRANSACTION_TERMINATED); break; }
			case TRY_ANOTHER_INTERFACE: { controller.requestDisplayText(DisplayText.TRY_ANOTHER_INTERFACE); break; }
			case ONLINE_REQUIRED: { controller.requestDisplayText(DisplayText.ONLINE_REQUIRED); break; }
			case PROCESSING: { controller.requestDisplayText(DisplayText.PROCESSING); break; }
			case WELCOME: { controller.requestDisplayText(DisplayText.WELCOME); break; }
			case PRESENT_ONLY_ONE_CARD: { controller.requestDisplayText(DisplayText.PRESENT_ONLY_ONE_CARD); break; }
			case CAPK_LOADING_FAILED: { controller.requestDisplayText(DisplayText.CAPK_LOADING_FAILED); break; }
			case LAST_PIN_TRY: { controller.requestDisplayText(DisplayText.LAST_PIN_TRY); break; }
			case INSERT_OR_TAP_CARD: { controller.requestDisplayText(DisplayText.INSERT_OR_TAP_CARD); break; }
			case SELECT_ACCOUNT: { controller.requestDisplayText(DisplayText.SELECT_ACCOUNT); break; }
			case APPROVED_PLEASE_SIGN: { controller.requestDisplayText(DisplayText.APPROVED_PLEASE_SIGN); break; }
			case TAP_CARD_AGAIN: { controller.requestDisplayText(DisplayText.TAP_CARD_AGAIN); break; }
			case AUTHORISING: { controller.requestDisplayText(DisplayText.AUTHORISING); break; }
			case INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD: { controller.requestDisplayText(DisplayText.INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD); break; }
			case INSERT_OR_SWIPE_CARD: { controller.requestDisplayText(DisplayText.INSERT_OR_SWIPE_CARD); break; }
			case MULTIPLE_CARDS_DETECTED: { controller.requestDisplayText(DisplayText.MULTIPLE_CARDS_DETECTED); break; }
			default: { break; }
		}
	}

	@Override
	public void onRequestReferProcess() { controller.requestReferProcess(); }

	@Override
	public void onRequestSetAmount(String amount) { controller.requestSetAmount(amount); }
	@Override
	public void onRequestPinEntry(InputSource2 inputSource) { controller.requestPinEntry(); }

	@Override
	public void onRequestKeypadInput(int minLength, boolean isFullKey) {}
	
	/**
	 * The reader's list is passed on as an ArrayList, the type requestSelectApplication takes,
	 * without building a new list.
	 */
	@Override
	public void onRequestSelectApplication(List<String> candidateList) { controller.requestSelectApplication((ArrayList<String>)candidateList); }

	@Override
	public void onRequestVerifyId() { controller.requestVerifyId(); }
	@Override
	public void onRequestAdviceProcess() { controller.requestAdviceProcess(); }
	@Override
	public void onPinReturned(String pin){
		controller.notifyPinReturned(pin);
	}
	@Override
	public void onSwipeDecoded(Hashtable<String, String> decodeData) {}
	@Override
	public void onEmvOptionSelected(boolean emvOption) {}

	@Override
	public void onReturnApdu(boolean bypassPin, Hashtable<String, String> tlv) {
		// Defaults used when the reader sends no table: the host then gets an empty string and a
		// length of 0.
		String iccCardData="";
		int iccCardDataLength=0;
		if(tlv==null) {
			controller.notifyApdu(bypassPin,iccCardData,iccCardDataLength);
		} else{
			// A table without an "apdu" entry is treated like an empty APDU, so notifyApdu never
			// receives a null data string.
			iccCardData=tlv.get("apdu");
			if(iccCardData==null) { iccCardData=""; }
			// Fall back to the data length when no valid length is given
			try { iccCardDataLength=Integer.parseInt(tlv.get("apduLength")); } catch(Exception e) { iccCardDataLength=iccCardData.length(); }
			controller.notifyApdu(bypassPin,iccCardData,iccCardDataLength);
		}
	}
	
	@Override
	public void onPinBlockReturned(String pin){
		controller.notifyPinBlock(pin);
	}
	
	@Override
	public void onKeyTimeout(boolean usairKeyTimeout){
		controller.notifyKeyTimeout(usairKeyTimeout);
	}	
	
	@Override
	public void onDeviceInfo(DeviceInfo deviceInfo) {
		controller.notifyDeviceInfo(TypeConverter.fromDeviceInfo(deviceInfo));
	}
	
	@Override
	public void onDeviceInfoList(List<DeviceInfo> deviceInfoList) {
		List<String> deviceInfoStringList=new ArrayList<String>();
		// Converts each entry in order, so index i of the string list matches index i of the
		// reader's list. An empty list is forwarded as an empty list.
		for(int i=0;i<deviceInfoList.size();i++) {
			deviceInfoStringList.add(TypeConverter.fromDeviceInfo(deviceInfoList.get(i)));
		}
		controller.notifyDeviceInfoList(deviceInfoStringList);
	}	

	@Override
	public void onPinEntryResult(String pin) {
		controller.notifyPinEntryResult(pin);
	}
	
	@Override
	public void onCheckCardResult(CardDetectionResult result, Hashtable<String, String> decodeData) {
		// NO_CARD is reported as CheckCardResult.NONE; the other listed results keep their names.
		// An unlisted result returns early, so notifyCheckCardResult is never called with a null
		// result.
		CheckCardResult checkCardResult = null;
		switch(result) {
			case NO_CARD: { checkCardResult=CheckCardResult.NONE; break; }
			case ICC: { checkCardResult=CheckCardResult.ICC; break; }
			case NOT_ICC: { checkCardResult=CheckCardResult.NOT_ICC; break; }
			case BAD_SWIPE: { checkCardResult=CheckCardResult.BAD_SWIPE; break; }
			case MCR: { checkCardResult=CheckCardResult.MCR; break; }
			case MAG_HEAD_FAIL: { checkCardResult=CheckCardResult.MAG_HEAD_FAIL; break; }
			case TAP_CARD_DETECTED: { checkCardResult=CheckCardResult.TAP_CARD_DETECTED; break; }
			default: { return; }
		}
		// decodeData is passed through as received from the reader, so it may be null or empty for
		// results such as NO_CARD.
		controller.notifyCheckCardResult(checkCardResult,decodeData);
	}

	@Override
	public void onBatchData(Hashtable<String, String> decodeData){
		controller.notifyBatchData(decodeData);
	}
	
	@Override
	public void onSessionTimeout(boolean usairKeyTimeout){}
	
	@Override
	public void onPinKsn(boolean usairKeyTimeout, String pinKsn) {
		controller.notifyPinKsn(usairKeyTimeout, pinKsn);
	}

	@Override
	public void onEmvData(boolean usairKeyTimeout, String emvData) {
		controller.notifyEmvData(usairKeyTimeout, emvData);
	}

	@Override
	public void onErrorMessage(String errorMessage) {
		controller.notifyErrorMessage(errorMessage);
	}
	
	@Override
	public void onAidList(String[] AIDList) {
		controller.notifyAidList(AIDList);
	}
	
	@Override
	public void onMessage(String message) {
		controller.notifyMessage(message);
	}

	@Override
	public void onReversalData(Hashtable<String, String> x) {
		controller.notifyReversalData(x);
	}
	@Override
	public void onCapkList(String[] x) {
		controller.notifyCapkList(x);
	}


	@Override
	public void onCardDetectionInfo(CardDetectionResult cardDetectionResult, String info) {}
	@Override
	public void onPowerDown() {}
	@Override
	public void onMsrStateChanged(boolean isMsr) {}
	
	@Override
	public void onPinResult(boolean isOkPressed, Hashtable<String, String> pinKsnAndPinBlock){
		controller.notifyPinResult(isOkPressed, pinKsnAndPinBlock);
	}
	
	@Override
	public void onEncryptionData(Hashtable<String, String> x) {
		controller.notifyEncryptionData(x);
	}
	
	@Override
	public void onEncryptedPinResult(boolean isOkPressed, Hashtable<String, String> pinKsnAndEncryptedPinBlock) {
		controller.notifyEncryptedPinResult(isOkPressed, pinKsnAndEncryptedPinBlock);
	}

	@Override
	public void onHsmPinResult(boolean usairKeyTimeout, Hashtable<String, String> pinKsnAndEncryptedPinBlock) {
		controller.notifyHsmPinResult(usairKeyTimeout,pinKsnAndEncryptedPinBlock);
	}
	
	
	@Override
	public void onEncryptedPinBlock(Hashtable<String, String> pinKsnAndEncryptedPinBlock) {
		controller.notifyEncryptedPinBlock(pinKsnAndEncryptedPinBlock);
}

	@Override
	public void onPinEntryEvent(PinEntryEvent pinEntryEvent, String message) {}
	@Override
	public void onPinResultCode(PinResult pinResult, Hashtable<String, String> pinKsnAndEncryptedPinBlock){
	}
	@Override
	public void onAudioModeChanged(boolean isAudio) { controller.notifyAudioMode(isAudio); }
	

	@Override
	public void onPowerOnIcc(boolean needToTurnOffAutoPowerOff, Hashtable<String, String> x) {
		// Without a table there is nothing to extract, so the host gets null KSN and ATR with
		// length 0.
		if (x == null) {
			controller.notifyPowerOnIcc(needToTurnOffAutoPowerOff, null, null, 0);
			return;
		}
		String atr = x.get("atr");
		int atrLength = 0;
		// If "atrLength" is missing or not a number, the parse throws and the exception is
		// swallowed, leaving atrLength at 0. No fallback to the ATR string's length is attempted
		// here, unlike in onReturnApdu.
		try {
			atrLength = Integer.parseInt(x.get("atrLength"));
		} catch (Exception e) {
		}
		// The KSN is read from the same table and may be null if the reader did not include it.
		String ksn = x.get("ksn");
		controller.notifyPowerOnIcc(needToTurnOffAutoPowerOff,ksn,atr,atrLength);
	}
	@Override
	public void onPrinterResult(PrinterResult printerResult) {}

	@Override
	public void onDataValueWithContent(DataValue message, String content) {
		controller.notifyDataValueWithContent(TypeConverter.fromDataValue(message),content);
	}
	@Override
	public void onReaderText(String x) {
		controller.notifyReaderText(x);
	}


	@Override
	public void onTransactionResult(ReaderTransactionResult transactionResult) {
		com.bbpos.emvswipe.EmvSwipeController.TransactionResult result = null;
		// Results map one-to-one by name, with one exception: NOT_ACCEPTED is reported as
		// DECLINED. Any result not listed returns without notifying the host.
		switch(transactionResult) {
			case APPROVED: { result=com.bbpos.emvswipe.EmvSwipeController.TransactionResult.APPROVED; break; }
			case TERMINATED: { result=com.bbpos.emvswipe.EmvSwipeController.TransactionResult.TERMINATED; break; }
			case DECLINED: { result=com.bbpos.emvswipe.EmvSwipeController.TransactionResult.DECLINED; break; }
			case CANCEL: { result=com.bbpos.emvswipe.EmvSwipeController.TransactionResult.CANCEL; break; }
			case CAPK_FAIL: { result=com.bbpos.emvswipe.EmvSwipeController.TransactionResult.CAPK_FAIL; break; }
			case NOT_ICC: { result=com.bbpos.emvswipe.EmvSwipeController.TransactionResult.NOT_ICC; break; }
			case CARD_BLOCKED: { result=com.bbpos.emvswipe.EmvSwipeController.TransactionResult.CARD_BLOCKED; break; }
			case DEVICE_ERROR: { result=com.bbpos.emvswipe.EmvSwipeController.TransactionResult.DEVICE_ERROR; break; }
			case CARD_NOT_SUPPORTED: { result=com.bbpos.emvswipe.EmvSwipeController.TransactionResult.CARD_NOT_SUPPORTED; break; }
			case MISSING_MANDATORY_DATA: { result=com.bbpos.emvswipe.EmvSwipeController.TransactionResult.MISSING_MANDATORY_DATA; break; }
			case NO_EMV_APPS: { result=com.bbpos.emvswipe.EmvSwipeController.TransactionResult.NO_EMV_APPS; break; }
			case INVALID_ICC_DATA: { result=com.bbpos.emvswipe.EmvSwipeController.TransactionResult.INVALID_ICC_DATA; break; }
			case CONDITION_NOT_SATISFIED: { result=com.bbpos.emvswipe.EmvSwipeController.TransactionResult.CONDITION_NOT_SATISFIED; break; }
			case APPLICATION_BLOCKED: { result=com.bbpos.emvswipe.EmvSwipeController.TransactionResult.APPLICATION_BLOCKED; break; }
			case ICC_CARD_REMOVED: { result=com.bbpos.emvswipe.EmvSwipeController.TransactionResult.ICC_CARD_REMOVED; break; }
			case NOT_ACCEPTED: { result=com.bbpos.emvswipe.EmvSwipeController.TransactionResult.DECLINED; break; }
			default: {
				return;
			}
		}
		// The host always receives a fresh, empty table here. No data from the reader is attached
		// to the transaction result.
		Hashtable<String, String> decodeData = new Hashtable<String, String>();
		controller.notifyTransactionResult(result,decodeData);
	}
	@Override
	public void onCommandTimeout(boolean usairKeyTimeout){
		controller.notifyCommandTimeout(usairKeyTimeout);
	}
	
	
	@Override
	public void onKeyCheckValue(DataValue keyCheckValue) {
		controller.notifyKeyCheckValue(TypeConverter.fromDataValue(keyCheckValue));
	}
	
	@Override
	public void onCurveParams(Hashtable<Integer, String> curveParamsTable) {
		controller.notifyCurveParams(curveParamsTable);
	}
	
	@Override
	public void onSignature(String signature) { controller.notifySignature(signature); }
	
	@Override
	public void onSyncStateChanged(boolean needProcess, String dataSN){
		// The serial is stored through AudioConfig only when no further processing is needed, and
		// that happens before the host is notified. When needProcess is true, only the
		// notification is sent.
		if(!needProcess) {
			AudioConfig.store(dataSN);
		}
		controller.notifySyncState(needProcess, dataSN);
	}
	
	@Override
	public void onAutoConfigError(AutoConfigFailure autoConfigFailure) {
		AutoConfigError autoConfigError = null;
		// Only PHONE_NOT_SUPPORTED and INTERRUPTED have a controller equivalent. Any other failure
		// leaves autoConfigError null and is silently dropped by the check below.
		switch(autoConfigFailure) {
			case PHONE_NOT_SUPPORTED: { autoConfigError=AutoConfigError.PHONE_NOT_SUPPORTED; break; }
			case INTERRUPTED: { autoConfigError=AutoConfigError.INTERRUPTED; break; }
			default: {
				autoConfigError = null;
				break;
			}
		}
		if(autoConfigError!=null) {
			controller.notifyAutoConfigError(autoConfigError);
		}
	}
	
	@Override
	public void onAutoConfigProgress(double percentage) {
		// A lower value than the last one only advances the stored progress by one step, staying below 100
		if(percentage < PosCommand.progress) {
			PosCommand.progress++;
			if(PosCommand.progress >= 100) PosCommand.progress --;
			controller.notifyAutoConfigProgress(PosCommand.progress);
			return;
		}
		// A report at or above the stored value is forwarded as is. PosCommand.progress is not
		// written on this path.
		controller.notifyAutoConfigProgress(percentage);
	}
	@Override
	public void onAudioStarted() {}

	@Override
	public void onAudioStopped() {}
	
	@Override
	public void onBatteryLevel(BatteryLevel batteryLevel) {
		BatteryStatus batteryStatus = null;
		// Only LOW and CRITICALLY_LOW produce a battery notification. Any other level falls to the
		// default branch and the host hears nothing.
		switch(batteryLevel) {
			case LOW: { batteryStatus=BatteryStatus.LOW; break; }
			case CRITICALLY_LOW: { batteryStatus=BatteryStatus.CRITICALLY_LOW; break; }
			default: {
				batteryStatus = null;
				break;
			}
		}
		if(batteryStatus!=null) {
			controller.notifyBatteryStatus(batteryStatus);
		}
	}
	@Override
	public void onNoDeviceDetected() { controller.notifyNoDeviceDetected(); }
	@Override
	public void onPowerStateChanged(boolean isOn) { controller.notifyPowerState(isOn); }
	@Override
	public void onUpdateFailed() {
		finished=true;
	}
	@Override
	public void onUpdateBusy() {
		finished=true;
	}


	@Override
	public void onError(ErrorCode error, String info) {
		Error result = null;
		// Several reader codes are merged into one controller error: CMD_NOT_SUPPORT becomes
		// CMD_NOT_AVAILABLE and WAITING_FOR_DEVICE becomes DEVICE_BUSY. FIRMWARE_NOT_SUPPORTED and
		// any unlisted code return without calling notifyError.
		switch(error) {
			case CMD_NOT_AVAILABLE: { result=Error.CMD_NOT_AVAILABLE; break; }
			case CMD_NOT_SUPPORT: { result=Error.CMD_NOT_AVAILABLE; break; }
			case COMM_ERROR: { result=Error.COMM_ERROR; break; }
			case COMM_LINK_UNINITIALIZED: { result=Error.COMM_LINK_UNINITIALIZED; break; }
			case CRC_ERROR: { result=Error.CRC_ERROR; break; }
			case DEVICE_BUSY: { result=Error.DEVICE_BUSY; break; }
			case FIRMWARE_NOT_SUPPORTED: { return; }
			case INPUT_INVALID: { result=Error.INPUT_INVALID; break; }
			case CASHBACK_NOT_SUPPORTED: { result=Error.CASHBACK_NOT_SUPPORTED; break; }
			case TIMEOUT: { result=Error.TIMEOUT; break; }
			case UNKNOWN: { result=Error.UNKNOWN; break; }
			case VOLUME_WARNING_NOT_ACCEPTED: { result=Error.VOLUME_WARNING_NOT_ACCEPTED; break; }
			case WAITING_FOR_DEVICE: { result=Error.DEVICE_BUSY; break; }
			case INVALID_FUNCTION_IN_CURRENT_MODE: { result=Error.INVALID_FUNCTION_IN_CURRENT_MODE; break; }
			case FAIL_TO_START_AUDIO: {
				// Audio start failure stops communication and clears running, but keeps
				// pendingRequest and the session. The USB cases below also clear those.
				PosCommand.running=false;
				controller.stopCommunication();
				result=Error.FAIL_TO_START_AUDIO;
				break;
			}
			case USB_DEVICE_NOT_FOUND: {
				// The three USB failures below tear down state exactly as onDeviceUnplugged does,
				// then report their own error code instead of an unplug notification.
				PosCommand.running=false;
				PosCommand.pendingRequest=null;
				controller.stopCommunication();
				controller.resetSession();
				result=Error.USB_DEVICE_NOT_FOUND;
				break;
			}
			case USB_DEVICE_PERMISSION_DENIED: {
				PosCommand.running=false;
				PosCommand.pendingRequest=null;
				controller.stopCommunication();
				controller.resetSession();
				result=Error.USB_DEVICE_PERMISSION_DENIED;
				break;
			}
			case USB_NOT_SUPPORTED: {
				PosCommand.running=false;
				PosCommand.pendingRequest=null;
				controller.stopCommunication();
				controller.resetSession();
				result=Error.USB_NOT_SUPPORTED;
				break;
			}
			default: {
				return;
			}
		}
		// Reached only when a case assigned a result, so notifyError never gets a null error. info
		// is forwarded unchanged.
		controller.notifyError(result, info);
	}
	@Override
	public void onUpdateSucceeded() {
	}
	@Override
	public void onSyncInvalidFile() {
	}
	@Override
	public void onSyncFailed() {
	}
	@Override
	public void onSyncSucceeded() {
	}
	@Override
	public void onLedStateChanged(boolean isOn) {}
	@Override
	public void onLedResult(boolean isOn,Hashtable<String, String> x) {}
	@Override
	public void onScanStarted() {}
	@Override
	public void onPhoneReady(boolean isPhoneReady) {}
	@Override
	public void onDisplayStateChanged(boolean isOn) {
		controller.notifyDisplayState(isOn);
	}
	
	@Override
	public void onScanStopped() {}
	@Override
	public void onScanTimeout() {}
	@Override
	public void onScanCancelled() {}
	
	@Override
	public void onNfcData(boolean isOn, Hashtable<String, Object> x) {}
	@Override
	public void onNfcResult(boolean isOn, Hashtable<String, Object> x) {}
	@Override
	public void onValuesRead(boolean isOn, Hashtable<String, DataValue> x) {}
	@Override
	public void onValuesWritten(boolean isOn, Hashtable<String, DataValue> x) {}
	@Override
	public void onDataResult(boolean isOn, Hashtable<String, String> x) {
		// The flag and table are forwarded unchanged; no keys are read or checked here.
		controller.notifyDataResult(isOn, x);
	}
	@Override
	public void onObjectData(Hashtable<String, Object> x) {
		controller.notifyObjectData(x);
	}
	
	static {
		ReaderListener.class.getName();
	}
}
