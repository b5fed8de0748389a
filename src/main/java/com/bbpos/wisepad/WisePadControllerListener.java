/*
 * Implements the reader sink's listener and relays each reader event to one WisePadController, so
 * the controller works with WisePadController types rather than the sink's types. Most callbacks
 * pass their arguments straight through. Callbacks that carry a sink enum first look up the enum's
 * ordinal in a lazily built static int table, then switch on the stored case number and forward
 * the matching controller constant; a slot left at 0, or a number with no case, is dropped. Card
 * info, result statuses and data types are converted by ObjectConverter, and the APDU and power-on
 * tables are unpacked into a string and a length. A USB disconnect and each of three USB errors
 * also reset WisePadController's static connection state before the controller is notified.
 */
package com.bbpos.wisepad;

import com.bbpos.audio.CardInfo;
import com.bbpos.audio.ReaderEventSink;
import com.bbpos.audio.ReaderEventSink.BatteryLevel;
import com.bbpos.audio.ReaderEventSink.CardDetectResult;
import com.bbpos.audio.ReaderEventSink.ChannelType;
import com.bbpos.audio.ReaderEventSink.DataType;
import com.bbpos.audio.ReaderEventSink.DisplayMessage;
import com.bbpos.audio.ReaderEventSink.EntryMode;
import com.bbpos.audio.ReaderEventSink.ErrorCode;
import com.bbpos.audio.ReaderEventSink.PhoneEntryOutcome;
import com.bbpos.audio.ReaderEventSink.PinEntryOutcome;
import com.bbpos.audio.ReaderEventSink.PrintOutcome;
import com.bbpos.audio.ReaderEventSink.ResultStatus;
import com.bbpos.audio.ReaderEventSink.TransactionOutcome;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Package-private and final. Each instance serves the one controller given to its constructor. The
 * static ordinal tables further down are shared by every instance and are built on first use.
 */
final class WisePadControllerListener implements ReaderEventSink.Listener {

	/**
	 * Receives every forwarded event and is assigned only in the constructor. If it is null, the
	 * first callback that forwards anything throws NullPointerException.
	 */
	private WisePadController controller;

	protected WisePadControllerListener(WisePadController controller) {
		this.controller = controller;
	}

	/**
	 * Reader-ready, reader-busy and battery-charging events stop here and never reach the
	 * controller.
	 */
	@Override
	public final void onReaderReady() {
	}

	@Override
	public final void onBluetoothConnected() {
		// Reports whatever the static BluetoothManager.currentDevice holds when the callback runs,
		// not a device carried by the event; onBluetoothDisconnected reads the same field.
		controller.notifyBluetoothConnected( BluetoothManager.currentDevice);
	}

	@Override
	public final void onBluetoothScanStopped() {
		controller.notifyBluetoothScanStopped();
	}

	@Override
	public final void onBluetoothDisconnected() {
		controller.notifyBluetoothDisconnected( BluetoothManager.currentDevice);
	}

	@Override
	public final void onReaderBusy() {
	}


	@Override
	public final void onAudioDevicePlugged() {
		controller.notifyAudioDevicePlugged();
	}

	@Override
	public final void onAudioDeviceUnplugged() {
		controller.notifyAudioDeviceUnplugged();
	}

	@Override
	public final void onUsbConnected() {
		controller.notifyUsbConnected();
	}

	@Override
	public final void onUsbDisconnected() {
		// Clear the connection state before notifying
		WisePadController.connected = false;
		// The link is nulled and the mode set to NONE before releaseConnection runs. onError
		// repeats these four steps for each of its three USB failure cases, so a change here
		// should be matched there.
		WisePadController.activeConnection = null;
		WisePadController.setConnectionMode( WisePadController.ConnectionMode.NONE);
		WisePadController.releaseConnection();
		// Runs after the reset, so a listener that queries WisePadController from this callback
		// already sees connected as false and the mode as NONE.
		controller.notifyUsbDisconnected();
	}


	/**
	 * Looks up the entry mode's ordinal in the cached table. For example, EntryMode.SWIPE_OR_TAP
	 * holds 5 and becomes CheckCardMode.SWIPE_OR_TAP. A mode with no table entry reads 0, matches
	 * no case, and the controller is not called.
	 */
	@Override
	public final void onWaitingForCard( EntryMode entryMode) {
		// The switch is on the stored case number, not on the raw ordinal, so reordering the sink
		// enum does not change which CheckCardMode is chosen.
		switch ( getCardModeOrdinals()[ entryMode.ordinal()]) {
			case 1:
				controller.notifyWaitingForCard( WisePadController.CheckCardMode.SWIPE);
				break;
			case 2:
				controller.notifyWaitingForCard( WisePadController.CheckCardMode.INSERT);
				break;
			case 3:
				controller.notifyWaitingForCard( WisePadController.CheckCardMode.TAP);
				break;
			case 4:
				controller.notifyWaitingForCard( WisePadController.CheckCardMode.SWIPE_OR_INSERT);
				break;
			case 5:
				controller.notifyWaitingForCard( WisePadController.CheckCardMode.SWIPE_OR_TAP);
				break;
			case 6:
				controller.notifyWaitingForCard( WisePadController.CheckCardMode.INSERT_OR_TAP);
				break;
			case 7:
				controller.notifyWaitingForCard( WisePadController.CheckCardMode.SWIPE_OR_INSERT_OR_TAP);
				break;
		}
	}

	@Override
	public final void onRequestSetAmount() {
		controller.notifyRequestSetAmount();
	}

	/**
	 * Terminal-time, server-check and referral requests, like the other empty callbacks, are
	 * consumed here without any notification.
	 */
	@Override
	public final void onRequestTerminalTime() {
	}

	@Override
	public final void onRequestServerCheck() {
	}

	@Override
	public final void onRequestReferral() {
	}

	@Override
	public final void onRequestClearDisplay() {
		controller.notifyRequestClearDisplay();
	}

	@Override
	public final void onIndexSelected(int i2) {
		controller.notifyIndexSelected(i2);
	}

