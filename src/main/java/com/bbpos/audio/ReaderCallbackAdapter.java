/*
 * Adapts the reader's listener callbacks into calls on a ReaderEventSink. Most callbacks forward
 * straight to the handler given at construction. Enum arguments are first translated by the
 * private switch helpers or by EmvEnumMapper, and scalar results are packed into string
 * Hashtables. The final-confirm and referral requests are not forwarded: they are answered at once
 * through the static ReaderEventSink.device. The finished flag is the only state the adapter keeps
 * apart from the handler.
 */
package com.bbpos.audio;

import com.bbpos.audio2.DeviceCardData;
import com.bbpos.audio2.ReaderStates;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * A reader-side value with no case in a mapping helper reaches the sink as null rather than
 * raising an error, so sink methods must accept null enum arguments.
 */
final class ReaderCallbackAdapter implements ReaderStates.Listener {

	/**
	 * Receives every event this adapter forwards; it is set only in the constructor and is not
	 * null-checked, so a null handler fails on the first forwarded callback.
	 */
	private ReaderEventSink handler;
	/**
	 * Becomes true only in onFinish and is never reset here, so one adapter instance records at
	 * most one finish.
	 */
	protected boolean finished;

	/**
	 * The flag starts false so a newly built adapter reads as unfinished until the reader calls
	 * onFinish.
	 */
	protected ReaderCallbackAdapter(final ReaderEventSink handler) {
		this.finished = false;
		this.handler = handler;
	}

	@Override
	public final void onFinish() {
		this.finished = true;
	}

	@Override
	public final void onBatteryLow(final ReaderStates.BatteryLevel batteryLevel) {
		// Only LOW and CRITICALLY_LOW have sink equivalents; any other level is forwarded as null.
		this.handler.notifyBatteryLow(getBatteryStatus(batteryLevel));
	}

	@Override
	public final void onError(final ReaderStates.ErrorCode errorCode,
			final String message) {
		// Five distinct input-validation codes reach the sink as the single INPUT_INVALID, so the
		// message string is the only way to tell them apart.
		this.handler.notifyError(getErrorType(errorCode), message);
	}

	@Override
	public final void onRequestDisplayText(final ReaderStates.DisplayMessage displayMessage) {
		this.handler.notifyDisplayText(getDisplayText(displayMessage));
	}

	@Override
	public final void onRequestOnlineProcess(String string) {
		this.handler.notifyOnlineProcess(string);
	}

	@Override
	public final void onRequestSelectApplication(ArrayList<String> list) {
		// The application list is passed through unchanged, with the second argument always false
		// on this path.
		this.handler.notifySelectApplication(list, false);
	}

	@Override
	public final void onReturnApduResult(boolean b, String apdu, int length) {
		// Hashtable rejects null values, so a null apdu makes put throw NullPointerException and
		// the sink is never called; the length is stored as decimal text, e.g. 9 becomes "9".
		Hashtable<String, String> tags = new Hashtable<String, String>();
		tags.put("apdu", apdu);
		tags.put("apduLength", String.valueOf(length));
		this.handler.notifyApduResult(b, tags);
	}

	@Override
	public final void onReturnCheckCardResult(ReaderStates.SwipeStatus swipeStatus,
			Hashtable<String, String> encTrackMaskedData) {
		// The track data table is forwarded as received; only the swipe status is translated.
		this.handler.notifyCheckCardResult(getCardDetectResult(swipeStatus),
				encTrackMaskedData);
	}

	@Override
	public final void onReturnDeviceInfo(Hashtable<String, String> maskedTags) {
		this.handler.notifyDeviceInfo(maskedTags);
	}

	@Override
	public final void onReturnSessionResult(boolean b, String sessionId) {
		this.handler.notifySessionResult(b, sessionId);
	}

	@Override
	public final void onDeviceUnplugged() {
		this.handler.notifyDeviceUnplugged();
	}

	@Override
	public final void onReturnEmvCardData(Hashtable<String, String> maskedTags) {
		this.handler.notifyEmvCardData(maskedTags);
	}

	@Override
	public final void onReturnEncryptResult(boolean b, String sessionId) {
		handler.notifyEncryptResult(b, sessionId);
	}

