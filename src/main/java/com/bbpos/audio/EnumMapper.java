/*
 * Converts enum values between the audio engine and the WisePad controller, with no state kept
 * between calls. Currency symbols go from the engine's set to the controller's, card detection and
 * terminal setting results go from the controller's set to the engine's, and the remaining helpers
 * hand a controller value back as it came. Each mapping method answers a null argument with null,
 * and the two result mappers also answer null for any value they have no case for.
 */
package com.bbpos.audio;

import com.bbpos.wisepad.WisePadController;

/**
 * Holds only static helpers, so callers in the package use it without an instance.
 */
final class EnumMapper {
	/**
	 * Builds a controller array of the same length as the input, mapping element by element in
	 * order. For example, the three symbols DOLLAR, SPACE, DOT come back as the three controller
	 * constants of the same names. An empty array gives an empty array, and a null array gives
	 * null.
	 */
	protected static WisePadController.CurrencyCharacter[] toCurrencyCharacters(AudioEngine.CurrencySymbol[] currencync)
	{
		if (currencync == null) {
			return null;
		}
		// Sized to match, so index i in the result always lines up with index i in the input.
		WisePadController.CurrencyCharacter[] cc = new WisePadController.CurrencyCharacter[currencync.length];
		for (int i=0;i<currencync.length; i++) {
			// A null element makes this switch throw NullPointerException, as Java does for a
			// switch on a null enum reference.
			switch (currencync[i]) {
			case A:
				cc[i] = WisePadController.CurrencyCharacter.A;
				break;
			case B:
				cc[i] = WisePadController.CurrencyCharacter.B;
				break;
			case C:
				cc[i] = WisePadController.CurrencyCharacter.C;
				break;
			case D:
				cc[i] = WisePadController.CurrencyCharacter.D;
				break;
			case E:
				cc[i] = WisePadController.CurrencyCharacter.E;
				break;
			case F:
				cc[i] = WisePadController.CurrencyCharacter.F;
				break;
			case G:
				cc[i] = WisePadController.CurrencyCharacter.G;
				break;
			case H:
				cc[i] = WisePadController.CurrencyCharacter.H;
				break;
			case I:
				cc[i] = WisePadController.CurrencyCharacter.I;
				break;
			case J:
				cc[i] = WisePadController.CurrencyCharacter.J;
				break;
			case K:
				cc[i] = WisePadController.CurrencyCharacter.K;
				break;
			case L:
				cc[i] = WisePadController.CurrencyCharacter.L;
				break;
			case M:
				cc[i] = WisePadController.CurrencyCharacter.M;
				break;
			// The engine constant n has the controller constant N as its counterpart, the only
			// case here whose names differ.
			case n:
				cc[i] = WisePadController.CurrencyCharacter.N;
				break;
			case O:
				cc[i] = WisePadController.CurrencyCharacter.O;
				break;
			case P:
				cc[i] = WisePadController.CurrencyCharacter.P;
				break;
			case Q:
				cc[i] = WisePadController.CurrencyCharacter.Q;
				break;
			case R:
				cc[i] = WisePadController.CurrencyCharacter.R;
				break;
			case S:
				cc[i] = WisePadController.CurrencyCharacter.S;
				break;
			case T:
				cc[i] = WisePadController.CurrencyCharacter.T;
				break;
			case U:
				cc[i] = WisePadController.CurrencyCharacter.U;
				break;
			case V:
				cc[i] = WisePadController.CurrencyCharacter.V;
				break;
			case W:
				cc[i] = WisePadController.CurrencyCharacter.W;
				break;
			case X:
				cc[i] = WisePadController.CurrencyCharacter.X;
				break;
			case Y:
				cc[i] = WisePadController.CurrencyCharacter.Y;
				break;
			case Z:
				cc[i] = WisePadController.CurrencyCharacter.Z;
				break;
			case RUPEE:
				cc[i] = WisePadController.CurrencyCharacter.RUPEE;
				break;
			case YEN:
				cc[i] = WisePadController.CurrencyCharacter.YEN;
				break;
			case POUND:
				cc[i] = WisePadController.CurrencyCharacter.POUND;
				break;
			case EURO:
				cc[i] = WisePadController.CurrencyCharacter.EURO;
				break;
			case WON:
				cc[i] = WisePadController.CurrencyCharacter.WON;
				break;
			case DIRHAM:
				cc[i] = WisePadController.CurrencyCharacter.DIRHAM;
				break;
			case RIYAL:
				cc[i] = WisePadController.CurrencyCharacter.RIYAL;
				break;
			case RIYAL_2:
				cc[i] = WisePadController.CurrencyCharacter.RIYAL_2;
				break;
			case DOLLAR:
				cc[i] = WisePadController.CurrencyCharacter.DOLLAR;
				break;
			case SPACE:
				cc[i] = WisePadController.CurrencyCharacter.SPACE;
				break;
			case SLASH_AND_DOT:
				cc[i] = WisePadController.CurrencyCharacter.SLASH_AND_DOT;
				break;
			case DOT:
				cc[i] = WisePadController.CurrencyCharacter.DOT;
				break;
			case YUAN:
				cc[i] = WisePadController.CurrencyCharacter.YUAN;
				break;
			// Any symbol without a case discards the partly filled array and makes the whole
			// result null, so callers never get an array with null gaps.
			default:
				return null;
			}
		}
		return cc;
	}
	