	/**
	 * Most messages map by name onto a DisplayText. AMOUNT (1) and ENTER_AMOUNT (8) are swallowed,
	 * and ENTER_PIN (9) becomes a keypad PIN entry request instead of display text.
	 */
	@Override
	public final void onDisplayMessage(DisplayMessage displayMessage) {
		// The case numbers must match the values stored by getDisplayTextOrdinals; for example, a
		// message stored as 31 shows APPROVED_PLEASE_SIGN.
		switch ( getDisplayTextOrdinals()[displayMessage.ordinal()]) {
			// AMOUNT returns without notifying the controller.
			case 1:
				return;
			case 2:
				controller.notifyDisplayText( WisePadController.DisplayText.AMOUNT_OK_OR_NOT);
				return;
			case 3:
				controller.notifyDisplayText( WisePadController.DisplayText.APPROVED);
				return;
			case 4:
				controller.notifyDisplayText( WisePadController.DisplayText.CALL_YOUR_BANK);
				return;
			case 5:
				controller.notifyDisplayText( WisePadController.DisplayText.CANCEL_OR_ENTER);
				return;
			case 6:
				controller.notifyDisplayText( WisePadController.DisplayText.CARD_ERROR);
				return;
			case 7:
				controller.notifyDisplayText( WisePadController.DisplayText.DECLINED);
				return;
			// ENTER_AMOUNT returns without notifying, the same as AMOUNT.
			case 8:
				return;
			// ENTER_PIN is reported through notifyPinEntryRequest with KEYPAD, the same call
			// onPinEntryRequest makes for ChannelType.KEYPAD. The break leaves the switch and the
			// method ends, so it behaves like the returns around it.
			case 9:
				controller.notifyPinEntryRequest( WisePadController.PinEntrySource.KEYPAD);
				break;
			case 10:
				controller.notifyDisplayText( WisePadController.DisplayText.INCORRECT_PIN);
				return;
			case 11:
				controller.notifyDisplayText( WisePadController.DisplayText.INSERT_CARD);
				return;
			case 12:
				controller.notifyDisplayText( WisePadController.DisplayText.NOT_ACCEPTED);
				return;
			case 13:
				controller.notifyDisplayText( WisePadController.DisplayText.PIN_OK);
				return;
			case 14:
				controller.notifyDisplayText( WisePadController.DisplayText.PLEASE_WAIT);
				return;
			case 15:
				controller.notifyDisplayText( WisePadController.DisplayText.PROCESSING_ERROR);
				return;
			case 16:
				controller.notifyDisplayText( WisePadController.DisplayText.REMOVE_CARD);
				return;
			case 17:
				controller.notifyDisplayText( WisePadController.DisplayText.USE_CHIP_READER);
				return;
			case 18:
				controller.notifyDisplayText( WisePadController.DisplayText.USE_MAG_STRIPE);
				return;
			case 19:
				controller.notifyDisplayText( WisePadController.DisplayText.TRY_AGAIN);
				return;
			case 20:
				controller.notifyDisplayText( WisePadController.DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE);
				return;
			case 21:
				controller.notifyDisplayText( WisePadController.DisplayText.TRANSACTION_TERMINATED);
				return;
			case 22:
				controller.notifyDisplayText( WisePadController.DisplayText.TRY_ANOTHER_INTERFACE);
				return;
			case 23:
				controller.notifyDisplayText( WisePadController.DisplayText.ONLINE_REQUIRED);
				return;
			case 24:
				controller.notifyDisplayText( WisePadController.DisplayText.PROCESSING);
				return;
			case 25:
				controller.notifyDisplayText( WisePadController.DisplayText.WELCOME);
				return;
			case 26:
				controller.notifyDisplayText( WisePadController.DisplayText.PRESENT_ONLY_ONE_CARD);
				return;
			case 27:
				controller.notifyDisplayText( WisePadController.DisplayText.CAPK_LOADING_FAILED);
				return;
			case 28:
				controller.notifyDisplayText( WisePadController.DisplayText.LAST_PIN_TRY);
				return;
			case 29:
				controller.notifyDisplayText( WisePadController.DisplayText.INSERT_OR_TAP_CARD);
				return;
			case 30:
				controller.notifyDisplayText( WisePadController.DisplayText.SELECT_ACCOUNT);
				return;
			case 31:
				controller.notifyDisplayText( WisePadController.DisplayText.APPROVED_PLEASE_SIGN);
				return;
			case 32:
				controller.notifyDisplayText( WisePadController.DisplayText.TAP_CARD_AGAIN);
				return;
			case 33:
				controller.notifyDisplayText(WisePadController.DisplayText.AUTHORISING);
				return;
			case 34:
				controller.notifyDisplayText(WisePadController.DisplayText.INSERT_SWIPE_OR_TRY_ANOTHER_CARD);
				return;
			case 35:
				controller.notifyDisplayText(WisePadController.DisplayText.INSERT_OR_SWIPE_CARD);
				return;
			case 36:
				controller.notifyDisplayText(WisePadController.DisplayText.MULTIPLE_CARDS_DETECTED);
				return;
			// Reached for a slot still at 0, meaning the message has no table entry, so no text is
			// shown.
			default:
				return;
		}	
	}

	@Override
	public final void onRequestFinalConfirm() {
		controller.notifyRequestFinalConfirm();
	}

	/**
	 * The request string goes to the controller unchanged, as do the referral and advice request
	 * strings.
	 */
	@Override
	public final void onOnlineProcessRequest(String s) {
		controller.notifyOnlineProcessRequest(s);
	}

	/**
	 * PHONE is stored as 1 and KEYPAD as 2. Any other channel type reads 0 and produces no
	 * request.
	 */
	@Override
	public final void onPinEntryRequest(ChannelType channelType) {
		switch ( getPinEntrySourceOrdinals()[channelType.ordinal()]) {
			case 1:
				controller.notifyPinEntryRequest( WisePadController.PinEntrySource.PHONE);
				break;
			case 2:
				controller.notifyPinEntryRequest( WisePadController.PinEntrySource.KEYPAD);
				break;
		}
	}

	/**
	 * The int and the flag are passed through without range checks.
	 */
	@Override
	public final void onPrintDataRequest(int i2, boolean z) {
		controller.notifyPrintDataRequest(i2, z);
	}

	@Override
	public final void onSelectApplication(List<String> list) {
		// The cast requires the sink to pass an ArrayList or a subclass of it. Any other List
		// implementation throws ClassCastException here, before the controller is called.
		controller.notifySelectApplication( (ArrayList<String>) list);
	}

	@Override
	public final void onPrintDataCancelled() {
		controller.notifyPrintDataCancelled();
	}

	@Override
	public final void onPrintDataEnd() {
		controller.notifyPrintDataEnd();
	}

	@Override
	public final void onReferProcessRequest(String s) {
		controller.notifyReferProcessRequest(s);
	}

	@Override
	public final void onDeviceInfo(Hashtable<String, String> hashtable) {
		// The sink's table is handed over as is; this class neither copies it nor reads it.
		controller.notifyDeviceInfo( hashtable);
	}

	@Override
	public final void onCancelCheckCardResult(boolean z) {
		controller.notifyCancelCheckCardResult(z);
	}

	/**
	 * Always notifies the controller, even when there is no table.
	 */
	@Override
	public final void onApduResult(boolean z, Hashtable<String, String> hashtable) {
		// A null table is reported as an empty APDU string with length 0.
		if (hashtable == null) {
			controller.notifyApduResult( z, "", 0);
			return;
		}

		// A missing apdu key becomes the empty string, so the length call below never dereferences
		// null.
		String apdu = hashtable.get( "apdu");
		if (apdu == null) {
			apdu = "";
		}

		// The default length is the string's character count; for example, apdu ABCDEF gives 6. A
		// parseable apduLength entry such as 3 replaces that default.
		int apduLength = apdu.length( );
		try {
			// Integer.parseInt throws NumberFormatException for a missing (null) or non-numeric
			// entry. The catch absorbs it, so the string-length default stands.
			apduLength = Integer.parseInt( hashtable.get( "apduLength"));
		}
		catch (Exception e) {
			// Fall back to the length of the APDU string
		}
		controller.notifyApduResult( z, apdu, apduLength);
	}

	@Override
	public final void onBatchData(String s) {
		controller.notifyBatchData(s);
	}

	@Override
	public final void onAmountConfirmResult(boolean z) {
		controller.notifyAmountConfirmResult(z);
	}

	@Override
	public final void onCardInfo(CardInfo cardInfo) {
		// ObjectConverter builds the controller's CardInfo from the sink's CardInfo before
		// forwarding.
		controller.notifyCardInfo( ObjectConverter.convertCardInfo( cardInfo));
	}

	/**
	 * Converts each sink CardInfo, in list order, into a newly created ArrayList. An empty list is
	 * forwarded as an empty list, and a null list throws at size().
	 */
	@Override
	public final void onCardInfoList(List<CardInfo> list) {
		List<WisePadController.CardInfo> arrayList = new ArrayList<WisePadController.CardInfo>( );
		for (int i2 = 0; i2 < list.size(); i2++) {
			arrayList.add( ObjectConverter.convertCardInfo( list.get( i2)));
		}
		controller.notifyCardInfoList( arrayList);
	}