	/**
	 * The reply goes through the static ReaderEventSink.device and not through the handler, so the
	 * sink gets no notification that confirmation was requested.
	 */
	@Override
	public final void onRequestFinalConfirm() {
		// Confirmation is always sent as accepted
		ReaderEventSink.device.sendFinalConfirmResult(true);
	}

	@Override
	public final void onReturnEncryptedPin(Hashtable<String, String> maskedTags) {
		handler.notifyEncryptedPin(maskedTags);
	}

	@Override
	public final void onDevicePlugged() {
		handler.notifyDevicePlugged();
	}

	@Override
	public final void onReturnKeyInfo(Hashtable<String, String> maskedTags) {
		handler.notifyKeyInfo(maskedTags);
	}

	@Override
	public final void onWaitingForCard() {
		handler.notifyWaitingForCard();
	}

	@Override
	public final void onReturnConfigResult(boolean b) {
		handler.notifyConfigResult(b);
	}

	@Override
	public final void onRequestCheckChannel() {
		// The channel is always reported as PHONE, whatever the reader's state.
		handler.notifyCheckChannel(ReaderEventSink.ChannelType.PHONE);
	}

	@Override
	public final void onReturnTransactionLog(String string) {
		handler.notifyTransactionLog(string);
	}

	@Override
	public final void onRequestReferral() {
		// Referral requests are always answered as approved
		ReaderEventSink.device.sendReferralResult(ReaderStates.ApprovalResult.APPROVED);
	}

	@Override
	public final void onRequestPinEntry() {
		handler.notifyPinEntry();
	}

	@Override
	public final void onRequestAmount() {
		handler.notifyAmountRequest();

	}

	@Override
	public final void onReturnBatchData(String string) {
		this.handler.notifyBatchData(string);
	}

	@Override
	public final void onReturnReversalData(String string) {
		this.handler.notifyReversalData(string);
	}

	@Override
	public final void onReturnPowerOnIccResult(boolean b, String ksn, String atr, int atrLength) {
		// Packs the three power-on values under fixed keys; a null ksn or atr makes Hashtable.put
		// throw before the handler sees the result, and atrLength is stored as decimal text.
		Hashtable<String, String> tags = new Hashtable<String, String>();
		tags.put("ksn", ksn);
		tags.put("atr", atr);
		tags.put("atrLength", String.valueOf(atrLength));
		handler.notifyPowerOnIccResult(b, tags);
	}

	@Override
	public final void onReturnPinBlock(String string) {
		handler.notifyPinBlock(string);
	}

	@Override
	public final void onReturnTrackData(String string) {
		handler.notifyTrackData(string);
	}

	@Override
	public final void onReturnIndexedData(Hashtable<Integer, String> tags) {
		handler.notifyIndexedData(tags);
	}

	@Override
	public final void onReturnTransactionResult(ReaderStates.TransactionResult transactionResult) {
		// APPROVED_OFFLINE and APPROVED both arrive as APPROVED, so the sink cannot tell an
		// offline approval from an online one.
		this.handler.notifyTransactionResult(getTransactionOutcome(transactionResult));
	}

	@Override
	public final void onReturnPowerOffIccResult(boolean b) {
		handler.notifyPowerOffIccResult(b);
	}

	@Override
	public final void onReturnPowerOnResult(boolean b) {
		handler.notifyPowerOnResult(b);
	}

	@Override
	public final void onReturnTlvResult(boolean b, Hashtable<String, String> maskedTags) {
		handler.notifyTlvResult(b, maskedTags);
	}

	@Override
	public final void onReturnCardReaderMode(ReaderStates.CardReaderMode cardReaderMode) {
		// Combined reader modes map to combined entry modes, e.g. CONTACT_ICC_OR_CONTACTLESS_ICC
		// becomes INSERT_OR_TAP.
		this.handler.notifyEntryMode(getEntryModeType(cardReaderMode));
	}

	@Override
	public final void onReturnTlvStatusWithData(ReaderStates.TlvParseResult tlvParseResult,
			final String serviceCode) {
		// Status translation is delegated to EmvEnumMapper, while the service code is passed
		// through unchanged.
		this.handler.notifyTlvStatusWithData(EmvEnumMapper.toTlvStatus(tlvParseResult), serviceCode);
	}

	@Override
	public final void onReturnTlvStatus(ReaderStates.TlvParseResult tlvParseResult) {
		this.handler.notifyTlvStatus(EmvEnumMapper.toTlvStatus(tlvParseResult));
	}

