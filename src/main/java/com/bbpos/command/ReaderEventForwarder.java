/*
 * Receives every callback of the reader listener interface and relays it to one CipherMode, so
 * CipherMode sees events in its own vocabulary. Most methods pass their arguments straight
 * through. Those that carry a listener enum look the constant's ordinal up in a lazily built
 * static int table, switch on the case number found there, and call the CipherMode overload with
 * the matching DeviceSession or CipherMode constant. Hashtable and EMV payloads are unpacked or
 * converted through TlvUtil first. The disconnect callback and three USB errors also clear
 * CipherMode's connected flag and active session before notifying it.
 */
package com.bbpos.command;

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
import com.bbpos.audio3.ReaderCallback.ReaderInfo;
import com.bbpos.audio3.ReaderCallback.ReaderListener;
import com.bbpos.audio3.ReaderCallback.TransactionResult;
import com.bbpos.audio3.EmvData;
import com.bbpos.command.DeviceSession.BatteryState;
import com.bbpos.command.DeviceSession.CardEntryOption;
import com.bbpos.command.DeviceSession.CardError;
import com.bbpos.command.CipherMode.CommandError;
import com.bbpos.command.CipherMode.ConnectionState;
import com.bbpos.command.DeviceSession.DisplayCode;
import com.bbpos.command.CipherMode.InputDevice;
import com.bbpos.command.CipherMode.InputStatus;
import com.bbpos.command.DeviceSession.PinEntryStatus;
import com.bbpos.command.CipherMode.PrintStatus;
import com.bbpos.command.DeviceSession.TransactionOutcome;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Forwards reader listener callbacks to {@link CipherMode}, translating the
 * listener's enums into CipherMode's own.
 */
final class ReaderEventForwarder implements ReaderListener {
	/**
	 * Target of every forwarded event. It is assigned only by the constructor, and disconnect
	 * handling writes its connected and activeSession fields directly.
	 */
	private CipherMode reader;

	/**
	 * Binds the forwarder to its target without a null check. A null reader fails only at the
	 * first callback that dereferences it; the empty callbacks never do.
	 */
	protected ReaderEventForwarder(CipherMode reader) {
		this.reader = reader;
	}

	/**
	 * Empty body: the listener event is consumed here and never reaches the reader, as in every
	 * other override without a body.
	 */
	@Override
	public void a() {}

	@Override
	public void b() {
		// The listener callback carries no reader type, so ReaderType.DEFAULT is always supplied
		// as the argument.
		reader.a(ReaderType.DEFAULT);
	}

	@Override
	public void c() {
		reader.h();
	}

	@Override
	public void d() {
		// Like b(), this passes the fixed ReaderType.DEFAULT because the incoming callback has no
		// type argument.
		reader.b(ReaderType.DEFAULT);
	}

	@Override
	public void e() {}

	@Override
	public void f() {
		reader.i();
	}

	@Override
	public void g() {
		reader.j();
	}

	@Override
	public void h() {
		reader.k();
	}

	/**
	 * Disconnect handling. The same four-step reset is repeated for USB errors 21 to 23 in
	 * a(ErrorCode, String).
	 */
	@Override
	public void i() {
		// The flag and session are cleared before any reader call, so the later calls already run
		// against the disconnected state.
		reader.connected = false;
		reader.activeSession = null;
		// After the state is set to ConnectionState.NONE, reader.b() runs, and then reader.l(),
		// which only this callback calls.
		reader.a(ConnectionState.NONE);
		reader.b();
		reader.l();
	}

	@Override
	public void a(CardEntryMode cardentrymode) {
		// The ordinal is looked up in swipeModeMap. For example, SWIPE_OR_TAP is stored as 5 and
		// is forwarded as CardEntryOption.SWIPE_OR_TAP. A constant whose slot is still 0 matches
		// no case and is dropped. A null argument throws at ordinal().
		switch (swipeModeMap()[cardentrymode.ordinal()]) {
		case 1:
			reader.a(CardEntryOption.SWIPE);
			break;

		case 2:
			reader.a(CardEntryOption.INSERT);
			break;

		case 3:
			reader.a(CardEntryOption.TAP);
			break;

		case 4:
			reader.a(CardEntryOption.SWIPE_OR_INSERT);
			break;

		case 5:
			reader.a(CardEntryOption.SWIPE_OR_TAP);
			break;

		case 6:
			reader.a(CardEntryOption.INSERT_OR_TAP);
			break;

		case 7:
			reader.a(CardEntryOption.SWIPE_OR_INSERT_OR_TAP);
			break;
		}
	}

	@Override
	public void j() {
		reader.u();
	}

	@Override
	public void k() {}

	@Override
	public void l() {}

	@Override
	public void m() {}

	@Override
	public void n() {
		reader.s();
	}

	@Override
	public void a(int i) {
		reader.a(i);
	}

