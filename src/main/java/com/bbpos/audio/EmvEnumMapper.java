/*
 * Converts reader-side types from another package into this package's types. It copies device card
 * data field by field into a CardInfo, and maps TLV parse results and entry modes to their
 * counterparts one to one. All three static methods return null for null input. The two enum
 * mappings also return null for any constant their switch does not list. No state is kept, so
 * calls need no order.
 */
package com.bbpos.audio;

import com.bbpos.audio.EmvController.EntryMode;
import com.bbpos.audio.EmvController.ResultStatus;
import com.bbpos.audio2.DeviceCardData;
import com.bbpos.audio2.ReaderStates.CardReaderMode;
import com.bbpos.audio2.ReaderStates.TlvParseResult;

/**
 * Provide an utility class to map enums between internal enum to outside enum
 */
class EmvEnumMapper {

    // Map Card Info
    protected static CardInfo toCardInfo(DeviceCardData deviceCardData) {
        // A null source gives null rather than an empty CardInfo, so callers must check for null.
        if (deviceCardData == null) {
        	return null;
        } else {
        	CardInfo cardInfo = new CardInfo();
        	// Values are assigned directly, with no validation or reformatting.
        	cardInfo.cardholderName	= deviceCardData.cardholderName;
        	cardInfo.pan			= deviceCardData.pan;
        	cardInfo.expiryDate		= deviceCardData.expiryDate;
        	cardInfo.track1			= deviceCardData.track1;
        	cardInfo.serviceCode	= deviceCardData.serviceCode;
        	cardInfo.track2			= deviceCardData.track2;
        	cardInfo.ksn			= deviceCardData.ksn;
        	return cardInfo;
        }
    }
	
	// Map Tlv Status
    protected static ResultStatus toTlvStatus(TlvParseResult status) {
        ResultStatus result = null;
        if (status == null) {
			return result;
		}
        switch (status) {
	        case SUCCESS: 						result = ResultStatus.SUCCESS;							break;
	        case TAG_NOT_FOUND:					result = ResultStatus.TAG_NOT_FOUND;					break;
	        // Only three constants are renamed: LENGTH_INCORRECT to INVALID_LENGTH, TLV_INCORRECT
	        // to INVALID_TLV_FORMAT and BOOTLOADER_NOT_SUPPORT to BOOTLOADER_NOT_SUPPORTED; the
	        // others keep their names.
	        case LENGTH_INCORRECT:				result = ResultStatus.INVALID_LENGTH;					break;
	        case TLV_INCORRECT:					result = ResultStatus.INVALID_TLV_FORMAT;				break;
	        case BOOTLOADER_NOT_SUPPORT:		result = ResultStatus.BOOTLOADER_NOT_SUPPORTED;			break;
	        case TAG_NOT_ALLOWED_TO_ACCESS:		result = ResultStatus.TAG_NOT_ALLOWED_TO_ACCESS;		break;
	        case USER_DEFINED_DATA_NOT_ENALBLED:result = ResultStatus.USER_DEFINED_DATA_NOT_ENALBLED;	break;
	        case TAG_NOT_WRITTEN_CORRECTLY:		result = ResultStatus.TAG_NOT_WRITTEN_CORRECTLY;		break;
	        // Any unlisted TlvParseResult leaves result null, and null is returned.
	        default:
	        	break;
        }
        return result;
    }

    // Map entry mode to card reader mode
    protected static CardReaderMode toCardInfo(EntryMode entryMode) {
    	CardReaderMode cardReaderMode = null;
        if (entryMode == null) {
			return cardReaderMode;
		}
        switch (entryMode) {
        // Each entry mode maps to the reader mode of the same name; an unlisted mode returns null.
        case SWIPE: 					cardReaderMode = CardReaderMode.SWIPE;					break;
        case INSERT:					cardReaderMode = CardReaderMode.INSERT;					break;
        case TAP:						cardReaderMode = CardReaderMode.TAP;					break;
        case SWIPE_OR_INSERT:			cardReaderMode = CardReaderMode.SWIPE_OR_INSERT;		break;
        case SWIPE_OR_TAP:				cardReaderMode = CardReaderMode.SWIPE_OR_TAP;			break;
        case INSERT_OR_TAP:				cardReaderMode = CardReaderMode.INSERT_OR_TAP;			break; 
        case SWIPE_OR_INSERT_OR_TAP:	cardReaderMode = CardReaderMode.SWIPE_OR_INSERT_OR_TAP;	break;
        default:
        	break;
        }
        return cardReaderMode;
    }
}
