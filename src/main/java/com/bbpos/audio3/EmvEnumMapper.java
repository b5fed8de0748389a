/*
 * Builds, on first use, lookup tables that turn emvswipe enum constants into small case numbers by
 * ordinal, and caches each table in a static field. It also converts emvswipe status and result
 * values into audio3 types. Each table is an int array sized to its enum's value count, and a
 * constant the table doesn't list keeps 0. The two converters map by constant name, so each pair
 * of enums must share spellings.
 */
package com.bbpos.audio3;

import com.bbpos.audio3.ReaderCallback.DataValue;
import com.bbpos.emvswipe.CAPK;
import com.bbpos.emvswipe.EmvSwipeController.AutoConfigError;
import com.bbpos.emvswipe.EmvSwipeController.BatteryStatus;
import com.bbpos.emvswipe.EmvSwipeController.CheckCardMode;
import com.bbpos.emvswipe.EmvSwipeController.CheckCardResult;
import com.bbpos.emvswipe.EmvSwipeController.DisplayText;
import com.bbpos.emvswipe.EmvSwipeController.Error;
import com.bbpos.emvswipe.EmvSwipeController.TerminalSettingStatus;
import com.bbpos.emvswipe.EmvSwipeController.TransactionResult;

/**
 * The switch maps EmvListenerAdapter switches on (each gives, per constant of an emvswipe enum,
 * the number of its case there, 0 for none) and the converters it passes results through.
 */
final class EmvEnumMapper {
	/**
	 * Caches filled by the methods below. Each is null until its first call, and later calls
	 * return the same array.
	 */
	private static int[] errorMap;
	private static int[] batteryMap;
	private static int[] displayTextMap;
	private static int[] checkCardResultMap;
	private static int[] checkCardModeMap;
	private static int[] autoConfigErrorMap;