	@Override
	public void a(DisplayMessage displaymessage) {
		// The case number comes from displayMessageMap. For example, WELCOME is stored as 25 and
		// becomes DisplayCode.WELCOME. The mapping is by constant rather than by position, so
		// reordering either enum does not change the result.
		switch (displayMessageMap()[displaymessage.ordinal()]) {
		// AMOUNT (1), ENTER_AMOUNT (8) and any constant left at 0 in the table all reach break
		// without calling the reader.
		case 1:
		case 8:
		default:
			break;

		case 2:
			reader.a(DisplayCode.AMOUNT_OK_OR_NOT);
			break;

		case 3:
			reader.a(DisplayCode.APPROVED);
			break;

		case 4:
			reader.a(DisplayCode.CALL_YOUR_BANK);
			break;

		case 5:
			reader.a(DisplayCode.CANCEL_OR_ENTER);
			break;

		case 6:
			reader.a(DisplayCode.CARD_ERROR);
			break;

		case 7:
			reader.a(DisplayCode.DECLINED);
			break;

		// ENTER_PIN (case 9) is not forwarded as a DisplayCode. Instead it goes to the
		// input-device overload with InputDevice.KEYPAD.
		case 9:
			reader.a(InputDevice.KEYPAD);
			break;

		case 10:
			reader.a(DisplayCode.INCORRECT_PIN);
			break;

		case 11:
			reader.a(DisplayCode.INSERT_CARD);
			break;

		case 12:
			reader.a(DisplayCode.NOT_ACCEPTED);
			break;

		case 13:
			reader.a(DisplayCode.PIN_OK);
			break;

		case 14:
			reader.a(DisplayCode.PLEASE_WAIT);
			break;

		case 15:
			reader.a(DisplayCode.PROCESSING_ERROR);
			break;

		case 16:
			reader.a(DisplayCode.REMOVE_CARD);
			break;

		case 17:
			reader.a(DisplayCode.USE_CHIP_READER);
			break;

		case 18:
			reader.a(DisplayCode.USE_MAG_STRIPE);
			break;

		case 19:
			reader.a(DisplayCode.TRY_AGAIN);
			break;

		case 20:
			reader.a(DisplayCode.REFER_TO_YOUR_PAYMENT_DEVICE);
			break;

		case 21:
			reader.a(DisplayCode.TRANSACTION_TERMINATED);
			break;

		case 22:
			reader.a(DisplayCode.TRY_ANOTHER_INTERFACE);
			break;

		case 23:
			reader.a(DisplayCode.ONLINE_REQUIRED);
			break;

		case 24:
			reader.a(DisplayCode.PROCESSING);
			break;

		case 25:
			reader.a(DisplayCode.WELCOME);
			break;

		case 26:
			reader.a(DisplayCode.PRESENT_ONLY_ONE_CARD);
			break;

		case 27:
			reader.a(DisplayCode.CAPK_LOADING_FAILED);
			break;

		case 28:
			reader.a(DisplayCode.LAST_PIN_TRY);
			break;

		case 29:
			reader.a(DisplayCode.INSERT_OR_TAP_CARD);
			break;

		case 30:
			reader.a(DisplayCode.SELECT_ACCOUNT);
			break;

		case 31:
			reader.a(DisplayCode.APPROVED_PLEASE_SIGN);
			break;

		case 32:
			reader.a(DisplayCode.TAP_CARD_AGAIN);
			break;

		case 33:
			reader.a(DisplayCode.AUTHORISING);
			break;

		case 34:
			reader.a(DisplayCode.INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD);
			break;

		case 35:
			reader.a(DisplayCode.INSERT_OR_SWIPE_CARD);
			break;

		case 36:
			reader.a(DisplayCode.MULTIPLE_CARDS_DETECTED);
			break;
		}
	}

	@Override
	public void o() {
		reader.t();
	}

	@Override
	public void a(String s) {
		reader.h(s);
	}

	@Override
	public void a(InputSource2 inputsource2) {
		// Only PHONE (1) and KEYPAD (2) are mapped. Any other source constant has slot 0 and
		// nothing is forwarded.
		switch (keypadTypeMap()[inputsource2.ordinal()]) {
		case 1:
			reader.a(InputDevice.PHONE);
			break;

		case 2:
			reader.a(InputDevice.KEYPAD);
			break;
		}
	}

	@Override
	public void a(int i, boolean flag) {
		reader.a(i, flag);
	}

	@Override
	public void a(List<String> list) {
		// The cast requires the caller to pass an ArrayList. Any other List implementation throws
		// ClassCastException here, before the reader is reached.
		reader.a((ArrayList<String>) list);
	}

	@Override
	public void q() {
		reader.p();
	}

	@Override
	public void r() {
		reader.r();
	}

	@Override
	public void b(String s) {
		reader.k(s);
	}

	@Override
	public void a(Hashtable<String, String> hashtable) {
		reader.e(hashtable);
	}

	@Override
	public void a(boolean flag) {
		reader.b(flag);
	}

	/**
	 * Unpacks the "apdu" and "apduLength" entries and forwards them as a flag, an APDU string and
	 * a length.
	 */
	@Override
	public void a(boolean flag, Hashtable<String, String> hashtable) {
		String s1;

		// With no table at all, the reader still gets the flag, together with an empty APDU and
		// length 0.
		if (null == hashtable) {
			reader.a(flag, "", 0);
			return;
		}
		String s;
		int i;

		s1 = hashtable.get("apdu");
		// A missing "apdu" entry becomes the empty string. That keeps s non-null for the length
		// fallback below.
		s = s1 == null ? "" : s1;
		try {
			// If "apduLength" is absent, Integer.parseInt(null) throws NumberFormatException,
			// which the catch handles. For example, apdu "00A4" with no length gives i = 4; with
			// apduLength "7" the 7 is used even though it differs from the string length.
			i = Integer.parseInt(hashtable.get("apduLength"));
		} catch (Exception exception) {
			// missing or malformed length: use the length of the APDU string
			i = s.length();
		}
		reader.a(flag, s, i);
	}