	@Override
	public final void onReturnCardData(DeviceCardData cardData) {
		// Each DeviceCardData is converted by the same EmvEnumMapper.toCardInfo call used for
		// lists, so single and list results share one format.
		this.handler.notifyCardData(EmvEnumMapper.toCardInfo(cardData));
	}

	@Override
	public final void onReturnSerialNumber(String string) {
		handler.notifySerialNumber(string);
	}

	@Override
	public final void onReturnFirmwareVersion(String string) {
		handler.notifyFirmwareVersion(string);
	}

	@Override
	public final void onReturnCardDataList(List<DeviceCardData> list) {
		// A new list is built so the sink receives CardInfo objects in the reader's order; an
		// empty input yields an empty list, and a null input throws before the sink is called.
		List<CardInfo> cardList = new ArrayList<CardInfo>();
		for (int i = 0; i < list.size(); i++) {
			cardList.add(EmvEnumMapper.toCardInfo(list.get(i)));
		}
		this.handler.notifyCardDataList(cardList);
	}

	/**
	 * Static switch over the reader's battery enum; a null argument returns null without entering
	 * the switch, which would otherwise throw NullPointerException.
	 */
	private static ReaderEventSink.BatteryStatus getBatteryStatus(
			ReaderStates.BatteryLevel level) {
		if (level == null)
			return null;
		switch (level) {
		case LOW:
			return ReaderEventSink.BatteryStatus.LOW;
		case CRITICALLY_LOW:
			return ReaderEventSink.BatteryStatus.CRITICALLY_LOW;
		default:
			return null;
		}
	}

	/**
	 * Maps error codes one to one except the input group: OUT_OF_RANGE, INVALID_FORMAT,
	 * ZERO_VALUES, INVALID and INVALID_LENGTH all return INPUT_INVALID.
	 */
	private static ReaderEventSink.ErrorType getErrorType(
			ReaderStates.ErrorCode errorCode) {
		if (errorCode == null)
			return null;
		switch (errorCode) {
		case UNKNOWN:
			return ReaderEventSink.ErrorType.UNKNOWN;
		case CMD_NOT_AVAILABLE:
			return ReaderEventSink.ErrorType.CMD_NOT_AVAILABLE;
		case TIMEOUT:
			return ReaderEventSink.ErrorType.TIMEOUT;
		case DEVICE_BUSY:
			return ReaderEventSink.ErrorType.DEVICE_BUSY;
		case INPUT_OUT_OF_RANGE:
			return ReaderEventSink.ErrorType.INPUT_INVALID;
		case INPUT_INVALID_FORMAT:
			return ReaderEventSink.ErrorType.INPUT_INVALID;
		case INPUT_ZERO_VALUES:
			return ReaderEventSink.ErrorType.INPUT_INVALID;
		case INPUT_INVALID:
			return ReaderEventSink.ErrorType.INPUT_INVALID;
		case INPUT_INVALID_LENGTH:
			return ReaderEventSink.ErrorType.INPUT_INVALID;
		case CRC_ERROR:
			return ReaderEventSink.ErrorType.CRC_ERROR;
		case COMM_ERROR:
			return ReaderEventSink.ErrorType.COMM_ERROR;
		case VOLUME_WARNING_NOT_ACCEPTED:
			return ReaderEventSink.ErrorType.VOLUME_WARNING_NOT_ACCEPTED;
		case FAIL_TO_START_AUDIO:
			return ReaderEventSink.ErrorType.FAIL_TO_START_AUDIO;
		default:
			return null;
		}
	}