	@Override
	public final void onReversalData(String s) {
		controller.notifyReversalData(s);
	}

	/**
	 * NO_CARD maps to NONE and the other eight outcomes keep their names. The hashtable is passed
	 * through unchanged, and an outcome with no table slot returns before any notification.
	 */
	@Override
	public final void onCheckCardResult(CardDetectResult cardDetectResult, Hashtable<String, String> hashtable) {
		WisePadController.CheckCardResult checkCardResult;
		// Uses the same table as onCheckCardResultText, so a change to a stored number affects
		// both switches.
		switch ( getCheckCardResultOrdinals()[cardDetectResult.ordinal()]) {
			case 1:
				checkCardResult = WisePadController.CheckCardResult.NONE;
				break;
			case 2:
				checkCardResult = WisePadController.CheckCardResult.ICC;
				break;
			case 3:
				checkCardResult = WisePadController.CheckCardResult.NOT_ICC;
				break;
			case 4:
				checkCardResult = WisePadController.CheckCardResult.BAD_SWIPE;
				break;
			case 5:
				checkCardResult = WisePadController.CheckCardResult.MCR;
				break;
			case 6:
				checkCardResult = WisePadController.CheckCardResult.MAG_HEAD_FAIL;
				break;
			case 7:
				checkCardResult = WisePadController.CheckCardResult.TAP_CARD_DETECTED;
				break;
			case 8:
				checkCardResult = WisePadController.CheckCardResult.USE_ICC_CARD;
				break;
			case 9:
				checkCardResult = WisePadController.CheckCardResult.KEY_ERROR;
				break;
			// Reached for slot value 0, so the controller is not told about the card check.
			default:
				return;
		}
		controller.notifyCheckCardResult( checkCardResult, hashtable);	
	}

	@Override
	public final void onAmountResult(Hashtable<String, String> hashtable) {
		controller.notifyAmountResult(hashtable);
	}

	@Override
	public final void onPowerOffIccResult(boolean z) {
		controller.notifyPowerOffIccResult(z);
	}

	@Override
	public final void onEmvCardDataResult(boolean z, String s) {
		controller.notifyEmvCardDataResult(z, s);
	}

	@Override
	public final void onEmvCardNumberResult(boolean z, String s) {
		controller.notifyEmvCardNumberResult(z, s);
	}

	@Override
	public final void onAdviceProcessRequest(String s) {
		controller.notifyAdviceProcessRequest(s);
	}

	@Override
	public final void onEmvLoadLog(String[] strArr) {
		controller.notifyEmvLoadLog( strArr);
	}

	@Override
	public final void onEmvReport(String s) {
		controller.notifyEmvReport(s);
	}

	@Override
	public final void onKeypadResponse(Hashtable<String, String> hashtable) {
		controller.notifyKeypadResponse( hashtable);
	}

	@Override
	public final void onEmvReportList(String[] strArr) {
		controller.notifyEmvReportList( strArr);
	}

	@Override
	public final void onBatteryCharging() {
	}

	@Override
	public final void onSetAmountResult(boolean z) {
		controller.notifySetAmountResult(z);
	}

	@Override
	public final void onEncryptDataResult(boolean z, Hashtable<String, String> hashtable) {
		controller.notifyEncryptDataResult( z, hashtable);
	}

	@Override
	public final void onEncryptPinResult(Hashtable<String, String> hashtable) {
		// Forwards to onReturnEncryptPinResult rather than to a notify method; the table passes
		// through unchanged.
		controller.onReturnEncryptPinResult( hashtable);
	}

	@Override
	public final void onEmvDataList(boolean z, Hashtable<String, String> hashtable) {
		controller.notifyEmvDataList( z, hashtable);
	}

	/**
	 * NFC APDU results are consumed without notification.
	 */
	@Override
	public final void onNfcApduResult(Hashtable<String, String> hashtable) {
	}

	/**
	 * Shares the check-card table but handles only cases 1 to 6. TAP_CARD_DETECTED, USE_ICC_CARD
	 * and KEY_ERROR (slots 7, 8 and 9) fall to default and produce no text notification.
	 */
	@Override
	public final void onCheckCardResultText(CardDetectResult cardDetectResult, String str) {
		WisePadController.CheckCardResult checkCardResult;
		switch ( getCheckCardResultOrdinals()[cardDetectResult.ordinal()]) {
			case 1:
				checkCardResult = WisePadController.CheckCardResult.NONE;
				break;
			case 2:
				checkCardResult = WisePadController.CheckCardResult.ICC;
				break;
			case 3:
				checkCardResult = WisePadController.CheckCardResult.NOT_ICC;
				break;
			case 4:
				checkCardResult = WisePadController.CheckCardResult.BAD_SWIPE;
				break;
			case 5:
				checkCardResult = WisePadController.CheckCardResult.MCR;
				break;
			case 6:
				checkCardResult = WisePadController.CheckCardResult.MAG_HEAD_FAIL;
				break;
			default:
				return;
		}
		controller.notifyCheckCardResultText( checkCardResult, str);	
	}

	/**
	 * Stored values are ENTERED 1, TIMEOUT 2, CANCEL 3, WRONG_LENGTH 4 and BYPASS 5. The entered
	 * string is forwarded as given, and an outcome with no slot is dropped.
	 */
	@Override
	public final void onPhoneEntryResult(PhoneEntryOutcome phoneEntryOutcome, String str) {
		WisePadController.PhoneEntryResult phoneEntryResult;
		switch ( getPhoneEntryResultOrdinals()[phoneEntryOutcome.ordinal()]) {
			case 1:
				phoneEntryResult = WisePadController.PhoneEntryResult.ENTERED;
				break;
			case 2:
				phoneEntryResult = WisePadController.PhoneEntryResult.TIMEOUT;
				break;
			case 3:
				phoneEntryResult = WisePadController.PhoneEntryResult.CANCEL;
				break;
			case 4:
				phoneEntryResult = WisePadController.PhoneEntryResult.WRONG_LENGTH;
				break;
			case 5:
				phoneEntryResult = WisePadController.PhoneEntryResult.BYPASS;
				break;
			default:
				return;
		}
		controller.notifyPhoneEntryResult( phoneEntryResult, str);	
	}

	/**
	 * All seven outcomes map by name. The numbering differs from the phone-entry table (BYPASS is
	 * 2 here but 5 there), so each switch must match its own table.
	 */
	@Override
	public final void onPinEntryResult( PinEntryOutcome pinEntryOutcome, Hashtable<String, String> hashtable) {
		WisePadController.PinEntryResult pinEntryResult;
		switch ( getPinEntryResultOrdinals()[ pinEntryOutcome.ordinal( )]) {
			case 1:
				pinEntryResult = WisePadController.PinEntryResult.ENTERED;
				break;
			case 2:
				pinEntryResult = WisePadController.PinEntryResult.BYPASS;
				break;
			case 3:
				pinEntryResult = WisePadController.PinEntryResult.CANCEL;
				break;
			case 4:
				pinEntryResult = WisePadController.PinEntryResult.TIMEOUT;
				break;
			case 5:
				pinEntryResult = WisePadController.PinEntryResult.KEY_ERROR;
				break;
			case 6:
				pinEntryResult = WisePadController.PinEntryResult.WRONG_PIN_LENGTH;
				break;
			case 7:
				pinEntryResult = WisePadController.PinEntryResult.INCORRECT_PIN;
				break;
			default:
				return;
		}
		controller.notifyPinEntryResult( pinEntryResult, hashtable);	
	}

	@Override
	public final void onDevicePresence(boolean z) {
		controller.notifyDevicePresence(z);
	}