	/**
	 * Maps the controller's card check result to the engine's card detection result. NONE becomes
	 * NO_CARD, and the other seven listed values keep their names.
	 */
	protected static AudioEngine.CardDetectResult toCheckCardResult(WisePadController.CheckCardResult resultCheckCard) {
		if (resultCheckCard == null) {
			return null;
		} else {
			// Starting from null means a value with no case below falls through the default and
			// comes back null. That is the same answer a null argument gets, so a caller cannot
			// tell the two apart.
			AudioEngine.CardDetectResult result_checkCard = null;
			switch (resultCheckCard) {
			case NONE:
				result_checkCard = AudioEngine.CardDetectResult.NO_CARD;
				break;
			case ICC:
				result_checkCard = AudioEngine.CardDetectResult.ICC;
				break;
			case NOT_ICC:
				result_checkCard = AudioEngine.CardDetectResult.NOT_ICC;
				break;
			case BAD_SWIPE:
				result_checkCard = AudioEngine.CardDetectResult.BAD_SWIPE;
				break;
			case MCR:
				result_checkCard = AudioEngine.CardDetectResult.MCR;
				break;
			case MAG_HEAD_FAIL:
				result_checkCard = AudioEngine.CardDetectResult.MAG_HEAD_FAIL;
				break;
            case USE_ICC_CARD:
                result_checkCard = AudioEngine.CardDetectResult.USE_ICC_CARD;
                break;
            case TAP_CARD_DETECTED:
                result_checkCard = AudioEngine.CardDetectResult.TAP_CARD_DETECTED;
                break;
			default:
				break;
			}
			return result_checkCard;
		}
	}
	/**
	 * Maps a terminal setting status to the engine's result status. Three names change
	 * (LENGTH_INCORRECT to INVALID_LENGTH, TLV_INCORRECT to INVALID_TLV_FORMAT,
	 * BOOTLOADER_NOT_SUPPORT to BOOTLOADER_NOT_SUPPORTED), and the other five keep their names.
	 */
	protected static AudioEngine.ResultStatus toTerminalSettingResult(WisePadController.TerminalSettingStatus resultTerminalSetting) {
        if (resultTerminalSetting == null) {
            return null;
        } else {
            AudioEngine.ResultStatus result_terminalSettingSuccess = null;
            switch (resultTerminalSetting) {
                case SUCCESS:
                    result_terminalSettingSuccess = AudioEngine.ResultStatus.SUCCESS;
                    break;
                case TAG_NOT_FOUND:
                    result_terminalSettingSuccess = AudioEngine.ResultStatus.TAG_NOT_FOUND;
                    break;
                case LENGTH_INCORRECT:
                    result_terminalSettingSuccess = AudioEngine.ResultStatus.INVALID_LENGTH;
                    break;
                case TLV_INCORRECT:
                    result_terminalSettingSuccess = AudioEngine.ResultStatus.INVALID_TLV_FORMAT;
                    break;
                case BOOTLOADER_NOT_SUPPORT:
                    result_terminalSettingSuccess = AudioEngine.ResultStatus.BOOTLOADER_NOT_SUPPORTED;
                    break;
                case TAG_NOT_ALLOWED_TO_ACCESS:
                    result_terminalSettingSuccess = AudioEngine.ResultStatus.TAG_NOT_ALLOWED_TO_ACCESS;
                    break;
                case USER_DEFINED_DATA_NOT_ENALBLED:
                    result_terminalSettingSuccess = AudioEngine.ResultStatus.USER_DEFINED_DATA_NOT_ENALBLED;
                    break;
                case TAG_NOT_WRITTEN_CORRECTLY:
                    result_terminalSettingSuccess = AudioEngine.ResultStatus.TAG_NOT_WRITTEN_CORRECTLY;
                    break;
                // As in the card mapper, an unlisted status leaves the result null.
                default:
                    break;
            }
            return result_terminalSettingSuccess;
        }
    }

    // The engine takes these WisePad controller values as they are, so they pass through unchanged.
    protected static WisePadController.TransactionResult toTransactionOutcome(WisePadController.TransactionResult value) {
        return value;
    }

    /**
     * Returns its argument itself, so null in gives null out and no new value is made.
     */
    protected static WisePadController.BatteryStatus toBatteryLevel(WisePadController.BatteryStatus value) {
        return value;
    }

    protected static WisePadController.Error toErrorCode(WisePadController.Error value) {
        return value;
    }

    protected static WisePadController.PinEntryResult toPinEntryResult(WisePadController.PinEntryResult value) {
        return value;
    }

    /**
     * Like the others here, its declared return type is the controller's own enum, not an engine
     * type, so switching it to an engine type would change the signature for every caller.
     */
    protected static WisePadController.PrintResult toPrintOutcome(WisePadController.PrintResult value) {
        return value;
    }

    protected static WisePadController.PhoneEntryResult toPhoneEntryOutcome(WisePadController.PhoneEntryResult value) {
        return value;
    }

    protected static WisePadController.PinEntrySource toPinEntrySource(WisePadController.PinEntrySource value) {
        return value;
    }

    protected static WisePadController.DisplayText toDisplayMessage(WisePadController.DisplayText value) {
        return value;
    }

    /**
     * The last pass-through; a check card mode goes back as the same reference, unlike
     * toCheckCardResult, which converts to an engine type.
     */
    protected static WisePadController.CheckCardMode toEntryMode(WisePadController.CheckCardMode value) {
        return value;
    }
}
