/*
 * Static helpers that translate between the Lib-suffixed enums declared in ReaderController and
 * the enums of the DeviceController and ReaderEventSink types, and copy card-key records between
 * DeviceCardData and CardInfo. They also convert between hex strings and byte arrays, split a hex
 * run of BER-TLV tags into single tags, check the hex field lengths of a card-key record, and
 * compute its SHA-1 checksum. None of the methods keeps instance state; the one shared structure
 * is the static currency table, which is filled once when the class loads. The hex, tag-parsing
 * and checksum methods build on hexToBytes and bytesToHex, so changes to those two affect the
 * others.
 */
package com.bbpos.audio2;

import com.bbpos.audio.CardInfo;
import com.bbpos.audio.DeviceController.CipherType;
import com.bbpos.audio.ReaderEventSink.EntryMode;
import com.bbpos.audio.DeviceController.KeySourceType;
import com.bbpos.audio.DeviceController.KeyType;
import com.bbpos.audio.DeviceController.PaddingType;
import com.bbpos.audio.ReaderEventSink.ResultStatus;
import com.bbpos.audio.DeviceController.StartMode;
import com.bbpos.audio.DeviceController.TransactionCategory;
import com.bbpos.audio2.ReaderController.CipherTypeLib;
import com.bbpos.audio2.ReaderController.EntryModeLib;
import com.bbpos.audio2.ReaderController.KeySourceLib;
import com.bbpos.audio2.ReaderController.KeyTypeLib;
import com.bbpos.audio2.ReaderController.PaddingTypeLib;
import com.bbpos.audio2.ReaderController.ResultStatusLib;
import com.bbpos.audio2.ReaderController.StartModeLib;
import com.bbpos.audio2.ReaderController.TransactionType;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/**
 * Holds only static members. Each enum and record conversion returns null when given null, while
 * toTable, the validators, the hex helpers and sha1Checksum assume a non-null argument.
 */
