/*
 * Converts enum values between the ReaderCallback and DeviceSession types, one constant at a time,
 * through switch statements. Currency codes go toward the session, and card-detection and
 * key-input results come back toward the callback side. Every method is static and keeps no state,
 * so the methods can be called in any order, and a null argument gives null.
 */
package com.bbpos.audio3;

import com.bbpos.command.DeviceSession;

/**
 * Final and package-private, so only code in this package can call these static converters.
 */
final class EnumMappings {

	/**
	 * Returns a new array of the same length, with each element holding the same-named SymbolCode;
	 * for example, [DOLLAR, EURO] gives [SymbolCode.DOLLAR, SymbolCode.EURO], and an empty array
	 * gives an empty array.
	 */
	protected static DeviceSession.SymbolCode[] toSymbols(final ReaderCallback.CurrencyCode[] codes) {
		if (codes == null) return null;
		DeviceSession.SymbolCode[] symbols = new DeviceSession.SymbolCode[codes.length];
		for (int i = 0; i < codes.length; ++i) {
			// A null element makes this switch throw NullPointerException, because a switch on an
			// enum reads its ordinal.
			switch(codes[i]) {
				case A: symbols[i] = DeviceSession.SymbolCode.A; break;
				case B: symbols[i] = DeviceSession.SymbolCode.B; break;
				case C: symbols[i] = DeviceSession.SymbolCode.C; break;
				case D: symbols[i] = DeviceSession.SymbolCode.D; break;
				case E: symbols[i] = DeviceSession.SymbolCode.E; break;
				case F: symbols[i] = DeviceSession.SymbolCode.F; break;
				case G: symbols[i] = DeviceSession.SymbolCode.G; break;
				case H: symbols[i] = DeviceSession.SymbolCode.H; break;
				case I: symbols[i] = DeviceSession.SymbolCode.I; break;
				case J: symbols[i] = DeviceSession.SymbolCode.J; break;
				case K: symbols[i] = DeviceSession.SymbolCode.K; break;
				case L: symbols[i] = DeviceSession.SymbolCode.L; break;
				case M: symbols[i] = DeviceSession.SymbolCode.M; break;
				case n: symbols[i] = DeviceSession.SymbolCode.n; break;
				case O: symbols[i] = DeviceSession.SymbolCode.O; break;
				case P: symbols[i] = DeviceSession.SymbolCode.P; break;
				case Q: symbols[i] = DeviceSession.SymbolCode.Q; break;
				case R: symbols[i] = DeviceSession.SymbolCode.R; break;
				case S: symbols[i] = DeviceSession.SymbolCode.S; break;
				case T: symbols[i] = DeviceSession.SymbolCode.T; break;
				case U: symbols[i] = DeviceSession.SymbolCode.U; break;
				case V: symbols[i] = DeviceSession.SymbolCode.V; break;
				case W: symbols[i] = DeviceSession.SymbolCode.W; break;
				case X: symbols[i] = DeviceSession.SymbolCode.X; break;
				case Y: symbols[i] = DeviceSession.SymbolCode.Y; break;
				case Z: symbols[i] = DeviceSession.SymbolCode.Z; break;
				case RUPEE: symbols[i] = DeviceSession.SymbolCode.RUPEE; break;
				case YEN: symbols[i] = DeviceSession.SymbolCode.YEN; break;
				case POUND: symbols[i] = DeviceSession.SymbolCode.POUND; break;
				case EURO: symbols[i] = DeviceSession.SymbolCode.EURO; break;
				case WON: symbols[i] = DeviceSession.SymbolCode.WON; break;
				case DIRHAM: symbols[i] = DeviceSession.SymbolCode.DIRHAM; break;
				case RIYAL: symbols[i] = DeviceSession.SymbolCode.RIYAL; break;
				case RIYAL_2: symbols[i] = DeviceSession.SymbolCode.RIYAL_2; break;
				case DOLLAR: symbols[i] = DeviceSession.SymbolCode.DOLLAR; break;
				case SPACE: symbols[i] = DeviceSession.SymbolCode.SPACE; break;
				case SLASH_AND_DOT: symbols[i] = DeviceSession.SymbolCode.SLASH_AND_DOT; break;
				case DOT: symbols[i] = DeviceSession.SymbolCode.DOT; break;
				case YUAN: symbols[i] = DeviceSession.SymbolCode.YUAN; break;
				// A constant with no case here makes the method return null for the whole call,
				// dropping any elements it has already converted rather than returning a partial
				// array.
				default: return null;
			}
		}
		return symbols;
	}

	/**
	 * Maps each listed card error to its detection result; NONE is renamed to NO_CARD, and the
	 * other listed cases keep the same name.
	 */
	protected static ReaderCallback.CardDetectionResult toCardStatus(final DeviceSession.CardError status) {
		if (status == null) return null;
		// Starts as null and has no default case, so a CardError constant not listed below comes
		// back as null.
		ReaderCallback.CardDetectionResult r = null;
		switch (status) {
			case NONE: r = ReaderCallback.CardDetectionResult.NO_CARD; break;
			case ICC: r = ReaderCallback.CardDetectionResult.ICC; break;
			case NOT_ICC: r = ReaderCallback.CardDetectionResult.NOT_ICC; break;
			case BAD_SWIPE: r = ReaderCallback.CardDetectionResult.BAD_SWIPE; break;
			case MCR: r = ReaderCallback.CardDetectionResult.MCR; break;
			case MAG_HEAD_FAIL: r = ReaderCallback.CardDetectionResult.MAG_HEAD_FAIL; break;
			case USE_ICC_CARD: r = ReaderCallback.CardDetectionResult.USE_ICC_CARD; break;
			case TAP_CARD_DETECTED: r = ReaderCallback.CardDetectionResult.TAP_CARD_DETECTED; break;
		}
		return r;
	}

	/**
	 * Maps a key-input status to a data value result; several cases are renamed, such as
	 * LENGTH_INCORRECT to INVALID_LENGTH and TAG_NOT_ALLOWED_TO_CHANGE to
	 * TAG_NOT_ALLOWED_TO_ACCESS.
	 */
	protected static ReaderCallback.DataValue toTagResult(final DeviceSession.KeyInputType type) {
		if (type == null) return null;
		// With no default case, any KeyInputType constant not matched below leaves this null, so
		// callers must handle a null result even for non-null input.
		ReaderCallback.DataValue r = null;
		switch (type) {
			case SUCCESS: r = ReaderCallback.DataValue.SUCCESS; break;
			case TAG_NOT_FOUND: r = ReaderCallback.DataValue.TAG_NOT_FOUND; break;
			case LENGTH_INCORRECT: r = ReaderCallback.DataValue.INVALID_LENGTH; break;
			case TLV_INCORRECT: r = ReaderCallback.DataValue.INVALID_TLV_FORMAT; break;
			case BOOTLOADER_NOT_SUPPORT: r = ReaderCallback.DataValue.BOOTLOADER_NOT_SUPPORTED; break;
			case TAG_NOT_ALLOWED_TO_CHANGE: r = ReaderCallback.DataValue.TAG_NOT_ALLOWED_TO_ACCESS; break;
			case USER_DEFINED_DATA_NOT_ENALBLED: r = ReaderCallback.DataValue.USER_DEFINED_DATA_NOT_ENALBLED; break;
			case TAG_NOT_WRITTEN_CORRECTLY: r = ReaderCallback.DataValue.TAG_NOT_WRITTEN_CORRECTLY; break;
		}
		return r;
	}

}