	/**
	 * Unlike onApduResult, the length defaults to 0 rather than the ATR's string length, and atr
	 * and ksn stay null when their keys are absent.
	 */
	@Override
	public final void onPowerOnIccResult(boolean z, Hashtable<String, String> hashtable) {
		// A null table still notifies the controller, with null KSN, null ATR and length 0.
		if (hashtable == null) {
			controller.notifyPowerOnIccResult( z, null, null, 0);
			return;
		}
		String atr = hashtable.get( "atr");
		int atrLength = 0;
		try {
			// A missing or non-numeric atrLength makes parseInt throw. The catch keeps 0 even when
			// an ATR string is present.
			atrLength = Integer.parseInt( hashtable.get( "atrLength"));
		}
		catch (Exception e) {
			// No usable length: report 0, as for a missing table
		}
		// The KSN is read straight from the table at call time and may be null.
		controller.notifyPowerOnIccResult( z, hashtable.get( "ksn"), atr, atrLength);
	}

	/**
	 * The five print outcomes map by name, with SUCCESS stored as 1 through PRINTER_ERROR as 5. An
	 * outcome with no slot sends nothing.
	 */
	@Override
	public final void onPrintResult(PrintOutcome printOutcome) {
		switch ( getPrintResultOrdinals()[printOutcome.ordinal()]) {
			case 1:
				controller.notifyPrintResult( WisePadController.PrintResult.SUCCESS);
				break;
			case 2:
				controller.notifyPrintResult( WisePadController.PrintResult.NO_PAPER);
				break;
			case 3:
				controller.notifyPrintResult( WisePadController.PrintResult.WRONG_CMD);
				break;
			case 4:
				controller.notifyPrintResult( WisePadController.PrintResult.OVERHEAT);
				break;
			case 5:
				controller.notifyPrintResult( WisePadController.PrintResult.PRINTER_ERROR);
				break;
		}
	}


	@Override
	public final void onReadSettingResult(ResultStatus resultStatus, String s) {
		// ObjectConverter translates the sink status; the setting string passes through unchanged.
		controller.notifyReadSettingResult( ObjectConverter.convertResultStatus(resultStatus), s);
	}

	@Override
	public final void onTransactionLog(String s) {
		controller.notifyTransactionLog(s);
	}

	/**
	 * Fifteen outcomes map by name. NOT_ACCEPTED (16) is reported as DECLINED and SELECT_APP_FAIL
	 * (17) as TERMINATED, so the controller receives the same constant for each pair.
	 */
	@Override
	public final void onTransactionResult(TransactionOutcome transactionResult) {
		WisePadController.TransactionResult emvResult;
		// An outcome with no table entry reads 0, falls to default, and returns without notifying.
		switch ( getTransactionResultOrdinals()[transactionResult.ordinal()]) {
			case 1:
				emvResult = WisePadController.TransactionResult.APPROVED;
				break;
			case 2:
				emvResult = WisePadController.TransactionResult.TERMINATED;
				break;
			case 3:
				emvResult = WisePadController.TransactionResult.DECLINED;
				break;
			case 4:
				emvResult = WisePadController.TransactionResult.CANCEL;
				break;
			case 5:
				emvResult = WisePadController.TransactionResult.CAPK_FAIL;
				break;
			case 6:
				emvResult = WisePadController.TransactionResult.NOT_ICC;
				break;
			case 7:
				emvResult = WisePadController.TransactionResult.CARD_BLOCKED;
				break;
			case 8:
				emvResult = WisePadController.TransactionResult.DEVICE_ERROR;
				break;
			case 9:
				emvResult = WisePadController.TransactionResult.CARD_NOT_SUPPORTED;
				break;
			case 10:
				emvResult = WisePadController.TransactionResult.MISSING_MANDATORY_DATA;
				break;
			case 11:
				emvResult = WisePadController.TransactionResult.NO_EMV_APPS;
				break;
			case 12:
				emvResult = WisePadController.TransactionResult.INVALID_ICC_DATA;
				break;
			case 13:
				emvResult = WisePadController.TransactionResult.CONDITION_NOT_SATISFIED;
				break;
			case 14:
				emvResult = WisePadController.TransactionResult.APPLICATION_BLOCKED;
				break;
			case 15:
				emvResult = WisePadController.TransactionResult.ICC_CARD_REMOVED;
				break;
			case 16:
				emvResult = WisePadController.TransactionResult.DECLINED;
				break;
			case 17:
				emvResult = WisePadController.TransactionResult.TERMINATED;
				break;
			default:
				return;
		}
		// A new empty Hashtable is passed on every call, because this callback receives no data
		// table from the sink.
		controller.notifyTransactionResult( emvResult, new Hashtable<String, String>( ));	
	}

	@Override
	public final void onDisableInputAmountResult(boolean z) {
		controller.notifyDisableInputAmountResult(z);
	}

	@Override
	public final void onUpdateSettingResult( ResultStatus resultStatus) {
		// Only the converted status is forwarded; there is no payload.
		controller.notifyUpdateSettingResult( ObjectConverter.convertResultStatus( resultStatus));
	}

	@Override
	public final void onBatchApduResult(Hashtable<Integer, String> hashtable) {
		controller.notifyBatchApduResult(hashtable);
	}

	@Override
	public final void onCapkLocation(String s) {
		controller.notifyCapkLocation(s);
	}

	@Override
	public final void onDeviceReset() {
		controller.notifyDeviceReset();
	}

	@Override
	public final void onPowerButtonPressed() {
		controller.notifyPowerButtonPressed();
	}

	/**
	 * LOW is stored as 1 and CRITICALLY_LOW as 2. Any other level reads 0 and is ignored.
	 */
	@Override
	public final void onBatteryLow(BatteryLevel batteryLevel) {
		switch ( getBatteryStatusOrdinals()[batteryLevel.ordinal()]) {
			case 1:
				controller.notifyBatteryLow( WisePadController.BatteryStatus.LOW);
				break;
			case 2:
				controller.notifyBatteryLow( WisePadController.BatteryStatus.CRITICALLY_LOW);
				break;
		}
	}

	/**
	 * Standby and scan events end here with no controller call.
	 */
	@Override
	public final void onStandbyEntered() {
	}


	@Override
	public final void onScanTimeout() {
	}

	@Override
	public final void onScanStopped() {
	}