final class TransactionMapper {
	// numeric currency code -> number of minor-unit digits
	protected static final Hashtable<String, Integer> codeCategories = new Hashtable<String, Integer>();
	static {
		// Codes in this group have zero minor-unit digits, so an amount of 500 is read as 500
		// whole units.
		codeCategories.put("0108", 0);
		codeCategories.put("0152", 0);
		codeCategories.put("0174", 0);
		codeCategories.put("0218", 0);
		codeCategories.put("0262", 0);
		codeCategories.put("0324", 0);
		codeCategories.put("0352", 0);
		codeCategories.put("0392", 0);
		codeCategories.put("0410", 0);
		codeCategories.put("0548", 0);
		codeCategories.put("0600", 0);
		codeCategories.put("0646", 0);
		codeCategories.put("0704", 0);
		codeCategories.put("0800", 0);
		codeCategories.put("0940", 0);
		codeCategories.put("0950", 0);
		codeCategories.put("0952", 0);
		codeCategories.put("0953", 0);
		codeCategories.put("0974", 0);
		codeCategories.put("0990", 0);
		// Codes in this group have two minor-unit digits, so an amount of 500 is read as 5.00.
		codeCategories.put("0008", 2);
		codeCategories.put("0012", 2);
		codeCategories.put("0032", 2);
		codeCategories.put("0036", 2);
		codeCategories.put("0044", 2);
		codeCategories.put("0050", 2);
		codeCategories.put("0051", 2);
		codeCategories.put("0052", 2);
		codeCategories.put("0060", 2);
		codeCategories.put("0064", 2);
		codeCategories.put("0068", 2);
		codeCategories.put("0072", 2);
		codeCategories.put("0084", 2);
		codeCategories.put("0090", 2);
		codeCategories.put("0096", 2);
		codeCategories.put("0104", 2);
		codeCategories.put("0116", 2);
		codeCategories.put("0124", 2);
		codeCategories.put("0132", 2);
		codeCategories.put("0136", 2);
		codeCategories.put("0144", 2);
		codeCategories.put("0156", 2);
		codeCategories.put("0170", 2);
		codeCategories.put("0188", 2);
		codeCategories.put("0191", 2);
		codeCategories.put("0192", 2);
		codeCategories.put("0203", 2);
		codeCategories.put("0208", 2);
		codeCategories.put("0214", 2);
		codeCategories.put("0222", 2);
		codeCategories.put("0230", 2);
		codeCategories.put("0232", 2);
		codeCategories.put("0238", 2);
		codeCategories.put("0242", 2);
		codeCategories.put("0270", 2);
		codeCategories.put("0292", 2);
		codeCategories.put("0320", 2);
		codeCategories.put("0328", 2);
		codeCategories.put("0332", 2);
		codeCategories.put("0340", 2);
		codeCategories.put("0344", 2);
		codeCategories.put("0348", 2);
		codeCategories.put("0356", 2);
		codeCategories.put("0360", 2);
		codeCategories.put("0364", 2);
		codeCategories.put("0376", 2);
		codeCategories.put("0388", 2);
		codeCategories.put("0398", 2);
		codeCategories.put("0404", 2);
		codeCategories.put("0408", 2);
		codeCategories.put("0417", 2);
		codeCategories.put("0418", 2);
		codeCategories.put("0422", 2);
		codeCategories.put("0426", 2);
		codeCategories.put("0428", 2);
		codeCategories.put("0430", 2);
		codeCategories.put("0440", 2);
		codeCategories.put("0446", 2);
		codeCategories.put("0454", 2);
		codeCategories.put("0458", 2);
		codeCategories.put("0462", 2);
		codeCategories.put("0478", 2);
		codeCategories.put("0480", 2);
		codeCategories.put("0484", 2);
		codeCategories.put("0496", 2);
		codeCategories.put("0498", 2);
		codeCategories.put("0504", 2);
		codeCategories.put("0516", 2);
		codeCategories.put("0524", 2);
		codeCategories.put("0532", 2);
		codeCategories.put("0533", 2);
		codeCategories.put("0554", 2);
		codeCategories.put("0558", 2);
		codeCategories.put("0566", 2);
		codeCategories.put("0578", 2);
		codeCategories.put("0586", 2);
		codeCategories.put("0590", 2);
		codeCategories.put("0598", 2);
		codeCategories.put("0604", 2);
		codeCategories.put("0608", 2);
		codeCategories.put("0634", 2);
		codeCategories.put("0643", 2);
		codeCategories.put("0654", 2);
		codeCategories.put("0678", 2);
		codeCategories.put("0682", 2);
		codeCategories.put("0690", 2);
		codeCategories.put("0694", 2);
		codeCategories.put("0702", 2);
		codeCategories.put("0706", 2);
		codeCategories.put("0710", 2);
		codeCategories.put("0728", 2);
		codeCategories.put("0748", 2);
		codeCategories.put("0752", 2);
		codeCategories.put("0756", 2);
		codeCategories.put("0760", 2);
		codeCategories.put("0764", 2);
		codeCategories.put("0776", 2);
		codeCategories.put("0780", 2);
		codeCategories.put("0784", 2);
		codeCategories.put("0807", 2);
		codeCategories.put("0818", 2);
		codeCategories.put("0826", 2);
		codeCategories.put("0834", 2);
		codeCategories.put("0840", 2);
		codeCategories.put("0858", 2);
		codeCategories.put("0860", 2);
		codeCategories.put("0882", 2);
		codeCategories.put("0886", 2);
		codeCategories.put("0901", 2);
		codeCategories.put("0931", 2);
		codeCategories.put("0932", 2);
		codeCategories.put("0934", 2);
		codeCategories.put("0936", 2);
		codeCategories.put("0937", 2);
		codeCategories.put("0938", 2);
		codeCategories.put("0941", 2);
		codeCategories.put("0943", 2);
		codeCategories.put("0944", 2);
		codeCategories.put("0946", 2);
		codeCategories.put("0947", 2);
		codeCategories.put("0948", 2);
		codeCategories.put("0949", 2);
		codeCategories.put("0951", 2);
		codeCategories.put("0967", 2);
		codeCategories.put("0968", 2);
		codeCategories.put("0969", 2);
		codeCategories.put("0970", 2);
		codeCategories.put("0971", 2);
		codeCategories.put("0972", 2);
		codeCategories.put("0973", 2);
		codeCategories.put("0975", 2);
		codeCategories.put("0976", 2);
		codeCategories.put("0977", 2);
		codeCategories.put("0978", 2);
		codeCategories.put("0979", 2);
		codeCategories.put("0980", 2);
		codeCategories.put("0981", 2);
		codeCategories.put("0984", 2);
		codeCategories.put("0985", 2);
		codeCategories.put("0986", 2);
		codeCategories.put("0997", 2);
		codeCategories.put("0998", 2);
		codeCategories.put("0933", 2);
		// Codes in this group have three minor-unit digits, so an amount of 5000 is read as 5.000.
		codeCategories.put("0048", 3);
		codeCategories.put("0368", 3);
		codeCategories.put("0400", 3);
		codeCategories.put("0414", 3);
		codeCategories.put("0434", 3);
		codeCategories.put("0512", 3);
		codeCategories.put("0788", 3);
		"0123456789ABCDEF".toCharArray();
	}

