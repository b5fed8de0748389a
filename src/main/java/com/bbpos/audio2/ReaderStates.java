/*
 * Declares the callback interface that receives reader results and eight enums that classify them,
 * all as public nested types; the class has no fields or methods of its own.
 * DeviceControllerListener produces ErrorCode, TransactionResult, DisplayMessage, SwipeStatus and
 * BatteryLevel values from the reader's own enums, so renaming a constant here means editing the
 * matching case there.
 */
package com.bbpos.audio2;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

// The reader's listener and the enums of its events, as ReaderCallbackAdapter and the tasks use them.
public class ReaderStates {

	/**
	 * Results arrive as success booleans, strings, enums, and Hashtables keyed by tag name, or by
	 * Integer index in onReturnIndexedData.
	 */
	public interface Listener {
		void onFinish();
		void onBatteryLow(BatteryLevel batteryLevel);
		void onError(ErrorCode errorCode, String message);
		void onRequestDisplayText(DisplayMessage displayMessage);
		void onRequestOnlineProcess(String string);
		void onRequestSelectApplication(ArrayList<String> list);
		/**
		 * The length is a separate argument from the APDU string, so it need not equal the
		 * string's length.
		 */
		void onReturnApduResult(boolean b, String apdu, int length);
		void onReturnCheckCardResult(SwipeStatus swipeStatus, Hashtable<String, String> encTrackMaskedData);
		void onReturnDeviceInfo(Hashtable<String, String> maskedTags);
		void onReturnSessionResult(boolean b, String sessionId);
		void onDeviceUnplugged();
		void onReturnEmvCardData(Hashtable<String, String> maskedTags);
		void onReturnEncryptResult(boolean b, String sessionId);
		void onRequestFinalConfirm();
		void onReturnEncryptedPin(Hashtable<String, String> maskedTags);
		void onDevicePlugged();
		void onReturnKeyInfo(Hashtable<String, String> maskedTags);
		void onWaitingForCard();
		void onReturnConfigResult(boolean b);
		void onRequestCheckChannel();
		void onReturnTransactionLog(String string);
		void onRequestReferral();
		void onRequestPinEntry();
		void onRequestAmount();
		void onReturnBatchData(String string);
		void onReturnReversalData(String string);
		/**
		 * Parameter order is success, KSN, ATR, then ATR length.
		 */
		void onReturnPowerOnIccResult(boolean b, String ksn, String atr, int atrLength);
		void onReturnPinBlock(String string);
		void onReturnTrackData(String string);
		void onReturnIndexedData(Hashtable<Integer, String> tags);
		void onReturnTransactionResult(TransactionResult transactionResult);
		void onReturnPowerOffIccResult(boolean b);
		void onReturnPowerOnResult(boolean b);
		void onReturnTlvResult(boolean b, Hashtable<String, String> maskedTags);
		void onReturnCardReaderMode(CardReaderMode cardReaderMode);
		void onReturnTlvStatusWithData(TlvParseResult tlvParseResult, String serviceCode);
		void onReturnTlvStatus(TlvParseResult tlvParseResult);
		void onReturnCardData(DeviceCardData cardData);
		void onReturnSerialNumber(String string);
		void onReturnFirmwareVersion(String string);
		void onReturnCardDataList(List<DeviceCardData> list);
	}