	/**
	 * Several sink codes share one controller error. CMD_NOT_AVAILABLE and CMD_NOT_SUPPORT both
	 * give CMD_NOT_AVAILABLE, WAITING_FOR_DEVICE gives DEVICE_BUSY, and ILLEGAL_STATE and
	 * FAIL_TO_START_BTV2 both give FAIL_TO_START_BTV2.
	 */
	@Override
	public final void onError(ErrorCode errorCode, String str) {
		switch ( getErrorOrdinals()[errorCode.ordinal()]) {
			case 1:
				controller.notifyError( WisePadController.Error.CMD_NOT_AVAILABLE, str);
				break;
			case 2:
				controller.notifyError( WisePadController.Error.CMD_NOT_AVAILABLE, str);
				break;
			case 3:
				controller.notifyError( WisePadController.Error.COMM_ERROR, str);
				break;
			case 4:
				controller.notifyError( WisePadController.Error.COMM_LINK_UNINITIALIZED, str);
				break;
			case 5:
				controller.notifyError( WisePadController.Error.CRC_ERROR, str);
				break;
			case 6:
				controller.notifyError( WisePadController.Error.DEVICE_BUSY, str);
				break;
			// FIRMWARE_NOT_SUPPORTED (7) produces no notification, and neither does
			// VOLUME_WARNING_NOT_ACCEPTED (12) further down.
			case 7:
				break;
			case 8:
				controller.notifyError( WisePadController.Error.INPUT_INVALID, str);
				break;
			case 9:
				controller.notifyError( WisePadController.Error.CASHBACK_NOT_SUPPORTED, str);
				break;
			case 10:
				controller.notifyError( WisePadController.Error.TIMEOUT, str);
				break;
			case 11:
				controller.notifyError( WisePadController.Error.UNKNOWN, str);
				break;
			case 12:
				break;
			case 13:
				controller.notifyError( WisePadController.Error.DEVICE_BUSY, str);
				break;
			case 14:
				controller.notifyError( WisePadController.Error.INVALID_FUNCTION_IN_CURRENT_MODE, str);
				break;
			case 15:
				controller.notifyError( WisePadController.Error.FAIL_TO_START_BTV2, str);
				break;
			case 16:
				controller.notifyError( WisePadController.Error.FAIL_TO_START_BTV2, str);
				break;
			// Values 17, 18 and 19 (FAIL_TO_START_BTV4, FAIL_TO_START_AUDIO and
			// BTV4_NOT_SUPPORTED) are stored by the table but have no case, so those errors are
			// dropped. Codes absent from the table read 0 and are dropped too.
			case 20:
				controller.notifyError( WisePadController.Error.FAIL_TO_START_SERIAL, str);
				break;
			// Each USB failure clears connected, the active connection and the mode, then releases
			// the connection before notifying. This is the same reset onUsbDisconnected performs,
			// so the controller sees no live link when the error arrives.
			case 21:
				WisePadController.connected = false;
				WisePadController.activeConnection = null;
				WisePadController.setConnectionMode( WisePadController.ConnectionMode.NONE);
				WisePadController.releaseConnection();
				controller.notifyError( WisePadController.Error.USB_DEVICE_NOT_FOUND, str);
				break;
			case 22:
				WisePadController.connected = false;
				WisePadController.activeConnection = null;
				WisePadController.setConnectionMode( WisePadController.ConnectionMode.NONE);
				WisePadController.releaseConnection();
				controller.notifyError( WisePadController.Error.USB_DEVICE_PERMISSION_DENIED, str);
				break;
			case 23:
				WisePadController.connected = false;
				WisePadController.activeConnection = null;
				WisePadController.setConnectionMode( WisePadController.ConnectionMode.NONE);
				WisePadController.releaseConnection();
				controller.notifyError( WisePadController.Error.USB_NOT_SUPPORTED, str);
				break;
			case 24:
				controller.notifyError( WisePadController.Error.CHANNEL_BUFFER_FULL, str);
				break;
			case 25:
				controller.notifyError( WisePadController.Error.BLUETOOTH_PERMISSION_DENIED, str);
				break;
		}
	}


	/**
	 * NFC card, BLE and keep-alive events are consumed without notification.
	 */
	@Override
	public final void onNfcCardRemoved() {
	}

	@Override
	public final void onBleScanStopped() {
	}

	@Override
	public final void onBleScanTimeout() {
	}

	@Override
	public final void onKeepAlive() {
	}

	@Override
	public final void onNfcDataExchangeResult(boolean z, Hashtable<String, String> hashtable) {
		controller.notifyNfcDataExchangeResult(z, hashtable);
	}

	@Override
	public final void onEnableInputAmountResult(boolean z) {
		controller.notifyEnableInputAmountResult(z);
	}
	
	@Override
	public final void onInjectSessionKeyResult(boolean arg0, Hashtable<String, String> arg1) {
		controller.notifyInjectSessionKeyResult( arg0, arg1);
	}

	
	@Override
	public final void onPowerDown( ) {
		controller.notifyPowerDown( );
	}

	@Override
	public final void onUartStateChanged( boolean isXzUart) {
		controller.notifyUartStateChanged( isXzUart);
	}

	@Override
	public final void onUartStateQueried( boolean isXzUart) {
		controller.notifyUartStateQueried( isXzUart);
	}

	@Override
	public final void onBleConnected() {
	}

	@Override
	public final void onNfcCardDetected( ) {
	}

	@Override
	public final void onBleDisconnected( ) {
	}

	@Override
	public final void onTmsUpdateResult(boolean arg0, Hashtable<String, Object> arg1) {
		controller.notifyTmsUpdateResult( arg0, arg1);
	}

	@Override
	public final void onTmsReadResult(boolean arg0, Hashtable<String, Object> arg1) {
		controller.notifyTmsReadResult( arg0, arg1);
	}

	@Override
	public final void onRemoveCaFilesResult(boolean arg0, Hashtable<String, ResultStatus> arg1) {
		// ObjectConverter converts each ResultStatus in the table before forwarding; the overall
		// flag passes through unchanged.
		controller.notifyRemoveCaFilesResult( arg0, ObjectConverter.convertResultStatusTable( arg1));
	}

	@Override
	public final void onRemoveCaFileByIndexResult(boolean arg0, Hashtable<String, ResultStatus> arg1) {
		controller.notifyRemoveCaFileByIndexResult( arg0, ObjectConverter.convertResultStatusTable( arg1));
	}

	/**
	 * ICC data reads and PIN bypass results are not forwarded.
	 */
	@Override
	public final void onIccDataRead(Hashtable<String, Object> arg0) {}

	@Override
	public final void onPinBypassResult(boolean arg0, Hashtable<String, String> arg1){
	}

	@Override
	public final void onDataUpdate( DataType dataType, String data) {
		// The data type is converted by ObjectConverter and the data string is forwarded
		// unchanged.
		controller.notifyDataUpdate( ObjectConverter.convertDataType( dataType), data);
	}

	@Override
	public final void onSerialDisconnected() {
		controller.notifySerialDisconnected();
	}


	/**
	 * Maps an EntryMode ordinal to the case number used in onWaitingForCard. It stays null until
	 * the first lookup.
	 */
	private static int[] cardModeOrdinals;

	/**
	 * Builds the table once and caches it; every slot starts at 0, which no switch handles. Each
	 * assignment has its own try, so if the EntryMode class loaded at run time lacks a constant,
	 * the NoSuchFieldError leaves only that slot at 0 and the other slots still fill.
	 */
	private static int[] getCardModeOrdinals() {
		if ( cardModeOrdinals != null) {
			return cardModeOrdinals;
		}
		// Sized from values() at run time, so every ordinal the loaded enum can return is a valid
		// index.
		int[] iArr = new int[ EntryMode.values().length];
		try {
			iArr[ EntryMode.INSERT.ordinal( )] = 2;
		} catch (NoSuchFieldError unused) {
		}
		try {
			iArr[ EntryMode.INSERT_OR_TAP.ordinal( )] = 6;
		} catch (NoSuchFieldError unused2) {
		}
		try {
			iArr[ EntryMode.SWIPE.ordinal( )] = 1;
		} catch (NoSuchFieldError unused3) {
		}
		try {
			iArr[ EntryMode.SWIPE_OR_INSERT.ordinal( )] = 4;
		} catch (NoSuchFieldError unused4) {
		}
		try {
			iArr[ EntryMode.SWIPE_OR_INSERT_OR_TAP.ordinal( )] = 7;
		} catch (NoSuchFieldError unused5) {
		}
		try {
			iArr[ EntryMode.SWIPE_OR_TAP.ordinal( )] = 5;
		} catch (NoSuchFieldError unused6) {
		}
		try {
			iArr[ EntryMode.TAP.ordinal( )] = 3;
		} catch (NoSuchFieldError unused7) {
		}
		// Stored only after every slot is set, so later calls return this same fully filled array.
		cardModeOrdinals = iArr;
		return iArr;
	}