	/**
	 * Decodes each pair of hex digits into one byte, high nibble first, and accepts either letter
	 * case. For example "1F" gives {0x1F}, and "FF" gives the byte -1 after the cast. A non-hex
	 * digit throws IllegalArgumentException. Callers should pass an even length, because each step
	 * of the loop reads the character at i + 1.
	 */
	protected static byte[] hexToBytes(String string) {
		int len = string.length();
		byte[] data = new byte[len / 2];
		for (int i = 0; i < len; i += 2) {
			// Character.digit returns -1 for any character that is not a base-16 digit, so this
			// single test rejects anything outside 0-9 and a-f/A-F.
			if (Character.digit(string.charAt(i), 16) == -1
					|| Character.digit(string.charAt(i + 1), 16) == -1)
				throw new IllegalArgumentException();
			data[i / 2] = (byte) ((Character.digit(string.charAt(i), 16) << 4) + Character
					.digit(string.charAt(i + 1), 16));
		}
		return data;
	}

	protected static boolean isValidHex(String string) {
		// The length checks run first, so hexToBytes only ever receives whole digit pairs. As a
		// result, null, empty and odd-length strings all come back false without throwing.
		if (string == null || string.length() == 0 || string.length() % 2 != 0) {
			return false;
		}
		// Validity is tested by actually decoding the string and discarding the bytes. Any
		// exception raised during decoding counts as invalid.
		try {
			hexToBytes(string);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/**
	 * Maps each library transaction type one-to-one onto the category of the same name. A constant
	 * with no case here leaves category null.
	 */
	protected static TransactionCategory toSdkTransactionCategory(TransactionType type) {
		if (type == null) {
			return null;
		}
		TransactionCategory category = null;
		switch (type) {
		case GOODS:
			category = TransactionCategory.GOODS;
			break;
		case SERVICES:
			category = TransactionCategory.SERVICES;
			break;
		case CASHBACK:
			category = TransactionCategory.CASHBACK;
			break;
		case INQUIRY:
			category = TransactionCategory.INQUIRY;
			break;
		case TRANSFER:
			category = TransactionCategory.TRANSFER;
			break;
		case PAYMENT:
			category = TransactionCategory.PAYMENT;
			break;
		case REFUND:
			category = TransactionCategory.REFUND;
			break;
		}
		return category;
	}

	/**
	 * Maps entry modes name-for-name in the opposite direction to toSdkEntryMode. The two switches
	 * must stay in step, or a round trip loses a mode and returns null.
	 */
	protected static EntryModeLib toLibEntryMode(EntryMode mode) {
		if (mode == null) {
			return null;
		}
		EntryModeLib libMode = null;
		switch (mode) {
		case SWIPE:
			libMode = EntryModeLib.SWIPE;
			break;
		case INSERT:
			libMode = EntryModeLib.INSERT;
			break;
		case TAP:
			libMode = EntryModeLib.TAP;
			break;
		case SWIPE_OR_INSERT:
			libMode = EntryModeLib.SWIPE_OR_INSERT;
			break;
		case SWIPE_OR_TAP:
			libMode = EntryModeLib.SWIPE_OR_TAP;
			break;
		case INSERT_OR_TAP:
			libMode = EntryModeLib.INSERT_OR_TAP;
			break;
		case SWIPE_OR_INSERT_OR_TAP:
			libMode = EntryModeLib.SWIPE_OR_INSERT_OR_TAP;
			break;
		}
		return libMode;
	}

	/**
	 * Maps each library entry mode back to the entry mode of the same name. A constant with no
	 * case here yields null.
	 */
	protected static EntryMode toSdkEntryMode(EntryModeLib libMode) {
		if (libMode == null) {
			return null;
		}
		EntryMode mode = null;
		switch (libMode) {
		case SWIPE:
			mode = EntryMode.SWIPE;
			break;
		case INSERT:
			mode = EntryMode.INSERT;
			break;
		case TAP:
			mode = EntryMode.TAP;
			break;
		case SWIPE_OR_INSERT:
			mode = EntryMode.SWIPE_OR_INSERT;
			break;
		case SWIPE_OR_TAP:
			mode = EntryMode.SWIPE_OR_TAP;
			break;
		case INSERT_OR_TAP:
			mode = EntryMode.INSERT_OR_TAP;
			break;
		case SWIPE_OR_INSERT_OR_TAP:
			mode = EntryMode.SWIPE_OR_INSERT_OR_TAP;
			break;
		}
		return mode;
	}

	/**
	 * Only START and START_WITH_FORCE_ONLINE have cases; any other constant yields null.
	 */
	protected static StartMode toSdkStartMode(StartModeLib startModeLib) {
		if (startModeLib == null) {
			return null;
		}
		StartMode mode = null;
		switch (startModeLib) {
		case START:
			mode = StartMode.START;
			break;
		case START_WITH_FORCE_ONLINE:
			mode = StartMode.START_WITH_FORCE_ONLINE;
			break;
		}
		return mode;
	}

	/**
	 * Copies the seven fields one by one into a new CardInfo. Since assignment copies references,
	 * both objects share the same field values afterwards.
	 */
	protected static CardInfo toLibConfig(DeviceCardData config) {
		if (config == null) {
			return null;
		}
		CardInfo libConfig = new CardInfo();
		libConfig.checksum = config.checksum;
		libConfig.index = config.index;
		libConfig.location = config.location;
		libConfig.exponent = config.exponent;
		libConfig.modulus = config.modulus;
		libConfig.rid = config.rid;
		libConfig.size = config.size;
		return libConfig;
	}

	/**
	 * Mirror of toLibConfig, copying the same seven fields in the other direction. A field added
	 * to one record type must be added to both methods.
	 */
	protected static DeviceCardData toSdkConfig(CardInfo libConfig) {
		if (libConfig == null) {
			return null;
		}
		DeviceCardData config = new DeviceCardData();
		config.checksum = libConfig.checksum;
		config.index = libConfig.index;
		config.location = libConfig.location;
		config.exponent = libConfig.exponent;
		config.modulus = libConfig.modulus;
		config.rid = libConfig.rid;
		config.size = libConfig.size;
		return config;
	}

	/**
	 * Builds a name-to-value table from the record. The key names match those that
	 * validateFieldLengths recognises, so its output can be checked there directly.
	 */
	protected static Hashtable<String, String> toTable(DeviceCardData config) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		String[] keys = { "location", "rid", "index", "exponent", "size", "modulus", "checksum" };
		// The values array must stay in the same order as the keys array, because the loop pairs
		// them by index.
		String[] values = { config.location, config.rid, config.index, config.exponent, config.size, config.modulus, config.checksum };
		for (int i = 0; i < keys.length; i++) {
			// Null fields are left out because Hashtable throws NullPointerException on a null
			// value. A record whose fields are all null gives an empty table.
			if (values[i] != null) {
				table.put(keys[i], values[i]);
			}
		}
		return table;
	}

	/**
	 * Maps each key-source constant name-for-name. A constant with no case here yields null.
	 */
	protected static KeySourceType toSdkKeySource(KeySourceLib keySourceLib) {
		if (keySourceLib == null) {
			return null;
		}
		KeySourceType keySource = null;
		switch (keySourceLib) {
		case BY_DEVICE_16_BYTES_RANDOM_NUMBER:
			keySource = KeySourceType.BY_DEVICE_16_BYTES_RANDOM_NUMBER;
			break;
		case BY_DEVICE_8_BYTES_RANDOM_NUMBER:
			keySource = KeySourceType.BY_DEVICE_8_BYTES_RANDOM_NUMBER;
			break;
		case BOTH:
			keySource = KeySourceType.BOTH;
			break;
		case BY_SERVER_16_BYTES_WORKING_KEY:
			keySource = KeySourceType.BY_SERVER_16_BYTES_WORKING_KEY;
			break;
		case BY_SERVER_8_BYTES_WORKING_KEY:
			keySource = KeySourceType.BY_SERVER_8_BYTES_WORKING_KEY;
			break;
		case STORED_IN_DEVICE_16_BYTES_KEY:
			keySource = KeySourceType.STORED_IN_DEVICE_16_BYTES_KEY;
			break;
		}
		return keySource;
	}

	/**
	 * Covers only TEK, TAK and TPK; any other constant yields null.
	 */
	protected static KeyType toSdkKeyType(KeyTypeLib keyTypeLib) {
		if (keyTypeLib == null) {
			return null;
		}
		KeyType keyType = null;
		switch (keyTypeLib) {
		case TEK:
			keyType = KeyType.TEK;
			break;
		case TAK:
			keyType = KeyType.TAK;
			break;
		case TPK:
			keyType = KeyType.TPK;
			break;
		}
		return keyType;
	}

	/**
	 * Maps the four block-cipher modes and the four MAC methods name-for-name. A constant with no
	 * case here yields null.
	 */
	protected static CipherType toSdkCipherType(CipherTypeLib cipherTypeLib) {
		if (cipherTypeLib == null) {
			return null;
		}
		CipherType cipherType = null;
		switch (cipherTypeLib) {
		case TDES_ECB:
			cipherType = CipherType.TDES_ECB;
			break;
		case TDES_CBC:
			cipherType = CipherType.TDES_CBC;
			break;
		case AES_ECB:
			cipherType = CipherType.AES_ECB;
			break;
		case AES_CBC:
			cipherType = CipherType.AES_CBC;
			break;
		case MAC_ANSI_X9_9:
			cipherType = CipherType.MAC_ANSI_X9_9;
			break;
		case MAC_ANSI_X9_19:
			cipherType = CipherType.MAC_ANSI_X9_19;
			break;
		case MAC_METHOD_1:
			cipherType = CipherType.MAC_METHOD_1;
			break;
		case MAC_METHOD_2:
			cipherType = CipherType.MAC_METHOD_2;
			break;
		}
		return cipherType;
	}

	/**
	 * Covers only ZERO_PADDING and PKCS7; any other constant yields null.
	 */
	protected static PaddingType toSdkPaddingType(PaddingTypeLib paddingTypeLib) {
		if (paddingTypeLib == null) {
			return null;
		}
		PaddingType paddingType = null;
		switch (paddingTypeLib) {
		case ZERO_PADDING:
			paddingType = PaddingType.ZERO_PADDING;
			break;
		case PKCS7:
			paddingType = PaddingType.PKCS7;
			break;
		}
		return paddingType;
	}

	/**
	 * Several names differ between the two enums. INVALID_LENGTH maps to LENGTH_INCORRECT,
	 * INVALID_TLV_FORMAT to TLV_INCORRECT, and BOOTLOADER_NOT_SUPPORTED to BOOTLOADER_NOT_SUPPORT,
	 * so a name-based lookup would not work. A constant with no case here yields null.
	 */
	protected static ResultStatusLib toLibResultStatus(ResultStatus status) {
		if (status == null) {
			return null;
		}
		ResultStatusLib statusLib = null;
		switch (status) {
			case SUCCESS:
				statusLib = ResultStatusLib.SUCCESS;
				break;
			case TAG_NOT_FOUND:
				statusLib = ResultStatusLib.TAG_NOT_FOUND;
				break;
			case INVALID_LENGTH:
				statusLib = ResultStatusLib.LENGTH_INCORRECT;
				break;
			case INVALID_TLV_FORMAT:
				statusLib = ResultStatusLib.TLV_INCORRECT;
				break;
			case BOOTLOADER_NOT_SUPPORTED:
				statusLib = ResultStatusLib.BOOTLOADER_NOT_SUPPORT;
				break;
			case TAG_NOT_ALLOWED_TO_ACCESS:
				statusLib = ResultStatusLib.TAG_NOT_ALLOWED_TO_ACCESS;
				break;
			case USER_DEFINED_DATA_NOT_ENALBLED:
				statusLib = ResultStatusLib.USER_DEFINED_DATA_NOT_ENALBLED;
				break;
			case TAG_NOT_WRITTEN_CORRECTLY:
				statusLib = ResultStatusLib.TAG_NOT_WRITTEN_CORRECTLY;
				break;
		}
		return statusLib;
	}

	/**
	 * Encodes each byte as two lowercase hex digits, so an empty array gives "".
	 */
	protected static String bytesToHex(byte[] bytes) {
		String string = "";
		for (int i = 0; i < bytes.length; i++) {
			// Adding 0x100 forces a three-digit result, and dropping the first digit keeps a
			// zero-padded pair. For example 0x0A gives 266, which prints as "10a" and becomes
			// "0a".
			string += Integer.toString((bytes[i] & 0xff) + 0x100, 16)
					.substring(1);
		}
		return string;
	}

	/**
	 * Splits a hex run of concatenated BER-TLV tags into single tags, returned as lowercase hex.
	 * For example "9F0282" gives ["9f02", "82"].
	 */
	protected static List<String> parseTagList(String tagsHexString) {
		List<String> tagList = new ArrayList<String>();

		byte[] tagBytes = hexToBytes(tagsHexString);
		String tagHexString = "";

		int tagLen = 0;
		for (int i = 0; i < tagBytes.length; i++) {
			tagHexString += Integer.toString((tagBytes[i] & 0xff) + 0x100, 16)
					.substring(1);

			// A first byte whose low five bits are all set means the tag continues into the next
			// byte. With 9F, 0x9F & 0x1F is 0x1F, so the byte after it joins the same tag.
			if (tagLen == 0 && ((tagBytes[i] & 0x1f) == 0x1f)) {
				tagLen++;
			} else if (tagLen > 0 && ((tagBytes[i] & 0x80) == 0x80)) {
				tagLen++;
			} else {
				// Adding the tag and resetting both the buffer and tagLen lets the next byte start
				// a new tag. Bytes left over from an unfinished tag at the end of the input are
				// never added, so "9F" alone gives an empty list.
				tagList.add(tagHexString);
				tagHexString = "";
				tagLen = 0;
			}
		}

		return tagList;
	}

	/**
	 * Requires each fixed-size field to have exactly the expected number of hex digits: exponent,
	 * index and location 2 (one byte), size 4, rid 10 and checksum 40, which is the length of a
	 * SHA-1 digest in hex. The modulus is not checked. The length checks come before the hex
	 * checks, so isValidHex only ever sees strings that already have the right length.
	 */
	protected static boolean isValidConfig(DeviceCardData config) {
		if (config.exponent.length() != 2) {
			return false;
		}
		if (config.rid.length() != 10) {
			return false;
		}
		if (config.index.length() != 2) {
			return false;
		}
		if (config.checksum.length() != 40) {
			return false;
		}
		if (config.size.length() != 4) {
			return false;
		}
		if (config.location.length() != 2) {
			return false;
		}
		if (!isValidHex(config.exponent)) {
			return false;
		}
		if (!isValidHex(config.rid)) {
			return false;
		}
		if (!isValidHex(config.index)) {
			return false;
		}
		if (!isValidHex(config.checksum)) {
			return false;
		}
		if (!isValidHex(config.size)) {
			return false;
		}
		if (!isValidHex(config.location)) {
			return false;
		}
		return true;
	}
	
	/**
	 * Keys are compared without regard to case, so "RID" is checked like "rid". The expected sizes
	 * are the byte counts used in isValidConfig. Any other key, such as modulus, passes without a
	 * check, and the first bad field makes the method return false.
	 */
	protected static boolean validateFieldLengths(Hashtable<String, String> fieldHash) {
		Object[] keys = fieldHash.keySet().toArray();
		Arrays.sort(keys);

		for (Object key : keys) {
			String value = fieldHash.get(key);

			boolean isHexString = false;
			// The default of 1 only matters for keys that set isHexString, and each of those sets
			// its own size explicitly.
			int expectedLengthInBytes = 1;

			if (((String) key).equalsIgnoreCase("location")) {
				isHexString = true;
				expectedLengthInBytes = 1;
			} else if (((String) key).equalsIgnoreCase("rid")) {
				isHexString = true;
				expectedLengthInBytes = 5;
			} else if (((String) key).equalsIgnoreCase("exponent")) {
				isHexString = true;
				expectedLengthInBytes = 1;
			} else if (((String) key).equalsIgnoreCase("checksum")) {
				isHexString = true;
				expectedLengthInBytes = 20;
			} else if (((String) key).equalsIgnoreCase("size")) {
				isHexString = true;
				expectedLengthInBytes = 2;
			} else if (((String) key).equalsIgnoreCase("index")) {
				isHexString = true;
				expectedLengthInBytes = 1;
			}

			if (isHexString) {
				// The size is given in bytes, so the number of hex digits is twice that. For
				// example the 5-byte rid must be 10 characters long.
				if (value.length() != expectedLengthInBytes * 2
						|| !TransactionMapper.isValidHex(value)) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Joins rid, index, modulus and exponent as hex in that order, decodes the result to bytes and
	 * hashes it. The result is the 40-character lowercase hex digest, which can be compared
	 * against the checksum field that isValidConfig requires to be 40 characters long.
	 */
	protected static String sha1Checksum(DeviceCardData txMap) {
		String string = txMap.rid + txMap.index + txMap.modulus
				+ txMap.exponent;
		try {
			MessageDigest footprint = MessageDigest.getInstance("SHA-1");
			// The digest is taken over the decoded bytes rather than the text, so changing the
			// letter case of the input fields does not change the checksum.
			byte[] digest = footprint.digest(hexToBytes(string));
			string = bytesToHex(digest);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return string;
	}
}