	/**
	 * Several reader errors collapse onto one value here. DeviceControllerListener reports both
	 * CMD_NOT_SUPPORT and CMD_NOT_AVAILABLE as CMD_NOT_AVAILABLE, and WAITING_FOR_DEVICE as
	 * DEVICE_BUSY.
	 */
	public enum ErrorCode { UNKNOWN, CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID_FORMAT, INPUT_ZERO_VALUES, INPUT_INVALID, INPUT_INVALID_LENGTH, CRC_ERROR, COMM_ERROR, VOLUME_WARNING_NOT_ACCEPTED, FAIL_TO_START_AUDIO, COMM_LINK_UNINITIALIZED, CASHBACK_NOT_SUPPORTED, INVALID_FUNCTION_IN_CURRENT_MODE, USB_DEVICE_NOT_FOUND, USB_DEVICE_PERMISSION_DENIED, USB_NOT_SUPPORTED }
	/**
	 * The reader outcome NOT_ACCEPTED arrives as DECLINED and SELECT_APP_FAIL as TERMINATED, so
	 * one value here can stand for more than one reader outcome.
	 */
	public enum TransactionResult { APPROVED, TERMINATED, DECLINED, CANCEL, CAPK_FAIL, NOT_ICC, CARD_BLOCKED, CARD_NOT_SUPPORTED, MISSING_MANDATORY_DATA, NO_EMV_APPS, INVALID_ICC_DATA, CONDITION_NOT_SATISFIED, APPLICATION_BLOCKED, ICC_CARD_REMOVED, DEVICE_ERROR, APPROVED_OFFLINE }
	/**
	 * DeviceControllerListener matches these by name, one case per constant, so a new constant
	 * here reaches callers only once that switch has a case producing it.
	 */
	public enum DisplayMessage { AMOUNT, AMOUNT_OK_OR_NOT, APPROVED, CALL_YOUR_BANK, CANCEL_OR_ENTER, CARD_ERROR, DECLINED, ENTER_AMOUNT, ENTER_PIN, INCORRECT_PIN, INSERT_CARD, NOT_ACCEPTED, PIN_OK, PLEASE_WAIT, PROCESSING_ERROR, REMOVE_CARD, USE_CHIP_READER, USE_MAG_STRIPE, TRY_AGAIN, REFER_TO_YOUR_PAYMENT_DEVICE, TRANSACTION_TERMINATED, TRY_ANOTHER_INTERFACE, ONLINE_REQUIRED, PROCESSING, WELCOME, PRESENT_ONLY_ONE_CARD, CAPK_LOADING_FAILED, LAST_PIN_TRY, INSERT_OR_TAP_CARD, SELECT_ACCOUNT, APPROVED_PLEASE_SIGN, TAP_CARD_AGAIN, AUTHORISING, INSERT_SWIPE_OR_TRY_ANOTHER_CARD, INSERT_OR_SWIPE_CARD, MULTIPLE_CARDS_DETECTED }
	public enum SwipeStatus { NO_CARD, ICC, NOT_ICC, BAD_SWIPE, MCR, MAG_HEAD_FAIL, MANUAL_PAN_ENTRY, USE_ICC_CARD, TAP_CARD_DETECTED }
	/**
	 * Any reader battery level other than these two is dropped by DeviceControllerListener.
	 */
	public enum BatteryLevel { LOW, CRITICALLY_LOW }
	public enum ApprovalResult { APPROVED }
	/**
	 * Short names such as SWIPE_OR_TAP and long ones such as
	 * MAGNETIC_CARD_SWIPE_OR_CONTACTLESS_ICC are distinct constants; == or a switch treats each as
	 * its own value.
	 */
	public enum CardReaderMode { SWIPE, INSERT, TAP, SWIPE_OR_INSERT, SWIPE_OR_TAP, INSERT_OR_TAP, SWIPE_OR_INSERT_OR_TAP, MAGNETIC_CARD_SWIPE, CONTACT_ICC, CONTACTLESS_ICC, MAGNETIC_CARD_SWIPE_OR_CONTACT_ICC, MAGNETIC_CARD_SWIPE_OR_CONTACTLESS_ICC, CONTACT_ICC_OR_CONTACTLESS_ICC, MAGNETIC_CARD_SWIPE_OR_CONTACT_ICC_OR_CONTACTLESS_ICC }
	public enum TlvParseResult { SUCCESS, TAG_NOT_FOUND, LENGTH_INCORRECT, TLV_INCORRECT, BOOTLOADER_NOT_SUPPORT, TAG_NOT_ALLOWED_TO_ACCESS, USER_DEFINED_DATA_NOT_ENALBLED, TAG_NOT_WRITTEN_CORRECTLY }
}