	/**
	 * Maps a DisplayMessage ordinal to the case number used in onDisplayMessage. It stays null
	 * until the first message.
	 */
	private static int[] displayTextOrdinals;

	/**
	 * Entries are set in alphabetical order of constant name, but the stored numbers follow the
	 * case order of onDisplayMessage. For example, APPROVED_PLEASE_SIGN stores 31, which that
	 * switch turns into DisplayText.APPROVED_PLEASE_SIGN.
	 */
	private static int[] getDisplayTextOrdinals() {
		if ( displayTextOrdinals != null) {
			return displayTextOrdinals;
		}
		int[] iArr = new int[ DisplayMessage.values().length];
		try {
			// Slot 1 marks AMOUNT so that it reaches the case that returns silently, rather than
			// default.
			iArr[ DisplayMessage.AMOUNT.ordinal( )] = 1;
		} catch (NoSuchFieldError unused) {
		}
		try {
			iArr[ DisplayMessage.AMOUNT_OK_OR_NOT.ordinal( )] = 2;
		} catch (NoSuchFieldError unused2) {
		}
		try {
			iArr[ DisplayMessage.APPROVED.ordinal()] = 3;
		} catch (NoSuchFieldError unused3) {
		}
		try {
			iArr[ DisplayMessage.APPROVED_PLEASE_SIGN.ordinal()] = 31;
		} catch (NoSuchFieldError unused32) {
		}
		try {
			iArr[ DisplayMessage.AUTHORISING.ordinal()] = 33;
		} catch (NoSuchFieldError unused4) {
		}
		try {
			iArr[ DisplayMessage.CALL_YOUR_BANK.ordinal()] = 4;
		} catch (NoSuchFieldError unused5) {
		}
		try {
			iArr[ DisplayMessage.CANCEL_OR_ENTER.ordinal()] = 5;
		} catch (NoSuchFieldError unused6) {
		}
		try {
			iArr[ DisplayMessage.CAPK_LOADING_FAILED.ordinal()] = 27;
		} catch (NoSuchFieldError unused33) {
		}
		try {
			iArr[ DisplayMessage.CARD_ERROR.ordinal()] = 6;
		} catch (NoSuchFieldError unused7) {
		}
		try {
			iArr[ DisplayMessage.DECLINED.ordinal()] = 7;
		} catch (NoSuchFieldError unused8) {
		}
		try {
			iArr[ DisplayMessage.ENTER_AMOUNT.ordinal( )] = 8;
		} catch (NoSuchFieldError unused9) {
		}
		try {
			// ENTER_PIN stores 9, the case that sends a keypad PIN entry request instead of text.
			iArr[ DisplayMessage.ENTER_PIN.ordinal( )] = 9;
		} catch (NoSuchFieldError unused10) {
		}
		try {
			iArr[ DisplayMessage.INCORRECT_PIN.ordinal( )] = 10;
		} catch (NoSuchFieldError unused11) {
		}
		try {
			iArr[ DisplayMessage.INSERT_CARD.ordinal( )] = 11;
		} catch (NoSuchFieldError unused34) {
		}
		try {
			iArr[ DisplayMessage.INSERT_OR_SWIPE_CARD.ordinal( )] = 35;
		} catch (NoSuchFieldError unused35) {
		}
		try {
			iArr[ DisplayMessage.INSERT_OR_TAP_CARD.ordinal( )] = 29;
		} catch (NoSuchFieldError unused29) {
		}
		try {
			iArr[ DisplayMessage.INSERT_SWIPE_OR_TRY_ANOTHER_CARD.ordinal( )] = 34;
		} catch (NoSuchFieldError unused36) {
		}
		try {
			iArr[ DisplayMessage.LAST_PIN_TRY.ordinal( )] = 28;
		} catch (NoSuchFieldError unused37) {
		}
		try {
			iArr[ DisplayMessage.MULTIPLE_CARDS_DETECTED.ordinal( )] = 36;
		} catch (NoSuchFieldError unused38) {
		}
		try {
			iArr[ DisplayMessage.NOT_ACCEPTED.ordinal()] = 12;
		} catch (NoSuchFieldError unused12) {
		}
		try {
			iArr[ DisplayMessage.ONLINE_REQUIRED.ordinal()] = 23;
		} catch (NoSuchFieldError unused13) {
		}
		try {
			iArr[ DisplayMessage.PIN_OK.ordinal()] = 13;
		} catch (NoSuchFieldError unused14) {
		}
		try {
			iArr[ DisplayMessage.PLEASE_WAIT.ordinal()] = 14;
		} catch (NoSuchFieldError unused15) {
		}
		try {
			iArr[ DisplayMessage.PRESENT_ONLY_ONE_CARD.ordinal()] = 26;
		} catch (NoSuchFieldError unused31) {
		}
		try {
			iArr[ DisplayMessage.PROCESSING.ordinal()] = 24;
		} catch (NoSuchFieldError unused16) {
		}
		try {
			iArr[ DisplayMessage.PROCESSING_ERROR.ordinal()] = 15;
		} catch (NoSuchFieldError unused17) {
		}
		try {
			iArr[ DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE.ordinal()] = 20;
		} catch (NoSuchFieldError unused18) {
		}
		try {
			iArr[ DisplayMessage.REMOVE_CARD.ordinal()] = 16;
		} catch (NoSuchFieldError unused19) {
		}
		try {
			iArr[ DisplayMessage.SELECT_ACCOUNT.ordinal()] = 30;
		} catch (NoSuchFieldError unused30) {
		}
		try {
			iArr[ DisplayMessage.TAP_CARD_AGAIN.ordinal()] = 32;
		} catch (NoSuchFieldError unused321) {
		}
		try {
			iArr[ DisplayMessage.TRANSACTION_TERMINATED.ordinal()] = 21;
		} catch (NoSuchFieldError unused20) {
		}
		try {
			iArr[ DisplayMessage.TRY_AGAIN.ordinal()] = 19;
		} catch (NoSuchFieldError unused21) {
		}
		try {
			iArr[ DisplayMessage.TRY_ANOTHER_INTERFACE.ordinal()] = 22;
		} catch (NoSuchFieldError unused22) {
		}
		try {
			iArr[ DisplayMessage.USE_CHIP_READER.ordinal()] = 17;
		} catch (NoSuchFieldError unused22) {
		}
		try {
			iArr[ DisplayMessage.USE_MAG_STRIPE.ordinal()] = 18;
		} catch (NoSuchFieldError unused23) {
		}
		try {
			iArr[ DisplayMessage.WELCOME.ordinal()] = 25;
		} catch (NoSuchFieldError unused24) {
		}
		// Cached after all thirty-six assignments have been tried; a constant missing at run time
		// simply leaves its slot at 0.
		displayTextOrdinals = iArr;
		return iArr;
	}

	/**
	 * Maps a ChannelType ordinal to the case number used in onPinEntryRequest.
	 */
	private static int[] pinEntrySourceOrdinals;

	/**
	 * Only KEYPAD and PHONE receive numbers; any other channel keeps 0 and produces no request.
	 */
	private static int[] getPinEntrySourceOrdinals() {
		if ( pinEntrySourceOrdinals != null) {
			return pinEntrySourceOrdinals;
		}
		int[] iArr = new int[ ChannelType.values( ).length];
		try {
			iArr[ ChannelType.KEYPAD.ordinal()] = 2;
		} catch (NoSuchFieldError unused) {
		}
		try {
			iArr[ ChannelType.PHONE.ordinal()] = 1;
		} catch (NoSuchFieldError unused2) {
		}
		pinEntrySourceOrdinals = iArr;
		return iArr;
	}

	/**
	 * Maps a CardDetectResult ordinal to the case number read by both check-card callbacks.
	 */
	private static int[] checkCardResultOrdinals;