	/**
	 * Each DisplayMessage maps to the sink constant of the same name; a reader message added
	 * without a case here reaches the sink as null.
	 */
	private static ReaderEventSink.DisplayText getDisplayText(
			ReaderStates.DisplayMessage message) {
		if (message == null)
			return null;
		switch (message) {
		case AMOUNT:
			return ReaderEventSink.DisplayText.AMOUNT;
		case AMOUNT_OK_OR_NOT:
			return ReaderEventSink.DisplayText.AMOUNT_OK_OR_NOT;
		case APPROVED:
			return ReaderEventSink.DisplayText.APPROVED;
		case CALL_YOUR_BANK:
			return ReaderEventSink.DisplayText.CALL_YOUR_BANK;
		case CANCEL_OR_ENTER:
			return ReaderEventSink.DisplayText.CANCEL_OR_ENTER;
		case CARD_ERROR:
			return ReaderEventSink.DisplayText.CARD_ERROR;
		case DECLINED:
			return ReaderEventSink.DisplayText.DECLINED;
		case ENTER_AMOUNT:
			return ReaderEventSink.DisplayText.ENTER_AMOUNT;
		case ENTER_PIN:
			return ReaderEventSink.DisplayText.ENTER_PIN;
		case INCORRECT_PIN:
			return ReaderEventSink.DisplayText.INCORRECT_PIN;
		case INSERT_CARD:
			return ReaderEventSink.DisplayText.INSERT_CARD;
		case NOT_ACCEPTED:
			return ReaderEventSink.DisplayText.NOT_ACCEPTED;
		case PIN_OK:
			return ReaderEventSink.DisplayText.PIN_OK;
		case PLEASE_WAIT:
			return ReaderEventSink.DisplayText.PLEASE_WAIT;
		case PROCESSING_ERROR:
			return ReaderEventSink.DisplayText.PROCESSING_ERROR;
		case REMOVE_CARD:
			return ReaderEventSink.DisplayText.REMOVE_CARD;
		case USE_CHIP_READER:
			return ReaderEventSink.DisplayText.USE_CHIP_READER;
		case USE_MAG_STRIPE:
			return ReaderEventSink.DisplayText.USE_MAG_STRIPE;
		case TRY_AGAIN:
			return ReaderEventSink.DisplayText.TRY_AGAIN;
		case REFER_TO_YOUR_PAYMENT_DEVICE:
			return ReaderEventSink.DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE;
		case TRANSACTION_TERMINATED:
			return ReaderEventSink.DisplayText.TRANSACTION_TERMINATED;
		case TRY_ANOTHER_INTERFACE:
			return ReaderEventSink.DisplayText.TRY_ANOTHER_INTERFACE;
		case ONLINE_REQUIRED:
			return ReaderEventSink.DisplayText.ONLINE_REQUIRED;
		case PROCESSING:
			return ReaderEventSink.DisplayText.PROCESSING;
		case WELCOME:
			return ReaderEventSink.DisplayText.WELCOME;
		case PRESENT_ONLY_ONE_CARD:
			return ReaderEventSink.DisplayText.PRESENT_ONLY_ONE_CARD;
		case CAPK_LOADING_FAILED:
			return ReaderEventSink.DisplayText.CAPK_LOADING_FAILED;
		case LAST_PIN_TRY:
			return ReaderEventSink.DisplayText.LAST_PIN_TRY;
		case INSERT_OR_TAP_CARD:
			return ReaderEventSink.DisplayText.INSERT_OR_TAP_CARD;
		case SELECT_ACCOUNT:
			return ReaderEventSink.DisplayText.SELECT_ACCOUNT;
		case APPROVED_PLEASE_SIGN:
			return ReaderEventSink.DisplayText.APPROVED_PLEASE_SIGN;
		case TAP_CARD_AGAIN:
			return ReaderEventSink.DisplayText.TAP_CARD_AGAIN;
		case AUTHORISING:
			return ReaderEventSink.DisplayText.AUTHORISING;
		case INSERT_SWIPE_OR_TRY_ANOTHER_CARD:
			return ReaderEventSink.DisplayText.INSERT_SWIPE_OR_TRY_ANOTHER_CARD;
		case INSERT_OR_SWIPE_CARD:
			return ReaderEventSink.DisplayText.INSERT_OR_SWIPE_CARD;
		case MULTIPLE_CARDS_DETECTED:
			return ReaderEventSink.DisplayText.MULTIPLE_CARDS_DETECTED;
		default:
			return null;
		}
	}