	@Override
	public void c(String s) {
		reader.b(s);
	}

	@Override
	public void b(boolean flag) {
		reader.a(flag);
	}

	@Override
	public void a(EmvData emvdata) {
		// The single EMV record is converted by TlvUtil.toTlvInfo before forwarding, so the reader
		// never receives the listener's EmvData type.
		reader.a(TlvUtil.toTlvInfo(emvdata));
	}

	@Override
	public void b(List<EmvData> list) {
		// Builds a new list and does not modify the caller's list. Each EmvData is converted in
		// order, so index k of the output corresponds to index k of the input.
		List<TlvInfo> list1;
		int i;

		list1 = new ArrayList<TlvInfo>();
		i = 0;
		// An empty input forwards an empty list. A null list throws at size() before the reader is
		// called.
		while (i < list.size()) {
			list1.add(TlvUtil.toTlvInfo(list.get(i)));
			i++;
		}
		reader.a(list1);
	}

	@Override
	public void d(String s) {
		reader.e(s);
	}

	@Override
	public void a(CardDetectionResult carddetectionresult, Hashtable<String, String> hashtable) {
		DeviceSession.CardError cardeventadaptor;
		// All nine mapped detection results are forwarded here. NO_CARD (1) becomes
		// CardError.NONE, and the others keep their names. The hashtable is passed on unchanged.
		switch (cardEventMap()[carddetectionresult.ordinal()]) {
		case 1:
			cardeventadaptor = CardError.NONE;
			break;

		case 2:
			cardeventadaptor = CardError.ICC;
			break;

		case 3:
			cardeventadaptor = CardError.NOT_ICC;
			break;

		case 4:
			cardeventadaptor = CardError.BAD_SWIPE;
			break;

		case 5:
			cardeventadaptor = CardError.MCR;
			break;

		case 6:
			cardeventadaptor = CardError.MAG_HEAD_FAIL;
			break;

		case 7:
			cardeventadaptor = CardError.TAP_CARD_DETECTED;
			break;

		case 8:
			cardeventadaptor = CardError.USE_ICC_CARD;
			break;

		case 9:
			cardeventadaptor = CardError.KEY_ERROR;
			break;

		// An unmapped constant (slot 0) returns without notifying the reader, so no CardError is
		// sent for it.
		default:
			return;
		}
		reader.a(cardeventadaptor, hashtable);
	}

	@Override
	public void b(Hashtable<String, String> hashtable) {
		reader.a(hashtable);
	}

	@Override
	public void c(boolean flag) {
		reader.f(flag);
	}

	@Override
	public void a(boolean flag, String s) {
		reader.a(flag, s);
	}

	@Override
	public void b(boolean flag, String s) {
		reader.b(flag, s);
	}

	@Override
	public void e(String s) {
		reader.d(s);
	}

	@Override
	public void a(String as[]) {
		reader.b(as);
	}

	@Override
	public void f(String s) {
		reader.f(s);
	}

	@Override
	public void c(Hashtable<String, String> hashtable) {
		reader.b(hashtable);
	}

	@Override
	public void b(String as[]) {
		reader.a(as);
	}

	@Override
	public void s() {}

	@Override
	public void d(boolean flag) {
		reader.e(flag);
	}

	@Override
	public void b(boolean flag, Hashtable<String, String> hashtable) {
		reader.a(flag, hashtable);
	}

	@Override
	public void d(Hashtable<String, String> hashtable) {
		reader.c(hashtable);
	}

	@Override
	public void c(boolean flag, Hashtable<String, String> hashtable) {
		reader.h(flag, hashtable);
	}

	@Override
	public void e(Hashtable<String, String> hashtable) {}

	@Override
	public void a(CardDetectionResult carddetectionresult, String s) {
		DeviceSession.CardError carderror;
		// This overload, which carries a String instead of a table, handles only cases 1 to 6.
		// TAP_CARD_DETECTED (7), USE_ICC_CARD (8) and KEY_ERROR (9) fall to default and are not
		// forwarded.
		switch (cardEventMap()[carddetectionresult.ordinal()]) {
		default:
			return;

		case 1:
			carderror = CardError.NONE;
			break;

		case 2:
			carderror = CardError.ICC;
			break;

		case 3:
			carderror = CardError.NOT_ICC;
			break;

		case 4:
			carderror = CardError.BAD_SWIPE;
			break;

		case 5:
			carderror = CardError.MCR;
			break;

		case 6:
			carderror = CardError.MAG_HEAD_FAIL;
			break;
		}
		reader.a(carderror, s);
	}

	@Override
	public void a(PinEntryEvent pinentryevent, String s) {
		CipherMode.InputStatus inputstatus;
		// Translates the PIN entry event into CipherMode.InputStatus. For example, WRONG_LENGTH is
		// stored as 4 and becomes InputStatus.WRONG_LENGTH. Unmapped constants return early.
		switch (pinEventMap()[pinentryevent.ordinal()]) {
		default:
			return;

		case 1:
			inputstatus = InputStatus.ENTERED;
			break;

		case 2:
			inputstatus = InputStatus.TIMEOUT;
			break;

		case 3:
			inputstatus = InputStatus.CANCEL;
			break;

		case 4:
			inputstatus = InputStatus.WRONG_LENGTH;
			break;

		case 5:
			inputstatus = InputStatus.BYPASS;
			break;
		}
		reader.a(inputstatus, s);
	}