	/**
	 * NO_CARD stores 1, which both switches map to CheckCardResult.NONE. Values 7 to 9 are handled
	 * only by onCheckCardResult.
	 */
	private static int[] getCheckCardResultOrdinals() {
		if ( checkCardResultOrdinals != null) {
			return checkCardResultOrdinals;
		}
		int[] iArr = new int[ CardDetectResult.values( ).length];
		try {
			iArr[ CardDetectResult.BAD_SWIPE.ordinal( )] = 4;
		} catch (NoSuchFieldError unused) {
		}
		try {
			iArr[ CardDetectResult.ICC.ordinal( )] = 2;
		} catch (NoSuchFieldError unused2) {
		}
		try {
			iArr[ CardDetectResult.KEY_ERROR.ordinal( )] = 9;
		} catch (NoSuchFieldError unused3) {
		}
		try {
			iArr[ CardDetectResult.MAG_HEAD_FAIL.ordinal( )] = 6;
		} catch (NoSuchFieldError unused4) {
		}
		try {
			iArr[ CardDetectResult.MCR.ordinal( )] = 5;
		} catch (NoSuchFieldError unused5) {
		}
		try {
			iArr[ CardDetectResult.NOT_ICC.ordinal( )] = 3;
		} catch (NoSuchFieldError unused6) {
		}
		try {
			iArr[ CardDetectResult.NO_CARD.ordinal()] = 1;
		} catch (NoSuchFieldError unused7) {
		}
		try {
			iArr[ CardDetectResult.TAP_CARD_DETECTED.ordinal()] = 7;
		} catch (NoSuchFieldError unused8) {
		}
		try {
			iArr[ CardDetectResult.USE_ICC_CARD.ordinal()] = 8;
		} catch (NoSuchFieldError unused9) {
		}
		checkCardResultOrdinals = iArr;
		return iArr;
	}

	/**
	 * Maps a PhoneEntryOutcome ordinal to the case number used in onPhoneEntryResult.
	 */
	private static int[] phoneEntryResultOrdinals;

	/**
	 * Fills five slots, 1 to 5. An outcome added to the enum without an entry here reads 0 and is
	 * dropped.
	 */
	private static int[] getPhoneEntryResultOrdinals() {
		if ( phoneEntryResultOrdinals != null) {
			return phoneEntryResultOrdinals;
		}
		int[] iArr = new int[ PhoneEntryOutcome.values( ).length];
		try {
			iArr[ PhoneEntryOutcome.BYPASS.ordinal( )] = 5;
		} catch (NoSuchFieldError unused) {
		}
		try {
			iArr[ PhoneEntryOutcome.CANCEL.ordinal( )] = 3;
		} catch (NoSuchFieldError unused2) {
		}
		try {
			iArr[ PhoneEntryOutcome.ENTERED.ordinal( )] = 1;
		} catch (NoSuchFieldError unused3) {
		}
		try {
			iArr[ PhoneEntryOutcome.TIMEOUT.ordinal( )] = 2;
		} catch (NoSuchFieldError unused4) {
		}
		try {
			iArr[ PhoneEntryOutcome.WRONG_LENGTH.ordinal( )] = 4;
		} catch (NoSuchFieldError unused5) {
		}
		phoneEntryResultOrdinals = iArr;
		return iArr;
	}

	/**
	 * Maps a PinEntryOutcome ordinal to the case number used in onPinEntryResult.
	 */
	private static int[] pinEntryResultOrdinals;

	/**
	 * Fills seven slots, 1 to 7, each matching the case of the same number in onPinEntryResult.
	 */
	private static int[] getPinEntryResultOrdinals() {
		if ( pinEntryResultOrdinals != null) {
			return pinEntryResultOrdinals;
		}
		int[] iArr = new int[ PinEntryOutcome.values( ).length];
		try {
			iArr[ PinEntryOutcome.BYPASS.ordinal( )] = 2;
		} catch (NoSuchFieldError unused) {
		}
		try {
			iArr[ PinEntryOutcome.CANCEL.ordinal( )] = 3;
		} catch (NoSuchFieldError unused2) {
		}
		try {
			iArr[ PinEntryOutcome.ENTERED.ordinal( )] = 1;
		} catch (NoSuchFieldError unused3) {
		}
		try {
			iArr[ PinEntryOutcome.INCORRECT_PIN.ordinal( )] = 7;
		} catch (NoSuchFieldError unused4) {
		}
		try {
			iArr[ PinEntryOutcome.KEY_ERROR.ordinal( )] = 5;
		} catch (NoSuchFieldError unused5) {
		}
		try {
			iArr[ PinEntryOutcome.TIMEOUT.ordinal( )] = 4;
		} catch (NoSuchFieldError unused6) {
		}
		try {
			iArr[ PinEntryOutcome.WRONG_PIN_LENGTH.ordinal( )] = 6;
		} catch (NoSuchFieldError unused7) {
		}
		pinEntryResultOrdinals = iArr;
		return iArr;
	}

	/**
	 * Maps a PrintOutcome ordinal to the case number used in onPrintResult.
	 */
	private static int[] printResultOrdinals;

	/**
	 * Fills five slots; SUCCESS stores 1 and PRINTER_ERROR stores 5.
	 */
	private static int[] getPrintResultOrdinals() {
		if ( printResultOrdinals != null) {
			return printResultOrdinals;
		}
		int[] iArr = new int[ PrintOutcome.values( ).length];
		try {
			iArr[ PrintOutcome.NO_PAPER.ordinal( )] = 2;
		} catch (NoSuchFieldError unused) {
		}
		try {
			iArr[ PrintOutcome.OVERHEAT.ordinal( )] = 4;
		} catch (NoSuchFieldError unused2) {
		}
		try {
			iArr[ PrintOutcome.PRINTER_ERROR.ordinal( )] = 5;
		} catch (NoSuchFieldError unused3) {
		}
		try {
			iArr[ PrintOutcome.SUCCESS.ordinal( )] = 1;
		} catch (NoSuchFieldError unused4) {
		}
		try {
			iArr[ PrintOutcome.WRONG_CMD.ordinal( )] = 3;
		} catch (NoSuchFieldError unused5) {
		}
		printResultOrdinals = iArr;
		return iArr;
	}

	/**
	 * Maps a TransactionOutcome ordinal to the case number used in onTransactionResult.
	 */
	private static int[] transactionResultOrdinals;