	/**
	 * Reads the cache once into a local and returns it if set. On a miss it builds the table and
	 * stores it last.
	 */
	static int[] errorMap() {
		int[] cached = errorMap;
		if (cached != null) {
			return cached;
		}
		// Sized by values().length so every ordinal is a valid index. For example,
		// map[Error.TIMEOUT.ordinal()] ends up holding 3.
		int[] map = new int[Error.values().length];
		// Each assignment sits in its own try. NoSuchFieldError arises when the enum loaded at run
		// time has no such constant. Only that entry is then skipped and stays 0, while the rest
		// are still filled.
		try {
			map[Error.UNKNOWN.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			map[Error.CMD_NOT_AVAILABLE.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			map[Error.TIMEOUT.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			// The numbers skip values (3 then 5, 9, 11), so a new entry takes the number of its
			// case, not the next free one.
			map[Error.DEVICE_BUSY.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			map[Error.INPUT_INVALID.ordinal()] = 9;
		} catch (NoSuchFieldError e) {}
		try {
			map[Error.CRC_ERROR.ordinal()] = 11;
		} catch (NoSuchFieldError e) {}
		try {
			map[Error.COMM_ERROR.ordinal()] = 12;
		} catch (NoSuchFieldError e) {}
		try {
			map[Error.VOLUME_WARNING_NOT_ACCEPTED.ordinal()] = 13;
		} catch (NoSuchFieldError e) {}
		try {
			map[Error.FAIL_TO_START_AUDIO.ordinal()] = 14;
		} catch (NoSuchFieldError e) {}
		// Stored after every entry is set. A second call returns this same array.
		errorMap = map;
		return map;
	}

	/**
	 * Two entries: LOW gives 1 and CRITICALLY_LOW gives 2, and any other status gives 0.
	 */
	static int[] batteryMap() {
		int[] cached = batteryMap;
		if (cached != null) {
			return cached;
		}
		int[] map = new int[BatteryStatus.values().length];
		try {
			map[BatteryStatus.LOW.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			map[BatteryStatus.CRITICALLY_LOW.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		batteryMap = map;
		return map;
	}

	/**
	 * Thirty-six entries numbered 1 to 36 in the order listed, one per DisplayText constant named;
	 * unlisted constants give 0.
	 */
	static int[] displayTextMap() {
		int[] cached = displayTextMap;
		if (cached != null) {
			return cached;
		}
		int[] map = new int[DisplayText.values().length];
		try {
			map[DisplayText.AMOUNT.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.AMOUNT_OK_OR_NOT.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.APPROVED.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.CALL_YOUR_BANK.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.CANCEL_OR_ENTER.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.CARD_ERROR.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.DECLINED.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.ENTER_AMOUNT.ordinal()] = 8;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.ENTER_PIN.ordinal()] = 9;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.INCORRECT_PIN.ordinal()] = 10;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.INSERT_CARD.ordinal()] = 11;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.NOT_ACCEPTED.ordinal()] = 12;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.PIN_OK.ordinal()] = 13;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.PLEASE_WAIT.ordinal()] = 14;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.PROCESSING_ERROR.ordinal()] = 15;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.REMOVE_CARD.ordinal()] = 16;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.USE_CHIP_READER.ordinal()] = 17;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.USE_MAG_STRIPE.ordinal()] = 18;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.TRY_AGAIN.ordinal()] = 19;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE.ordinal()] = 20;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.TRANSACTION_TERMINATED.ordinal()] = 21;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.TRY_ANOTHER_INTERFACE.ordinal()] = 22;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.ONLINE_REQUIRED.ordinal()] = 23;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.PROCESSING.ordinal()] = 24;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.WELCOME.ordinal()] = 25;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.PRESENT_ONLY_ONE_CARD.ordinal()] = 26;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.CAPK_LOADING_FAILED.ordinal()] = 27;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.LAST_PIN_TRY.ordinal()] = 28;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.INSERT_OR_TAP_CARD.ordinal()] = 29;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.SELECT_ACCOUNT.ordinal()] = 30;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.APPROVED_PLEASE_SIGN.ordinal()] = 31;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.TAP_CARD_AGAIN.ordinal()] = 32;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.AUTHORISING.ordinal()] = 33;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD.ordinal()] = 34;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.INSERT_OR_SWIPE_CARD.ordinal()] = 35;
		} catch (NoSuchFieldError e) {}
		try {
			map[DisplayText.MULTIPLE_CARDS_DETECTED.ordinal()] = 36;
		} catch (NoSuchFieldError e) {}
		displayTextMap = map;
		return map;
	}

	/**
	 * The numbers jump from 6 (MAG_HEAD_FAIL) to 11 (TAP_CARD_DETECTED), so a new entry must take
	 * its case's number.
	 */
	static int[] checkCardResultMap() {
		int[] cached = checkCardResultMap;
		if (cached != null) {
			return cached;
		}
		int[] map = new int[CheckCardResult.values().length];
		try {
			map[CheckCardResult.NONE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			map[CheckCardResult.ICC.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			map[CheckCardResult.NOT_ICC.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			map[CheckCardResult.BAD_SWIPE.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			map[CheckCardResult.MCR.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			map[CheckCardResult.MAG_HEAD_FAIL.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			map[CheckCardResult.TAP_CARD_DETECTED.ordinal()] = 11;
		} catch (NoSuchFieldError e) {}
		checkCardResultMap = map;
		return map;
	}

	/**
	 * Seven modes, numbered 1 to 7 in the order listed.
	 */
	static int[] checkCardModeMap() {
		int[] cached = checkCardModeMap;
		if (cached != null) {
			return cached;
		}
		int[] map = new int[CheckCardMode.values().length];
		try {
			map[CheckCardMode.SWIPE.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			map[CheckCardMode.INSERT.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			map[CheckCardMode.TAP.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			map[CheckCardMode.SWIPE_OR_INSERT.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
		try {
			map[CheckCardMode.SWIPE_OR_TAP.ordinal()] = 5;
		} catch (NoSuchFieldError e) {}
		try {
			map[CheckCardMode.INSERT_OR_TAP.ordinal()] = 6;
		} catch (NoSuchFieldError e) {}
		try {
			map[CheckCardMode.SWIPE_OR_INSERT_OR_TAP.ordinal()] = 7;
		} catch (NoSuchFieldError e) {}
		checkCardModeMap = map;
		return map;
	}

	/**
	 * PHONE_NOT_SUPPORTED gives 1 and INTERRUPTED gives 2.
	 */
	static int[] autoConfigErrorMap() {
		int[] cached = autoConfigErrorMap;
		if (cached != null) {
			return cached;
		}
		int[] map = new int[AutoConfigError.values().length];
		try {
			map[AutoConfigError.PHONE_NOT_SUPPORTED.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			map[AutoConfigError.INTERRUPTED.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		autoConfigErrorMap = map;
		return map;
	}

	// The CAPK record is passed on as it is.
	protected static CAPK convertCapk(CAPK capk) {
		return capk;
	}

	/**
	 * Maps by name: DataValue.valueOf returns the constant spelled like status.name() and throws
	 * IllegalArgumentException when there is none. Null passes through as null.
	 */
	protected static DataValue convertTerminalSettingStatus(TerminalSettingStatus status) {
		if (status == null) {
			return null;
		}
		return DataValue.valueOf(status.name());
	}

	/**
	 * Same name-based mapping into ReaderCallback.TransactionResult, with the same null
	 * pass-through and the same IllegalArgumentException for a missing name.
	 */
	protected static ReaderCallback.TransactionResult convertTransactionResult(TransactionResult result) {
		if (result == null) {
			return null;
		}
		return ReaderCallback.TransactionResult.valueOf(result.name());
	}
}