	@Override
	public void a(PinResult pinresult, Hashtable<String, String> hashtable) {
		PinEntryStatus pinentrystatus;
		// Maps the seven PinResult constants onto DeviceSession.PinEntryStatus. For example,
		// INCORRECT_PIN (7) becomes PinEntryStatus.INCORRECT_PIN. The result table is forwarded as
		// is.
		switch (pinResultMap()[pinresult.ordinal()]) {
		default:
			return;

		case 1:
			pinentrystatus = PinEntryStatus.ENTERED;
			break;

		case 2:
			pinentrystatus = PinEntryStatus.BYPASS;
			break;

		case 3:
			pinentrystatus = PinEntryStatus.CANCEL;
			break;

		case 4:
			pinentrystatus = PinEntryStatus.TIMEOUT;
			break;

		case 5:
			pinentrystatus = PinEntryStatus.KEY_ERROR;
			break;

		case 6:
			pinentrystatus = PinEntryStatus.WRONG_PIN_LENGTH;
			break;

		case 7:
			pinentrystatus = PinEntryStatus.INCORRECT_PIN;
			break;
		}
		reader.a(pinentrystatus, hashtable);
	}

	@Override
	public void h(boolean flag) {
		reader.d(flag);
	}

	@Override
	public void g(boolean flag, Hashtable<String, String> hashtable) {
		// With no table, the reader gets the flag with a null KSN, a null ATR and length 0.
		if (hashtable == null) {
			reader.a(flag, null, null, 0);
			return;
		}
		// A missing "atr" entry stays null here, unlike the APDU handler, which substitutes an
		// empty string.
		String s = hashtable.get("atr");
		int i = 0;
		try {
			// A missing or malformed "atrLength" leaves i at 0. Unlike the APDU handler, it does
			// not fall back to the string length.
			i = Integer.parseInt(hashtable.get("atrLength"));
		} catch (Exception e) {
		}
		String s1 = hashtable.get("ksn");
		// Argument order differs from the table order: the KSN comes before the ATR.
		reader.a(flag, s1, s, i);
	}

	@Override
	public void a(PrinterResult printerresult) {
		PrintStatus printstatus;
		// Printer results map one to one by name. For example, OVERHEAT (4) becomes
		// PrintStatus.OVERHEAT. An unmapped constant returns without calling the reader.
		switch (printerStatusMap()[printerresult.ordinal()]) {
		default:
			return;

		case 1:
			printstatus = PrintStatus.SUCCESS;
			break;

		case 2:
			printstatus = PrintStatus.NO_PAPER;
			break;

		case 3:
			printstatus = PrintStatus.WRONG_CMD;
			break;

		case 4:
			printstatus = PrintStatus.OVERHEAT;
			break;

		case 5:
			printstatus = PrintStatus.PRINTER_ERROR;
			break;
		}
		reader.a(printstatus);
	}

	@Override
	public void a(DataValue datavalue, String s) {
		// The DataValue is converted by TlvUtil.toTlvResult and forwarded with the accompanying
		// string unchanged.
		reader.a(TlvUtil.toTlvResult(datavalue), s);
	}

	@Override
	public void g(String s) {
		reader.c(s);
	}

	@Override
	public void a(TransactionResult transactionresult) {
		TransactionOutcome transactionoutcome;
		// Seventeen listener results are translated. The case number picks the TransactionOutcome,
		// and an unmapped constant returns before the reader is called.
		switch (transactionResultMap()[transactionresult.ordinal()]) {
		default:
			return;

		case 1:
			transactionoutcome = TransactionOutcome.APPROVED;
			break;

		case 2:
			transactionoutcome = TransactionOutcome.TERMINATED;
			break;

		case 3:
			transactionoutcome = TransactionOutcome.DECLINED;
			break;

		case 4:
			transactionoutcome = TransactionOutcome.CANCEL;
			break;

		case 5:
			transactionoutcome = TransactionOutcome.CAPK_FAIL;
			break;

		case 6:
			transactionoutcome = TransactionOutcome.NOT_ICC;
			break;

		case 7:
			transactionoutcome = TransactionOutcome.CARD_BLOCKED;
			break;

		case 8:
			transactionoutcome = TransactionOutcome.DEVICE_ERROR;
			break;

		case 9:
			transactionoutcome = TransactionOutcome.CARD_NOT_SUPPORTED;
			break;

		case 10:
			transactionoutcome = TransactionOutcome.MISSING_MANDATORY_DATA;
			break;

		case 11:
			transactionoutcome = TransactionOutcome.NO_EMV_APPS;
			break;

		case 12:
			transactionoutcome = TransactionOutcome.INVALID_ICC_DATA;
			break;

		case 13:
			transactionoutcome = TransactionOutcome.CONDITION_NOT_SATISFIED;
			break;

		case 14:
			transactionoutcome = TransactionOutcome.APPLICATION_BLOCKED;
			break;

		case 15:
			transactionoutcome = TransactionOutcome.ICC_CARD_REMOVED;
			break;

		// NOT_ACCEPTED (16) is reported with the same outcome as DECLINED (3), so the reader
		// cannot tell the two apart.
		case 16:
			transactionoutcome = TransactionOutcome.DECLINED;
			break;

		case 17:
			transactionoutcome = TransactionOutcome.SELECT_APP_FAIL;
			break;
		}
		// The listener's transaction result has no data table, so a new empty Hashtable is passed
		// on each call.
		reader.a(transactionoutcome, new Hashtable<String, String>());
	}