	/**
	 * Fills seventeen slots. NOT_ACCEPTED and SELECT_APP_FAIL receive 16 and 17, the two numbers
	 * onTransactionResult folds into DECLINED and TERMINATED.
	 */
	private static int[] getTransactionResultOrdinals() {
		if ( transactionResultOrdinals != null) {
			return transactionResultOrdinals;
		}
		int[] iArr = new int[ TransactionOutcome.values( ).length];
		try {
			iArr[ TransactionOutcome.APPLICATION_BLOCKED.ordinal( )] = 14;
		} catch (NoSuchFieldError unused) {
		}
		try {
			iArr[ TransactionOutcome.APPROVED.ordinal( )] = 1;
		} catch (NoSuchFieldError unused2) {
		}
		try {
			iArr[ TransactionOutcome.CANCEL.ordinal( )] = 4;
		} catch (NoSuchFieldError unused3) {
		}
		try {
			iArr[ TransactionOutcome.CAPK_FAIL.ordinal( )] = 5;
		} catch (NoSuchFieldError unused4) {
		}
		try {
			iArr[ TransactionOutcome.CARD_BLOCKED.ordinal( )] = 7;
		} catch (NoSuchFieldError unused5) {
		}
		try {
			iArr[ TransactionOutcome.CARD_NOT_SUPPORTED.ordinal( )] = 9;
		} catch (NoSuchFieldError unused6) {
		}
		try {
			iArr[ TransactionOutcome.CONDITION_NOT_SATISFIED.ordinal( )] = 13;
		} catch (NoSuchFieldError unused7) {
		}
		try {
			iArr[ TransactionOutcome.DECLINED.ordinal( )] = 3;
		} catch (NoSuchFieldError unused8) {
		}
		try {
			iArr[ TransactionOutcome.DEVICE_ERROR.ordinal( )] = 8;
		} catch (NoSuchFieldError unused9) {
		}
		try {
			iArr[ TransactionOutcome.ICC_CARD_REMOVED.ordinal( )] = 15;
		} catch (NoSuchFieldError unused10) {
		}
		try {
			iArr[ TransactionOutcome.INVALID_ICC_DATA.ordinal( )] = 12;
		} catch (NoSuchFieldError unused11) {
		}
		try {
			iArr[ TransactionOutcome.MISSING_MANDATORY_DATA.ordinal( )] = 10;
		} catch (NoSuchFieldError unused12) {
		}
		try {
			iArr[ TransactionOutcome.NOT_ACCEPTED.ordinal( )] = 16;
		} catch (NoSuchFieldError unused13) {
		}
		try {
			iArr[ TransactionOutcome.NOT_ICC.ordinal( )] = 6;
		} catch (NoSuchFieldError unused14) {
		}
		try {
			iArr[ TransactionOutcome.NO_EMV_APPS.ordinal( )] = 11;
		} catch (NoSuchFieldError unused15) {
		}
		try {
			iArr[ TransactionOutcome.SELECT_APP_FAIL.ordinal( )] = 17;
		} catch (NoSuchFieldError unused16) {
		}
		try {
			iArr[ TransactionOutcome.TERMINATED.ordinal( )] = 2;
		} catch (NoSuchFieldError unused17) {
		}
		transactionResultOrdinals = iArr;
		return iArr;
	}

	/**
	 * Maps a BatteryLevel ordinal to the case number used in onBatteryLow.
	 */
	private static int[] batteryStatusOrdinals;

	/**
	 * Only LOW (1) and CRITICALLY_LOW (2) are set, so any other level is ignored.
	 */
	private static int[] getBatteryStatusOrdinals() {
		if ( batteryStatusOrdinals != null) {
			return batteryStatusOrdinals;
		}
		int[] iArr = new int[ BatteryLevel.values( ).length];
		try {
			iArr[ BatteryLevel.CRITICALLY_LOW.ordinal( )] = 2;
		} catch (NoSuchFieldError unused) {
		}
		try {
			iArr[ BatteryLevel.LOW.ordinal( )] = 1;
		} catch (NoSuchFieldError unused2) {
		}
		batteryStatusOrdinals = iArr;
		return iArr;
	}

	/**
	 * Maps an ErrorCode ordinal to the case number used in onError.
	 */
	private static int[] errorOrdinals;

	/**
	 * Fills twenty-five slots with the numbers 1 to 25. Numbers 7, 12, 17, 18 and 19 reach no
	 * notification in onError, and 21 to 23 also trigger the connection reset there.
	 */
	private static int[] getErrorOrdinals( ) {
		if ( errorOrdinals != null) {
			return errorOrdinals;
		}
		int[] iArr = new int[ ErrorCode.values( ).length];
		try {
			iArr[ ErrorCode.BLUETOOTH_PERMISSION_DENIED.ordinal( )] = 25;
		} catch (NoSuchFieldError unused) {
		}
		try {
			iArr[ ErrorCode.BTV4_NOT_SUPPORTED.ordinal( )] = 19;
		} catch (NoSuchFieldError unused2) {
		}
		try {
			iArr[ ErrorCode.CASHBACK_NOT_SUPPORTED.ordinal( )] = 9;
		} catch (NoSuchFieldError unused3) {
		}
		try {
			iArr[ ErrorCode.CHANNEL_BUFFER_FULL.ordinal( )] = 24;
		} catch (NoSuchFieldError unused4) {
		}
		try {
			iArr[ ErrorCode.CMD_NOT_AVAILABLE.ordinal( )] = 1;
		} catch (NoSuchFieldError unused5) {
		}
		try {
			iArr[ ErrorCode.CMD_NOT_SUPPORT.ordinal( )] = 2;
		} catch (NoSuchFieldError unused6) {
		}
		try {
			iArr[ ErrorCode.COMM_ERROR.ordinal( )] = 3;
		} catch (NoSuchFieldError unused7) {
		}
		try {
			iArr[ ErrorCode.COMM_LINK_UNINITIALIZED.ordinal( )] = 4;
		} catch (NoSuchFieldError unused8) {
		}
		try {
			iArr[ ErrorCode.CRC_ERROR.ordinal( )] = 5;
		} catch (NoSuchFieldError unused9) {
		}
		try {
			iArr[ ErrorCode.DEVICE_BUSY.ordinal( )] = 6;
		} catch (NoSuchFieldError unused10) {
		}
		try {
			iArr[ ErrorCode.FAIL_TO_START_AUDIO.ordinal( )] = 18;
		} catch (NoSuchFieldError unused11) {
		}
		try {
			iArr[ ErrorCode.FAIL_TO_START_BTV2.ordinal( )] = 16;
		} catch (NoSuchFieldError unused12) {
		}
		try {
			iArr[ ErrorCode.FAIL_TO_START_BTV4.ordinal( )] = 17;
		} catch (NoSuchFieldError unused13) {
		}
		try {
			iArr[ ErrorCode.FAIL_TO_START_SERIAL.ordinal( )] = 20;
		} catch (NoSuchFieldError unused14) {
		}
		try {
			iArr[ ErrorCode.FIRMWARE_NOT_SUPPORTED.ordinal( )] = 7;
		} catch (NoSuchFieldError unused15) {
		}
		try {
			iArr[ ErrorCode.ILLEGAL_STATE.ordinal( )] = 15;
		} catch (NoSuchFieldError unused16) {
		}
		try {
			iArr[ ErrorCode.INPUT_INVALID.ordinal( )] = 8;
		} catch (NoSuchFieldError unused17) {
		}
		try {
			iArr[ ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE.ordinal( )] = 14;
		} catch (NoSuchFieldError unused18) {
		}
		try {
			iArr[ ErrorCode.TIMEOUT.ordinal( )] = 10;
		} catch (NoSuchFieldError unused19) {
		}
		try {
			iArr[ ErrorCode.UNKNOWN.ordinal( )] = 11;
		} catch (NoSuchFieldError unused20) {
		}
		try {
			iArr[ ErrorCode.USB_DEVICE_NOT_FOUND.ordinal( )] = 21;
		} catch (NoSuchFieldError unused21) {
		}
		try {
			iArr[ ErrorCode.USB_DEVICE_PERMISSION_DENIED.ordinal( )] = 22;
		} catch (NoSuchFieldError unused22) {
		}
		try {
			iArr[ ErrorCode.USB_NOT_SUPPORTED.ordinal( )] = 23;
		} catch (NoSuchFieldError unused23) {
		}
		try {
			iArr[ ErrorCode.VOLUME_WARNING_NOT_ACCEPTED.ordinal( )] = 12;
		} catch (NoSuchFieldError unused24) {
		}
		try {
			iArr[ ErrorCode.WAITING_FOR_DEVICE.ordinal( )] = 13;
		} catch (NoSuchFieldError unused25) {
		}
		// Cached once built; later errors reuse this array without rebuilding it.
		errorOrdinals = iArr;
		return iArr;
	}

}