	/**
	 * The null guard is needed because switching on a null enum throws NullPointerException.
	 */
	private static ReaderEventSink.CardDetectResult getCardDetectResult(
			ReaderStates.SwipeStatus swipeStatus) {
		if (swipeStatus == null)
			return null;
		switch (swipeStatus) {
		case NO_CARD:
			return ReaderEventSink.CardDetectResult.NO_CARD;
		case ICC:
			return ReaderEventSink.CardDetectResult.ICC;
		case NOT_ICC:
			return ReaderEventSink.CardDetectResult.NOT_ICC;
		case BAD_SWIPE:
			return ReaderEventSink.CardDetectResult.BAD_SWIPE;
		case MCR:
			return ReaderEventSink.CardDetectResult.MCR;
		case MAG_HEAD_FAIL:
			return ReaderEventSink.CardDetectResult.MAG_HEAD_FAIL;
		// A manually entered PAN is reported to the sink as MCR, the same result as a magnetic
		// stripe read.
		case MANUAL_PAN_ENTRY:
			return ReaderEventSink.CardDetectResult.MCR;
		case USE_ICC_CARD:
			return ReaderEventSink.CardDetectResult.USE_ICC_CARD;
		case TAP_CARD_DETECTED:
			return ReaderEventSink.CardDetectResult.TAP_CARD_DETECTED;
		default:
			return null;
		}
	}

	/**
	 * Translates the reader's transaction result one to one except APPROVED_OFFLINE; an unlisted
	 * result returns null.
	 */
	private static ReaderEventSink.TransactionOutcome getTransactionOutcome(
			ReaderStates.TransactionResult outcome) {
		if (outcome == null)
			return null;
		switch (outcome) {
		case APPROVED:
			return ReaderEventSink.TransactionOutcome.APPROVED;
		case TERMINATED:
			return ReaderEventSink.TransactionOutcome.TERMINATED;
		case DECLINED:
			return ReaderEventSink.TransactionOutcome.DECLINED;
		case CANCEL:
			return ReaderEventSink.TransactionOutcome.CANCEL;
		case CAPK_FAIL:
			return ReaderEventSink.TransactionOutcome.CAPK_FAIL;
		case NOT_ICC:
			return ReaderEventSink.TransactionOutcome.NOT_ICC;
		case CARD_BLOCKED:
			return ReaderEventSink.TransactionOutcome.CARD_BLOCKED;
		case APPROVED_OFFLINE:
			return ReaderEventSink.TransactionOutcome.APPROVED;
		case CARD_NOT_SUPPORTED:
			return ReaderEventSink.TransactionOutcome.CARD_NOT_SUPPORTED;
		case MISSING_MANDATORY_DATA:
			return ReaderEventSink.TransactionOutcome.MISSING_MANDATORY_DATA;
		case NO_EMV_APPS:
			return ReaderEventSink.TransactionOutcome.NO_EMV_APPS;
		case INVALID_ICC_DATA:
			return ReaderEventSink.TransactionOutcome.INVALID_ICC_DATA;
		case CONDITION_NOT_SATISFIED:
			return ReaderEventSink.TransactionOutcome.CONDITION_NOT_SATISFIED;
		case APPLICATION_BLOCKED:
			return ReaderEventSink.TransactionOutcome.APPLICATION_BLOCKED;
		case ICC_CARD_REMOVED:
			return ReaderEventSink.TransactionOutcome.ICC_CARD_REMOVED;
		default:
			return null;
		}
	}

	/**
	 * The only mapping helper that is an instance method; it reads no fields and returns the
	 * compound entry mode that matches each combined reader mode.
	 */
	private ReaderEventSink.EntryMode getEntryModeType(
			ReaderStates.CardReaderMode toolCardReaderMode) {
		if (toolCardReaderMode == null)
			return null;
		switch (toolCardReaderMode) {
		case MAGNETIC_CARD_SWIPE:
			return ReaderEventSink.EntryMode.SWIPE;
		case CONTACT_ICC:
			return ReaderEventSink.EntryMode.INSERT;
		case CONTACTLESS_ICC:
			return ReaderEventSink.EntryMode.TAP;
		case MAGNETIC_CARD_SWIPE_OR_CONTACT_ICC:
			return ReaderEventSink.EntryMode.SWIPE_OR_INSERT;
		case MAGNETIC_CARD_SWIPE_OR_CONTACTLESS_ICC:
			return ReaderEventSink.EntryMode.SWIPE_OR_TAP;
		case CONTACT_ICC_OR_CONTACTLESS_ICC:
			return ReaderEventSink.EntryMode.INSERT_OR_TAP;
		case MAGNETIC_CARD_SWIPE_OR_CONTACT_ICC_OR_CONTACTLESS_ICC:
			return ReaderEventSink.EntryMode.SWIPE_OR_INSERT_OR_TAP;
		default:
			return null;
		}
	}

}