	@Override
	public void i(boolean flag) {
		reader.c(flag);
	}

	@Override
	public void a(DataValue datavalue) {
		reader.a(TlvUtil.toTlvResult(datavalue));
	}

	@Override
	public void g(Hashtable<Integer, String> hashtable) {
		reader.d(hashtable);
	}

	@Override
	public void h(String s) {
		reader.g(s);
	}

	@Override
	public void c(boolean flag, String s) {}

	@Override
	public void a(ReaderInfo readerinfo) {}

	@Override
	public void f(Hashtable<String, Object> hashtable) {}

	@Override
	public void f(boolean flag, Hashtable<String, String> hashtable) {}

	@Override
	public void a(double c) {}

	@Override
	public void t() {
		reader.m();
	}

	@Override
	public void u() {
		reader.n();
	}

	@Override
	public void a(BatteryLevel batterylevel) {
		// Only LOW (1) and CRITICALLY_LOW (2) produce a BatteryState. Any other level constant has
		// slot 0 and returns silently.
		switch (batteryLevelMap()[batterylevel.ordinal()]) {
		default:
			return;

		case 1:
			reader.a(BatteryState.LOW);
			break;

		case 2:
			reader.a(BatteryState.CRITICALLY_LOW);
			break;
		}
	}

	@Override
	public void v() {}

	@Override
	public void j(boolean flag) {}

	@Override
	public void w() {}

	@Override
	public void x() {}

	@Override
	public void a(ErrorCode errorcode, String s) {
		// The error code picks a CommandError through errorTypeMap. The message string s is
		// forwarded unchanged with every reported error.
		switch (errorTypeMap()[errorcode.ordinal()]) {
		// CMD_NOT_AVAILABLE (1) and CMD_NOT_SUPPORT (2) share this branch and both report
		// CMD_NOT_AVAILABLE.
		case 1:
		case 2:
			reader.a(CommandError.CMD_NOT_AVAILABLE, s);
			break;

		case 3:
			reader.a(CommandError.COMM_ERROR, s);
			break;

		case 4:
			reader.a(CommandError.COMM_LINK_UNINITIALIZED, s);
			break;

		case 5:
			reader.a(CommandError.CRC_ERROR, s);
			break;

		case 6:
			reader.a(CommandError.DEVICE_BUSY, s);
			break;

		// FIRMWARE_NOT_SUPPORTED (7) reaches break without any reader call.
		case 7:
			break;

		case 8:
			reader.a(CommandError.INPUT_INVALID, s);
			break;

		case 9:
			reader.a(CommandError.CASHBACK_NOT_SUPPORTED, s);
			break;

		case 10:
			reader.a(CommandError.TIMEOUT, s);
			break;

		case 11:
			reader.a(CommandError.UNKNOWN, s);
			break;

		// VOLUME_WARNING_NOT_ACCEPTED (12) reaches break without any reader call.
		case 12:
			break;

		// WAITING_FOR_DEVICE (13) is reported as DEVICE_BUSY, the same as case 6.
		case 13:
			reader.a(CommandError.DEVICE_BUSY, s);
			break;

		case 14:
			reader.a(CommandError.INVALID_FUNCTION_IN_CURRENT_MODE, s);
			break;

		// Cases 15 and 16 (ILLEGAL_STATE and FAIL_TO_START_BTV2 in errorTypeMap) both report
		// FAIL_TO_START_BTV2.
		case 15:
			reader.a(CommandError.FAIL_TO_START_BTV2, s);
			break;

		case 16:
			reader.a(CommandError.FAIL_TO_START_BTV2, s);
			break;

		// Numbers 17 to 19 (FAIL_TO_START_BTV4, FAIL_TO_START_AUDIO, BTV4_NOT_SUPPORTED) have no
		// case, so those codes pass through the switch without a call.
		case 20:
			reader.a(CommandError.FAIL_TO_START_SERIAL, s);
			break;

		// USB errors 21 to 23 first run the same reset as the disconnect callback i(): the flag is
		// cleared, the session is dropped, the state goes to NONE and reader.b() runs. Only then
		// is the error reported, so it reaches an already disconnected reader.
		case 21:
			reader.connected = false;
			reader.activeSession = null;
			reader.a(ConnectionState.NONE);
			reader.b();
			reader.a(CommandError.USB_DEVICE_NOT_FOUND, s);
			break;

		case 22:
			reader.connected = false;
			reader.activeSession = null;
			reader.a(ConnectionState.NONE);
			reader.b();
			reader.a(CommandError.USB_DEVICE_PERMISSION_DENIED, s);
			break;

		case 23:
			reader.connected = false;
			reader.activeSession = null;
			reader.a(ConnectionState.NONE);
			reader.b();
			reader.a(CommandError.USB_NOT_SUPPORTED, s);
			break;

		case 24:
			reader.a(CommandError.CHANNEL_BUFFER_FULL, s);
			break;

		case 25:
			reader.a(CommandError.BLUETOOTH_PERMISSION_DENIED, s);
			break;
		}
	}

	@Override
	public void y() {}

	@Override
	public void z() {}

	@Override
	public void A() {}

	@Override
	public void B() {}

	@Override
	public void h(boolean flag, Hashtable<String, Object> hashtable) {
		reader.e(flag, hashtable);
	}

	@Override
	public void i(boolean flag, Hashtable<String, Object> hashtable) {
		reader.f(flag, hashtable);
	}

	@Override
	public void j(boolean flag, Hashtable<String, DataValue> hashtable) {
		// The DataValue table is converted by TlvUtil.toResultMap before forwarding, and the same
		// conversion is used in k() below.
		reader.c(flag, TlvUtil.toResultMap(hashtable));
	}

	@Override
	public void k(boolean flag, Hashtable<String, DataValue> hashtable) {
		reader.d(flag, TlvUtil.toResultMap(hashtable));
	}

	@Override
	public void C() {}

	@Override
	public void D() {}

	@Override
	public void E() {}

	@Override
	public void d(boolean flag, Hashtable<String, String> hashtable) {
		reader.g(flag, hashtable);
	}

	@Override
	public void e(boolean flag) {
		reader.i(flag);
	}

	@Override
	public void e(boolean flag, Hashtable<String, String> hashtable) {
		reader.b(flag, hashtable);
	}

	@Override
	public void p() {
		reader.o();
	}

	@Override
	public void g(boolean flag) {
		reader.g(flag);
	}

	@Override
	public void f(boolean flag) {
		reader.h(flag);
	}

	// Lazily built tables mapping each enum's ordinal to its switch case number.
	private static int swipeModeCache[];
	/**
	 * Each cache stays null until its builder first runs. After that it holds the finished table
	 * and is never rebuilt.
	 */
	private static int displayMessageCache[];
	private static int keypadTypeCache[];
	private static int cardEventCache[];
	private static int pinEventCache[];
	private static int pinResultCache[];
	private static int printerStatusCache[];
	private static int transactionResultCache[];
	private static int batteryLevelCache[];
	private static int errorTypeCache[];

	/**
	 * Every builder follows the same pattern. If the cached array is non-null it is returned;
	 * otherwise a table sized by values().length is filled and stored. The accesses are
	 * unsynchronized, so two threads making the first call may each build a table. Both tables
	 * hold the same values, and the one stored last is kept.
	 */
	private static int[] swipeModeMap() {
		int[] cached = swipeModeCache;
		if (cached != null) {
			return cached;
		}
		// Sizing by values().length keeps every ordinal in bounds. Any constant not assigned below
		// keeps the default 0, which no switch handles.
		int[] map = new int[CardEntryMode.values().length];
		// Each assignment is wrapped on its own. If a constant is missing from the enum at run
		// time, NoSuchFieldError skips only that entry, and the remaining entries are still
		// filled.
		try {
			map[CardEntryMode.INSERT.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			map[CardEntryMode.INSERT_OR_TAP.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			map[CardEntryMode.SWIPE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			map[CardEntryMode.SWIPE_OR_INSERT.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			map[CardEntryMode.SWIPE_OR_INSERT_OR_TAP.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		try {
			map[CardEntryMode.SWIPE_OR_TAP.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			map[CardEntryMode.TAP.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		// The cache is stored only after every entry is written, so a caller that sees a non-null
		// cache gets a complete table.
		swipeModeCache = map;
		return map;
	}

	/**
	 * Numbers 1 to 36 match the cases in a(DisplayMessage). AMOUNT and ENTER_AMOUNT get numbers
	 * that the switch ignores on purpose.
	 */
	private static int[] displayMessageMap() {
		int[] cached = displayMessageCache;
		if (cached != null) {
			return cached;
		}
		int[] map = new int[DisplayMessage.values().length];
		try {
			map[DisplayMessage.AMOUNT.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.AMOUNT_OK_OR_NOT.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.APPROVED.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.APPROVED_PLEASE_SIGN.ordinal()] = 31;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.AUTHORISING.ordinal()] = 33;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.CALL_YOUR_BANK.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.CANCEL_OR_ENTER.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.CAPK_LOADING_FAILED.ordinal()] = 27;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.CARD_ERROR.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.DECLINED.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.ENTER_AMOUNT.ordinal()] = 8;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.ENTER_PIN.ordinal()] = 9;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.INCORRECT_PIN.ordinal()] = 10;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.INSERT_CARD.ordinal()] = 11;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.INSERT_OR_SWIPE_CARD.ordinal()] = 35;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD.ordinal()] = 34;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.INSERT_OR_TAP_CARD.ordinal()] = 29;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.LAST_PIN_TRY.ordinal()] = 28;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.MULTIPLE_CARDS_DETECTED.ordinal()] = 36;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.NOT_ACCEPTED.ordinal()] = 12;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.ONLINE_REQUIRED.ordinal()] = 23;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.PIN_OK.ordinal()] = 13;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.PLEASE_WAIT.ordinal()] = 14;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.PRESENT_ONLY_ONE_CARD.ordinal()] = 26;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.PROCESSING.ordinal()] = 24;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.PROCESSING_ERROR.ordinal()] = 15;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE.ordinal()] = 20;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.REMOVE_CARD.ordinal()] = 16;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.SELECT_ACCOUNT.ordinal()] = 30;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.TAP_CARD_AGAIN.ordinal()] = 32;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.TRANSACTION_TERMINATED.ordinal()] = 21;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.TRY_AGAIN.ordinal()] = 19;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.TRY_ANOTHER_INTERFACE.ordinal()] = 22;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.USE_CHIP_READER.ordinal()] = 17;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.USE_MAG_STRIPE.ordinal()] = 18;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayMessage.WELCOME.ordinal()] = 25;
		} catch (NoSuchFieldError e) {}
		displayMessageCache = map;
		return map;
	}

	/**
	 * PHONE gets 1 and KEYPAD gets 2, matching a(InputSource2).
	 */
	private static int[] keypadTypeMap() {
		int[] cached = keypadTypeCache;
		if (cached != null) {
			return cached;
		}
		int[] map = new int[InputSource2.values().length];
		try {
			map[InputSource2.KEYPAD.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			map[InputSource2.PHONE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		keypadTypeCache = map;
		return map;
	}

	/**
	 * This table is shared by both card-detection overloads. The one with a table forwards all
	 * nine numbers, while the one with a string handles only 1 to 6.
	 */
	private static int[] cardEventMap() {
		int[] cached = cardEventCache;
		if (cached != null) {
			return cached;
		}
		int[] map = new int[CardDetectionResult.values().length];
		try {
			map[CardDetectionResult.BAD_SWIPE.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			map[CardDetectionResult.ICC.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			map[CardDetectionResult.KEY_ERROR.ordinal()] = 9;
		} catch (NoSuchFieldError e) {}
		try {
			map[CardDetectionResult.MAG_HEAD_FAIL.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			map[CardDetectionResult.MCR.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			map[CardDetectionResult.NOT_ICC.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			map[CardDetectionResult.NO_CARD.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			map[CardDetectionResult.TAP_CARD_DETECTED.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		try {
			map[CardDetectionResult.USE_ICC_CARD.ordinal()] = 8;
		} catch (NoSuchFieldError e) {}
		cardEventCache = map;
		return map;
	}

	/**
	 * Numbers 1 to 5 feed a(PinEntryEvent, String). Changing a number here requires the matching
	 * case there to change too.
	 */
	private static int[] pinEventMap() {
		int[] cached = pinEventCache;
		if (cached != null) {
			return cached;
		}
		int[] map = new int[PinEntryEvent.values().length];
		try {
			map[PinEntryEvent.BYPASS.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			map[PinEntryEvent.CANCEL.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			map[PinEntryEvent.ENTERED.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			map[PinEntryEvent.TIMEOUT.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			map[PinEntryEvent.WRONG_LENGTH.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		pinEventCache = map;
		return map;
	}

	/**
	 * Numbers 1 to 7 feed a(PinResult, Hashtable); WRONG_PIN_LENGTH is 6 and INCORRECT_PIN is 7.
	 */
	private static int[] pinResultMap() {
		int[] cached = pinResultCache;
		if (cached != null) {
			return cached;
		}
		int[] map = new int[PinResult.values().length];
		try {
			map[PinResult.BYPASS.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			map[PinResult.CANCEL.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			map[PinResult.ENTERED.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			map[PinResult.INCORRECT_PIN.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		try {
			map[PinResult.KEY_ERROR.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			map[PinResult.TIMEOUT.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			map[PinResult.WRONG_PIN_LENGTH.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		pinResultCache = map;
		return map;
	}

	/**
	 * Numbers 1 to 5 feed a(PrinterResult). SUCCESS is 1, and any printer constant not listed here
	 * is dropped.
	 */
	private static int[] printerStatusMap() {
		int[] cached = printerStatusCache;
		if (cached != null) {
			return cached;
		}
		int[] map = new int[PrinterResult.values().length];
		try {
			map[PrinterResult.NO_PAPER.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			map[PrinterResult.OVERHEAT.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			map[PrinterResult.PRINTER_ERROR.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			map[PrinterResult.SUCCESS.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			map[PrinterResult.WRONG_CMD.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		printerStatusCache = map;
		return map;
	}

	/**
	 * Numbers 1 to 17 feed a(TransactionResult). NOT_ACCEPTED gets its own number, 16, which the
	 * switch then maps to DECLINED.
	 */
	private static int[] transactionResultMap() {
		int[] cached = transactionResultCache;
		if (cached != null) {
			return cached;
		}
		int[] map = new int[TransactionResult.values().length];
		try {
			map[TransactionResult.APPLICATION_BLOCKED.ordinal()] = 14;
		} catch (NoSuchFieldError e) {}
		try {
			map[TransactionResult.APPROVED.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			map[TransactionResult.CANCEL.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			map[TransactionResult.CAPK_FAIL.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			map[TransactionResult.CARD_BLOCKED.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		try {
			map[TransactionResult.CARD_NOT_SUPPORTED.ordinal()] = 9;
		} catch (NoSuchFieldError e) {}
		try {
			map[TransactionResult.CONDITION_NOT_SATISFIED.ordinal()] = 13;
		} catch (NoSuchFieldError e) {}
		try {
			map[TransactionResult.DECLINED.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			map[TransactionResult.DEVICE_ERROR.ordinal()] = 8;
		} catch (NoSuchFieldError e) {}
		try {
			map[TransactionResult.ICC_CARD_REMOVED.ordinal()] = 15;
		} catch (NoSuchFieldError e) {}
		try {
			map[TransactionResult.INVALID_ICC_DATA.ordinal()] = 12;
		} catch (NoSuchFieldError e) {}
		try {
			map[TransactionResult.MISSING_MANDATORY_DATA.ordinal()] = 10;
		} catch (NoSuchFieldError e) {}
		try {
			map[TransactionResult.NOT_ACCEPTED.ordinal()] = 16;
		} catch (NoSuchFieldError e) {}
		try {
			map[TransactionResult.NOT_ICC.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			map[TransactionResult.NO_EMV_APPS.ordinal()] = 11;
		} catch (NoSuchFieldError e) {}
		try {
			map[TransactionResult.SELECT_APP_FAIL.ordinal()] = 17;
		} catch (NoSuchFieldError e) {}
		try {
			map[TransactionResult.TERMINATED.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		transactionResultCache = map;
		return map;
	}

	/**
	 * Only LOW (1) and CRITICALLY_LOW (2) are assigned, matching the two cases in a(BatteryLevel).
	 */
	private static int[] batteryLevelMap() {
		int[] cached = batteryLevelCache;
		if (cached != null) {
			return cached;
		}
		int[] map = new int[BatteryLevel.values().length];
		try {
			map[BatteryLevel.CRITICALLY_LOW.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			map[BatteryLevel.LOW.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		batteryLevelCache = map;
		return map;
	}

	/**
	 * The numbers here define a(ErrorCode, String): 1 to 16 and 20 to 25 reach explicit cases, and
	 * 17 to 19 reach none. Adding a code means assigning an unused number here and adding a case
	 * there.
	 */
	private static int[] errorTypeMap() {
		int[] cached = errorTypeCache;
		if (cached != null) {
			return cached;
		}
		int[] map = new int[ErrorCode.values().length];
		try {
			map[ErrorCode.BLUETOOTH_PERMISSION_DENIED.ordinal()] = 25;
		} catch (NoSuchFieldError e) {}
		try {
			map[ErrorCode.BTV4_NOT_SUPPORTED.ordinal()] = 19;
		} catch (NoSuchFieldError e) {}
		try {
			map[ErrorCode.CASHBACK_NOT_SUPPORTED.ordinal()] = 9;
		} catch (NoSuchFieldError e) {}
		try {
			map[ErrorCode.CHANNEL_BUFFER_FULL.ordinal()] = 24;
		} catch (NoSuchFieldError e) {}
		try {
			map[ErrorCode.CMD_NOT_AVAILABLE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			map[ErrorCode.CMD_NOT_SUPPORT.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			map[ErrorCode.COMM_ERROR.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			map[ErrorCode.COMM_LINK_UNINITIALIZED.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			map[ErrorCode.CRC_ERROR.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			map[ErrorCode.DEVICE_BUSY.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			map[ErrorCode.FAIL_TO_START_AUDIO.ordinal()] = 18;
		} catch (NoSuchFieldError e) {}
		try {
			map[ErrorCode.FAIL_TO_START_BTV2.ordinal()] = 16;
		} catch (NoSuchFieldError e) {}
		try {
			map[ErrorCode.FAIL_TO_START_BTV4.ordinal()] = 17;
		} catch (NoSuchFieldError e) {}
		try {
			map[ErrorCode.FAIL_TO_START_SERIAL.ordinal()] = 20;
		} catch (NoSuchFieldError e) {}
		try {
			map[ErrorCode.FIRMWARE_NOT_SUPPORTED.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		try {
			map[ErrorCode.ILLEGAL_STATE.ordinal()] = 15;
		} catch (NoSuchFieldError e) {}
		try {
			map[ErrorCode.INPUT_INVALID.ordinal()] = 8;
		} catch (NoSuchFieldError e) {}
		try {
			map[ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE.ordinal()] = 14;
		} catch (NoSuchFieldError e) {}
		try {
			map[ErrorCode.TIMEOUT.ordinal()] = 10;
		} catch (NoSuchFieldError e) {}
		try {
			map[ErrorCode.UNKNOWN.ordinal()] = 11;
		} catch (NoSuchFieldError e) {}
		try {
			map[ErrorCode.USB_DEVICE_NOT_FOUND.ordinal()] = 21;
		} catch (NoSuchFieldError e) {}
		try {
			map[ErrorCode.USB_DEVICE_PERMISSION_DENIED.ordinal()] = 22;
		} catch (NoSuchFieldError e) {}
		try {
			map[ErrorCode.USB_NOT_SUPPORTED.ordinal()] = 23;
		} catch (NoSuchFieldError e) {}
		try {
			map[ErrorCode.VOLUME_WARNING_NOT_ACCEPTED.ordinal()] = 12;
		} catch (NoSuchFieldError e) {}
		try {
			map[ErrorCode.WAITING_FOR_DEVICE.ordinal()] = 13;
		} catch (NoSuchFieldError e) {}
		errorTypeCache = map;
		return map;
	}
}
