/*
 * Converts between the reader-callback enums and the session and cipher enums, and builds hex TLV
 * strings (tag, then a BER-style length, then the value) for reader commands. Each enum conversion
 * goes through an int table that maps an enum ordinal to a fixed case number. The table is built
 * on first use by the matching *Indexes method and then kept in a static field. formatTlv chooses
 * a value encoding by tag through formatValue and then prefixes the tag and encodeLength of the
 * value. buildAmountTlv checks amounts against currencyDecimals and joins five amount-related
 * TLVs, and every path rests on the bytesToHex, hexToBytes and isHex helpers.
 */
package com.bbpos.command;

import com.bbpos.audio3.EmvData;
import com.bbpos.audio3.ReaderCallback;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Static helpers only; nothing here holds per-call state except the lazily filled ordinal tables.
 */
public final class TlvUtil {

	/**
	 * Uppercase digits, so every string built by bytesToHex (and by xorHex) uses A–F, while
	 * encodeLength emits lowercase.
	 */
	private static char[] hexDigits = "0123456789ABCDEF".toCharArray();

	// currency code, number of decimal places
	private static final Hashtable<String, Integer> currencyDecimals = new Hashtable<String, Integer>();
	static {
		// Keys are four-character, zero-padded codes, the same form buildAmountTlv produces after
		// left-padding the caller's code, for example "840" becomes "0840". The value is the
		// number of fraction digits that buildAmountTlv allows and writes into 9F02, 9F03 and
		// 5F36. This first group has no fraction digits. A code absent from the table makes
		// buildAmountTlv return null.
		currencyDecimals.put("0108", 0); // BIF Burundian Franc
		currencyDecimals.put("0152", 0); // CLP Chilean Peso
		currencyDecimals.put("0174", 0); // KMF Comoro Franc
		currencyDecimals.put("0218", 0); // ECS Ecuador Sucre
		currencyDecimals.put("0262", 0); // DJF Djibouti Franc
		currencyDecimals.put("0324", 0); // GNF Guinea Franc
		currencyDecimals.put("0352", 0); // ISK Iceland Krona
		currencyDecimals.put("0392", 0); // JPY Japan Yen
		currencyDecimals.put("0410", 0); // KRW Korea (South) Won
		currencyDecimals.put("0548", 0); // VUV Vanuatu Vatu
		currencyDecimals.put("0600", 0); // PYG Paraguay Guarani
		currencyDecimals.put("0646", 0); // RWF Rwanda Franc
		currencyDecimals.put("0704", 0); // VND Vietnam Dong
		currencyDecimals.put("0800", 0); // UGX Uganda Shilling
		currencyDecimals.put("0940", 0); // UYI Uruguay Peso en Unidades Indexadas
		currencyDecimals.put("0950", 0); // XAF CFA Franc BEAC
		currencyDecimals.put("0952", 0); // XOF CFA Franc BCEAO
		currencyDecimals.put("0953", 0); // XPF CFP Franc
		currencyDecimals.put("0974", 0); // BYR Belarus Ruble
		currencyDecimals.put("0990", 0); // CLF UF

		// Two-fraction-digit currencies; with 2 decimals the amount pattern allows up to 10
		// integer digits and 1–2 fraction digits. The order of puts does not matter because
		// lookups are by key.
		currencyDecimals.put("0008", 2); // ALL Albanian Lek
		currencyDecimals.put("0012", 2); // DZD Algerian Dinar
		currencyDecimals.put("0032", 2); // ARS Argentine Peso
		currencyDecimals.put("0036", 2); // AUD Australian Dollar
		currencyDecimals.put("0044", 2); // BSD Bahamian Dollar
		currencyDecimals.put("0050", 2); // BDT Bangladeshi Taka
		currencyDecimals.put("0051", 2); // AMD Armenian Dram
		currencyDecimals.put("0052", 2); // BBD Barbados Dollar
		currencyDecimals.put("0060", 2); // BMD Bermudian Dollar
		currencyDecimals.put("0064", 2); // BTN Bhutan Ngultrum
		currencyDecimals.put("0068", 2); // BOB Bolivian Boliviano
		currencyDecimals.put("0072", 2); // BWP Botswana Pula
		currencyDecimals.put("0084", 2); // BZD Belize Dollar
		currencyDecimals.put("0090", 2); // SBD Solomon Islands Dollar
		currencyDecimals.put("0096", 2); // BND Brunei Dollar
		currencyDecimals.put("0104", 2); // MMK Myanmar Kyat
		currencyDecimals.put("0116", 2); // KHR Cambodia Riel
		currencyDecimals.put("0124", 2); // CAD Canadian Dollar
		currencyDecimals.put("0132", 2); // CVE Cape Verde Escudo
		currencyDecimals.put("0136", 2); // KYD Cayman Islands Dollar
		currencyDecimals.put("0144", 2); // LKR Sri Lanka Rupee
		currencyDecimals.put("0156", 2); // CNY China Yuan Renminbi
		currencyDecimals.put("0170", 2); // COP Colombian Peso
		currencyDecimals.put("0188", 2); // CRC Costa Rican Colon
		currencyDecimals.put("0191", 2); // HRK Croatian Kuna
		currencyDecimals.put("0192", 2); // CUP Cuban Peso
		currencyDecimals.put("0203", 2); // CZK Czech Koruna
		currencyDecimals.put("0208", 2); // DKK Danish Krone
		currencyDecimals.put("0214", 2); // DOP Dominican Peso
		currencyDecimals.put("0222", 2); // SVC El Salvador Colon
		currencyDecimals.put("0230", 2); // ETB Ethiopian Birr
		currencyDecimals.put("0232", 2); // ERN Eritrean Nakfa
		currencyDecimals.put("0238", 2); // FKP Falkland Islands Pound
		currencyDecimals.put("0242", 2); // FJD Fiji Dollar
		currencyDecimals.put("0270", 2); // GMD Gambian Dalasi
		currencyDecimals.put("0292", 2); // GIP Gibraltar Pound
		currencyDecimals.put("0320", 2); // GTQ Guatemalan Quetzal
		currencyDecimals.put("0328", 2); // GYD Guyanan Dollar
		currencyDecimals.put("0332", 2); // HTG Haitian Gourde
		currencyDecimals.put("0340", 2); // HNL Honduran Lempira
		currencyDecimals.put("0344", 2); // HKD Hong Kong Dollar
		currencyDecimals.put("0348", 2); // HUF Hungarian Forint
		currencyDecimals.put("0356", 2); // INR Indian Rupee
		currencyDecimals.put("0360", 2); // IDR Indonesian Rupiah
		currencyDecimals.put("0364", 2); // IRR Iranian Rial
		currencyDecimals.put("0376", 2); // ILS New Israeli Sheqel
		currencyDecimals.put("0388", 2); // JMD Jamaican Dollar
		currencyDecimals.put("0398", 2); // KZT Kazakhstan Tenge
		currencyDecimals.put("0404", 2); // KES Kenyan Shilling
		currencyDecimals.put("0408", 2); // KPW North Korean Won
		currencyDecimals.put("0417", 2); // KGS Kyrgyzstan Som
		currencyDecimals.put("0418", 2); // LAK Lao Kip
		currencyDecimals.put("0422", 2); // LBP Lebanese Pound
		currencyDecimals.put("0426", 2); // LSL Lesotha Loti
		currencyDecimals.put("0428", 2); // LVL Latvian Lats
		currencyDecimals.put("0430", 2); // LRD Liberian Dollar
		currencyDecimals.put("0440", 2); // LTL Lithuanian Litas
		currencyDecimals.put("0446", 2); // MOP Macau Pataca
		currencyDecimals.put("0454", 2); // MWK Malawi Kwacha
		currencyDecimals.put("0458", 2); // MYR Malaysian Ringgit
		currencyDecimals.put("0462", 2); // MVR Maldives Rufiyaa
		currencyDecimals.put("0478", 2); // MRO MauritaniaOuguiya
		currencyDecimals.put("0480", 2); // MUR Mauritius Rupee
		currencyDecimals.put("0484", 2); // MXN Mexican Peso
		currencyDecimals.put("0496", 2); // MNT Mongolia Tugrik
		currencyDecimals.put("0498", 2); // MDL Moldovan Leu
		currencyDecimals.put("0504", 2); // MAD Moroccan Dirham
		currencyDecimals.put("0516", 2); // NAD Namibia Dollar
		currencyDecimals.put("0524", 2); // NPR Nepalese Rupee
		currencyDecimals.put("0532", 2); // ANG Netherlands Antilles Guilder
		currencyDecimals.put("0533", 2); // AWG Aruban Guilder
		currencyDecimals.put("0554", 2); // NZD New Zealand Dollar
		currencyDecimals.put("0558", 2); // NIO Cordoba Oro
		currencyDecimals.put("0566", 2); // NGN Nigerian Naira
		currencyDecimals.put("0578", 2); // NOK Norwegian Krone
		currencyDecimals.put("0586", 2); // PKR Pakistan Rupee
		currencyDecimals.put("0590", 2); // PAB Panamanian Balboa
		currencyDecimals.put("0598", 2); // PGK Papua New Guinea Kina
		currencyDecimals.put("0604", 2); // PEN Peruvian Nuevo Sol
		currencyDecimals.put("0608", 2); // PHP Philippine Peso
		currencyDecimals.put("0634", 2); // QAR Qatari Rial
		currencyDecimals.put("0643", 2); // RUB Russian Rouble
		currencyDecimals.put("0654", 2); // SHP Saint Helena Pound
		currencyDecimals.put("0678", 2); // STD Sao Tome and Principe Dobra
		currencyDecimals.put("0682", 2); // SAR Saudi Riyal
		currencyDecimals.put("0690", 2); // SCR Seychelles Rupee
		currencyDecimals.put("0694", 2); // SLL Sierra Leone Leone
		currencyDecimals.put("0702", 2); // SGD Singapore Dollar
		currencyDecimals.put("0706", 2); // SOS Somali Shilling
		currencyDecimals.put("0710", 2); // ZAR South African Rand
		currencyDecimals.put("0728", 2); // SSP South Sudanese Pound
		currencyDecimals.put("0748", 2); // SZL Lilangeni
		currencyDecimals.put("0752", 2); // SEK Swedish Krona
		currencyDecimals.put("0756", 2); // CHF Swiss Franc
		currencyDecimals.put("0760", 2); // SYP Syrian Pound
		currencyDecimals.put("0764", 2); // THB Baht
		currencyDecimals.put("0776", 2); // TOP Paanga
		currencyDecimals.put("0780", 2); // TTD Trinidad and Tobago Dollar
		currencyDecimals.put("0784", 2); // AED United Arab Emirates Dirham
		currencyDecimals.put("0807", 2); // MKD Denar
		currencyDecimals.put("0818", 2); // EGP Egyptian Pound
		currencyDecimals.put("0826", 2); // GBP Pound Sterling
		currencyDecimals.put("0834", 2); // TZS Tanzanian Shilling
		currencyDecimals.put("0840", 2); // USD US Dollar
		currencyDecimals.put("0858", 2); // UYU Peso Uruguayo
		currencyDecimals.put("0860", 2); // UZS Uzbekistan Sum
		currencyDecimals.put("0882", 2); // WST Samoan Tala
		currencyDecimals.put("0886", 2); // YER Yemeni Rial
		currencyDecimals.put("0901", 2); // TWD New Taiwan Dollar
		currencyDecimals.put("0931", 2); // CUC Peso Convertible
		currencyDecimals.put("0932", 2); // ZWL Zimbabwe Dollar
		currencyDecimals.put("0934", 2); // TMT Turkmenistan New Manat
		currencyDecimals.put("0936", 2); // GHS Ghanaian Cedi
		currencyDecimals.put("0937", 2); // VEF Bolivar Fuerte
		currencyDecimals.put("0938", 2); // SDG Sudanese Pound
		currencyDecimals.put("0941", 2); // RSD Serbian Dinar
		currencyDecimals.put("0943", 2); // MZN Mozambique Metical
		currencyDecimals.put("0944", 2); // AZN Azerbaijanian Manat
		currencyDecimals.put("0946", 2); // RON New Romanian Leu
		currencyDecimals.put("0947", 2); // CHE WIR Bank (complementary currency)
		currencyDecimals.put("0948", 2); // CHW WIR Bank (complementary currency)
		currencyDecimals.put("0949", 2); // TRY Turkish Lira
		currencyDecimals.put("0951", 2); // XCD East Caribbean Dollar
		currencyDecimals.put("0967", 2); // ZMW Zambian Kwacha
		currencyDecimals.put("0968", 2); // SRD Suriname Dollar
		currencyDecimals.put("0969", 2); // MGA Malagasy Ariary
		currencyDecimals.put("0970", 2); // COU Unidad de Valor Real
		currencyDecimals.put("0971", 2); // AFN Afghani
		currencyDecimals.put("0972", 2); // TJS Somoni
		currencyDecimals.put("0973", 2); // AOA Kwanza
		currencyDecimals.put("0975", 2); // BGN Bulgarian Lev
		currencyDecimals.put("0976", 2); // CDF Congolese Franc
		currencyDecimals.put("0977", 2); // BAM Convertible Marks
		currencyDecimals.put("0978", 2); // EUR Euro
		currencyDecimals.put("0979", 2); // MXV Mexican Unidad de Inversion (UDI)
		currencyDecimals.put("0980", 2); // UAH Ukraine hryvnia
		currencyDecimals.put("0981", 2); // GEL Lari
		currencyDecimals.put("0984", 2); // BOV Mvdol
		currencyDecimals.put("0985", 2); // PLN Zloty
		currencyDecimals.put("0986", 2); // BRL Brazilian Real
		currencyDecimals.put("0997", 2); // USN (Next day)
		currencyDecimals.put("0998", 2); // USS (Same day)
		currencyDecimals.put("0933", 2); // BYN Belarusian Ruble
		
		// Three-fraction-digit currencies; for these the amount pattern allows up to 9 integer
		// digits.
		currencyDecimals.put("0048", 3); // BHD Bahraini Dinar
		currencyDecimals.put("0368", 3); // IQD Iraqi Dinar
		currencyDecimals.put("0400", 3); // JOD Jordanian Dinar
		currencyDecimals.put("0414", 3); // KWD Kuwaiti Dinar
		currencyDecimals.put("0434", 3); // LYD Lybian Dinar
		currencyDecimals.put("0512", 3); // OMR Rial Omani
		currencyDecimals.put("0788", 3); // TND Tunisian Dinar
	}

	/**
	 * Cache for currencyIndexes; it stays null until the first conversion, then holds one entry
	 * per SymbolCode ordinal.
	 */
	private static int[] currencyOrdinals;
	/**
	 * Maps each symbol code to the callback enum, position by position, so the output has the
	 * input's length and an empty array gives an empty array. A null array gives null. If any
	 * element's table entry is 0, meaning it has no mapping, the whole result is null rather than
	 * a partly filled array.
	 */
	protected static ReaderCallback.CurrencyCode[] toCurrencies(DeviceSession.SymbolCode[] currency) {
		if (currency==null) {
			return null;
		}
		ReaderCallback.CurrencyCode[] currencyCode = new ReaderCallback.CurrencyCode[currency.length];
		for (int i=0; i<currency.length; i++) {
			// The case number comes from the table, not from the raw ordinal. Reordering the
			// SymbolCode constants therefore keeps the same mapping; for example EURO always gets
			// 30 and becomes CurrencyCode.EURO.
			switch (currencyIndexes()[currency[i].ordinal()]) {
			case 1:
				currencyCode[i] = ReaderCallback.CurrencyCode.A;
				break;
			case 2:
				currencyCode[i] = ReaderCallback.CurrencyCode.B;
				break;
			case 3:
				currencyCode[i] = ReaderCallback.CurrencyCode.C;
				break;
			case 4:
				currencyCode[i] = ReaderCallback.CurrencyCode.D;
				break;
			case 5:
				currencyCode[i] = ReaderCallback.CurrencyCode.E;
				break;
			case 6:
				currencyCode[i] = ReaderCallback.CurrencyCode.F;
				break;
			case 7:
				currencyCode[i] = ReaderCallback.CurrencyCode.G;
				break;
			case 8:
				currencyCode[i] = ReaderCallback.CurrencyCode.H;
				break;
			case 9:
				currencyCode[i] = ReaderCallback.CurrencyCode.I;
				break;
			case 10:
				currencyCode[i] = ReaderCallback.CurrencyCode.J;
				break;
			case 11:
				currencyCode[i] = ReaderCallback.CurrencyCode.K;
				break;
			case 12:
				currencyCode[i] = ReaderCallback.CurrencyCode.L;
				break;
			case 13:
				currencyCode[i] = ReaderCallback.CurrencyCode.M;
				break;
			case 14:
				currencyCode[i] = ReaderCallback.CurrencyCode.n;
				break;
			case 15:
				currencyCode[i] = ReaderCallback.CurrencyCode.O;
				break;
			case 16:
				currencyCode[i] = ReaderCallback.CurrencyCode.P;
				break;
			case 17:
				currencyCode[i] = ReaderCallback.CurrencyCode.Q;
				break;
			case 18:
				currencyCode[i] = ReaderCallback.CurrencyCode.R;
				break;
			case 19:
				currencyCode[i] = ReaderCallback.CurrencyCode.S;
				break;
			case 20:
				currencyCode[i] = ReaderCallback.CurrencyCode.T;
				break;
			case 21:
				currencyCode[i] = ReaderCallback.CurrencyCode.U;
				break;
			case 22:
				currencyCode[i] = ReaderCallback.CurrencyCode.V;
				break;
			case 23:
				currencyCode[i] = ReaderCallback.CurrencyCode.W;
				break;
			case 24:
				currencyCode[i] = ReaderCallback.CurrencyCode.X;
				break;
			case 25:
				currencyCode[i] = ReaderCallback.CurrencyCode.Y;
				break;
			case 26:
				currencyCode[i] = ReaderCallback.CurrencyCode.Z;
				break;
			case 27:
				currencyCode[i] = ReaderCallback.CurrencyCode.RUPEE;
				break;
			case 28:
				currencyCode[i] = ReaderCallback.CurrencyCode.YEN;
				break;
			case 29:
				currencyCode[i] = ReaderCallback.CurrencyCode.POUND;
				break;
			case 30:
				currencyCode[i] = ReaderCallback.CurrencyCode.EURO;
				break;
			case 31:
				currencyCode[i] = ReaderCallback.CurrencyCode.WON;
				break;
			case 32:
				currencyCode[i] = ReaderCallback.CurrencyCode.DIRHAM;
				break;
			case 33:
				currencyCode[i] = ReaderCallback.CurrencyCode.RIYAL;
				break;
			case 34:
				currencyCode[i] = ReaderCallback.CurrencyCode.RIYAL_2;
				break;
			case 35:
				currencyCode[i] = ReaderCallback.CurrencyCode.DOLLAR;
				break;
			case 36:
				currencyCode[i] = ReaderCallback.CurrencyCode.SPACE;
				break;
			case 37:
				currencyCode[i] = ReaderCallback.CurrencyCode.SLASH_AND_DOT;
				break;
			case 38:
				currencyCode[i] = ReaderCallback.CurrencyCode.DOT;
				break;
			case 39:
				currencyCode[i] = ReaderCallback.CurrencyCode.YUAN;
				break;
			// Reached only for a table entry of 0, which is a constant that currencyIndexes did
			// not assign.
			default:
				return null;
			}
		}
		return currencyCode;
	}

	/**
	 * Cache for transactionTypeIndexes, null until first use.
	 */
	private static int[] transactionTypeOrdinals;
	/**
	 * Null in gives null out. A TransactionTypeInput constant without a table entry also gives
	 * null instead of an exception, so callers must check the result.
	 */
	protected static ReaderCallback.TransactionType toTransactionType(CipherMode.TransactionTypeInput transactionType) {
		if (transactionType==null) {
			return null;
		}
		ReaderCallback.TransactionType tType = null;
		switch (transactionTypeIndexes()[transactionType.ordinal()]) {
		case 1:
			tType = ReaderCallback.TransactionType.GOODS;
			break;
		case 2:
			tType = ReaderCallback.TransactionType.SERVICES;
			break;
		case 3:
			tType = ReaderCallback.TransactionType.CASHBACK;
			break;
		case 4:
			tType = ReaderCallback.TransactionType.INQUIRY;
			break;
		case 5:
			tType = ReaderCallback.TransactionType.TRANSFER;
			break;
		case 6:
			tType = ReaderCallback.TransactionType.PAYMENT;
			break;
		case 7:
			tType = ReaderCallback.TransactionType.REFUND;
			break;
		case 8:
			tType = ReaderCallback.TransactionType.VOID;
			break;
		case 9:
			tType = ReaderCallback.TransactionType.REVERSAL;
			break;
		default:
			break;
		}
		return tType;
	}

	/**
	 * Cache for inputModeIndexes, shared by toInputMode and by the InputMethodInput branch of
	 * formatValue.
	 */
	private static int[] inputModeOrdinals;
	/**
	 * Converts all seven table-mapped input methods one to one by meaning; an unmapped constant or
	 * null yields null.
	 */
	protected static ReaderCallback.CardEntryMode toInputMode(CipherMode.InputMethodInput inputMethod) {
		if (inputMethod==null) {
			return null;
		}

		ReaderCallback.CardEntryMode cardEntryMode = null;
		switch (inputModeIndexes()[inputMethod.ordinal()]) {
		case 1:
			cardEntryMode = ReaderCallback.CardEntryMode.SWIPE_OR_INSERT;
			break;
		case 2:
			cardEntryMode = ReaderCallback.CardEntryMode.SWIPE;
			break;
		case 3:
			cardEntryMode = ReaderCallback.CardEntryMode.INSERT;
			break;
		case 4:
			cardEntryMode = ReaderCallback.CardEntryMode.TAP;
			break;
		case 5:
			cardEntryMode = ReaderCallback.CardEntryMode.SWIPE_OR_TAP;
			break;
		case 6:
			cardEntryMode = ReaderCallback.CardEntryMode.INSERT_OR_TAP;
			break;
		case 7:
			cardEntryMode = ReaderCallback.CardEntryMode.SWIPE_OR_INSERT_OR_TAP;
			break;
		default:
			break;
		}
		return cardEntryMode;
	}

	/**
	 * Cache for resultCodeIndexes, null until toTlvResult first runs.
	 */
	private static int[] resultCodeOrdinals;
	/**
	 * Builds a new table with the same String keys, converting each value with toTlvResult. If a
	 * value has no mapping, toTlvResult returns null and Hashtable.put throws
	 * NullPointerException, so every DataValue in the input must be mapped. A null map throws when
	 * keySet is read.
	 */
	protected static Hashtable<String, DeviceSession.KeyInputType> toResultMap(Hashtable<String, ReaderCallback.DataValue> tlvResultMap) {
		Hashtable<String, DeviceSession.KeyInputType> hashtable = new Hashtable<String, DeviceSession.KeyInputType>();
		Object[] array = tlvResultMap.keySet().toArray();
		Arrays.sort(array);
		for (Object obj : array) {
			ReaderCallback.DataValue dv = tlvResultMap.get(obj);
			DeviceSession.KeyInputType tr = toTlvResult(dv);
			hashtable.put((String)obj, tr);
		}
		return hashtable;
	}

	/**
	 * The pairs are not all same-named: INVALID_LENGTH becomes LENGTH_INCORRECT,
	 * INVALID_TLV_FORMAT becomes TLV_INCORRECT, and TAG_NOT_ALLOWED_TO_ACCESS becomes
	 * TAG_NOT_ALLOWED_TO_CHANGE. The table entries 3, 4 and 6 link them. Null or unmapped values
	 * give null.
	 */
	protected static DeviceSession.KeyInputType toTlvResult(ReaderCallback.DataValue tlvResult) {
		if (tlvResult==null) {
			return null;
		}

		DeviceSession.KeyInputType tr = null;
		switch (resultCodeIndexes()[tlvResult.ordinal()]) {
		case 1:
			tr = DeviceSession.KeyInputType.SUCCESS;
			break;
		case 2:
			tr = DeviceSession.KeyInputType.TAG_NOT_FOUND;
			break;
		case 3:
			tr = DeviceSession.KeyInputType.LENGTH_INCORRECT;
			break;
		case 4:
			tr = DeviceSession.KeyInputType.TLV_INCORRECT;
			break;
		case 5:
			tr = DeviceSession.KeyInputType.BOOTLOADER_NOT_SUPPORT;
			break;
		case 6:
			tr = DeviceSession.KeyInputType.TAG_NOT_ALLOWED_TO_CHANGE;
			break;
		case 7:
			tr = DeviceSession.KeyInputType.USER_DEFINED_DATA_NOT_ENALBLED;
			break;
		case 8:
			tr = DeviceSession.KeyInputType.TAG_NOT_WRITTEN_CORRECTLY;
			break;
		default:
			break;
		}
		return tr;
	}

	/**
	 * Copies only amountOther and currencyCode; the new TlvInfo gets no other fields from emvData.
	 */
	protected static TlvInfo toTlvInfo(EmvData emvData) {
		if (emvData==null) {
			return null;
		}
		TlvInfo info = new TlvInfo();
		info.setAmountOtherString(emvData.amountOther);
		info.setCurrencyCodeString(emvData.currencyCode);
		return info;
	}

	/**
	 * Writes two characters per byte, high nibble first. For example {0x0A, (byte)0xFF} gives
	 * "0AFF". Masking with 0xFF stops a negative byte from sign-extending, which would make v >>>
	 * 4 far larger than 15. An empty array gives "".
	 */
	public static String bytesToHex(byte[] bytes) {
		char[] hexChars = new char[bytes.length << 1];
		for (int j = 0; j < bytes.length; j++) {
			int v = bytes[j] & 0xFF;
			hexChars[j << 1] = hexDigits[v >>> 4];
			hexChars[(j << 1) + 1] = hexDigits[v & 0x0f];
		}
		return new String(hexChars);
	}

	/**
	 * Reads the string two characters at a time and accepts either letter case, so "0aFF" gives
	 * {0x0A, (byte)0xFF}. A non-hex character throws IllegalArgumentException. On odd length,
	 * charAt(i+1) runs past the end and throws StringIndexOutOfBoundsException, which is why isHex
	 * checks evenness first.
	 */
	protected static byte[] hexToBytes(String s) {
		int len = s.length();
		byte[] data = new byte[len / 2];
		for (int i=0; i < len; i+=2){
			if (Character.digit(s.charAt(i), 16) == -1) {
				throw new IllegalArgumentException();
			}
			if (Character.digit(s.charAt(i+1), 16) == -1) {
				throw new IllegalArgumentException();
			}
			data[i/2] = (byte)((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i+1), 16));
		}
		return data;
	}

	/**
	 * True only for a non-empty, even-length string that hexToBytes decodes without throwing.
	 */
	protected static boolean isHex(String hexString) {
		if (hexString==null || hexString.length()==0) {
			return false;
		}
		if (hexString.length()%2 != 0) {
			return false;
		}
		try {
			hexToBytes(hexString);
		} catch(Exception e) {
			return false;
		}
		return true;
	}

	// Returns null if invalid
	private static <T> String formatValue(Object value, Class<T> classType) {
		// classType selects the encoding and the result is a hex value string without tag or
		// length. A value whose Java type does not fit the requested class falls through to the
		// final null, except for Integer, where a non-numeric String throws from parseInt.
		if (classType==byte[].class) {
			String hexString;
			if (value instanceof String) {
				hexString = (String)value;
				// Left-pads to whole bytes, so "ABC" becomes "0ABC". An empty string stays empty,
				// fails isHex and yields null.
				while (hexString.length()%2 != 0) {
					hexString = "0" + hexString;
				}
				if (TlvUtil.isHex(hexString)) {
					return hexString;
				}
				return null;
			} else if (value instanceof byte[]) {
				return TlvUtil.bytesToHex((byte[])value);
			}
		} else if (classType==CipherMode.InputMethodInput.class) {
			if (value instanceof CipherMode.InputMethodInput) {
				CipherMode.InputMethodInput method = (CipherMode.InputMethodInput)value;
				String result = null;
				// Only four input methods have a one-byte code: SWIPE gives 01, INSERT 02,
				// SWIPE_OR_INSERT 03 and TAP 04. The combined tap modes (table values 5–7) return
				// null.
				switch (inputModeIndexes()[method.ordinal()]) {
				case 1:
					result = "03";
					break;
				case 2:
					result = "01";
					break;
				case 3:
					result = "02";
					break;
				case 4:
					result = "04";
					break;
				default:
					return null;
				}
				return result;
			} else {
				return null;
			}
		} else if (classType==Integer.class) {
			int integer;
			if (value instanceof String) {
				integer = Integer.parseInt((String)value);
			} else if (value instanceof Integer) {
				integer = ((Integer)value).intValue();
			} else {
				return null;
			}
			if (integer<0) {
				return null;
			}
			// Hex, padded to whole bytes: 300 becomes "12c" and then "012c". Negative numbers were
			// already rejected, so no "-" can appear.
			String str = Integer.toHexString(integer);
			while (str.length()%2!=0) {
				str = "0"+str;
			}
			return str;
		} else if (classType==DeviceSession.SymbolCode[].class) {
			if (value instanceof DeviceSession.SymbolCode[]) {
				String currencyStr = "";
				DeviceSession.SymbolCode[] currency = (DeviceSession.SymbolCode[])value;
				for (int i=0; i< currency.length; i++) {
					// Each symbol's CurrencyTable value passes through encodeLength, so a value
					// under 128 becomes one two-character byte. An empty array leaves currencyStr
					// empty, which is turned into null below.
					currencyStr += TlvUtil.encodeLength(CurrencyTable.currencies.get(currency[i]));
				}
				if (currencyStr.equals("")) {
					return null;
				} else {
					return currencyStr;
				}
			}
		} else if (classType==Boolean.class) {
			boolean bool;
			String boolStr;
			if (value instanceof String) {
				try {
					// parseBoolean is true only for "true" in any case. Every other string,
					// including null-like text, encodes as "00".
					if (Boolean.parseBoolean((String)value)==false) {
						boolStr = "00";
					} else {
						boolStr = "01";
					}
				} catch (Exception e) {
					return null;
				}
				return boolStr;
			} else if (value instanceof Boolean) {
				bool = ((Boolean)value).booleanValue();
			} else {
				return null;
			}
			if (bool==false) {
				boolStr = "00";
			} else {
				boolStr = "01";
			}
			return boolStr;
		} else if (classType==String.class) {
			String str;
			if (value instanceof String) {
				str = (String)value;
				// Returned as given; formatTlv later takes length()/2 as its byte count, so the
				// string is expected to be even-length hex.
				return str;
			}
		} else if (classType==CipherMode.CardBrand.class) {
			if (value instanceof CipherMode.CardBrand) {
				CipherMode.CardBrand cardBrand = (CipherMode.CardBrand)value;
				String result = null;
				// Visa gives 01, Master 02 and UnionPay 03, through cardBrandIndexes; any other
				// brand gives null.
				switch (cardBrandIndexes()[cardBrand.ordinal()]) {
				case 1:
					result = "01";
					break;
				case 2:
					result = "02";
					break;
				case 3:
					result = "03";
					break;
				default:
					return null;
				}
				return result;
			} else {
				return null;
			}
		}
		return null;
	}

	// Returns encoded length in hex
	// e.g. 0x5b -> 5b; 0x1234 -> 8212 34
	public static String encodeLength(int length) {
		// A value under 128 is a single byte, as in 0x5b giving "5b". A larger value gets a prefix
		// byte of 0x80 OR its own byte count: 0x1234 is two bytes, so the prefix is 0x82 and the
		// output is "821234". For 200 the output is "81c8". Output is lowercase hex.
		String str = Integer.toString(length, 16);
		while (str.length()%2!=0) {
			str = "0"+str;
		}
		if (length < 128) {
			return str;
		} else {
			int numLength = 0x80 | (str.length()/2);
			String numLengthStr = Integer.toString(numLength, 16);
			return numLengthStr+str;
		}
	}

	// Number values should be either String or Integer
	// Byte array values should be hex String or byte[]
	protected static String formatTlv(Object value, String tag) {
		// Tag matching ignores case, but the tag is copied into the output exactly as passed. An
		// unknown tag, or a value that fails its tag's check, gives null.
		String str = null;
		if (tag.equalsIgnoreCase("DF0E")) {
			// length should be 1
			if ((str = TlvUtil.formatValue(value, CipherMode.InputMethodInput.class))==null) {
				return null;
			}
		} else if (tag.equalsIgnoreCase("DF65") || tag.equalsIgnoreCase("DF60")
				|| tag.equalsIgnoreCase("DF68") || tag.equalsIgnoreCase("DF67")
				|| tag.equalsIgnoreCase("DF61") || tag.equalsIgnoreCase("DF64")
				|| tag.equalsIgnoreCase("DF62") || tag.equalsIgnoreCase("DF63")) {
			// length should be 2
			int integer;
			// These tags take the number as four decimal digits, not hex: 25 becomes "0025" (two
			// bytes), and 10000 or more is rejected. A non-numeric String throws
			// NumberFormatException from parseInt.
			if (value instanceof String) {
				integer = Integer.parseInt((String)value);
			} else if (value instanceof Integer) {
				integer = ((Integer)value).intValue();
			} else {
				return null;
			}
			if (integer<0) {
				return null;
			}
			str = String.valueOf(integer);
			while (str.length()<4) {
				str = "0"+str;
			}
			if (str.length()>4) {
				return null;
			}
		} else if (tag.equalsIgnoreCase("DF8234")) {
			// length should be 1
			int integer;
			// Two decimal digits in one byte: 7 becomes "07" and 100 is rejected.
			if (value instanceof String) {
				integer = Integer.parseInt((String)value);
			} else if (value instanceof Integer) {
				integer = ((Integer)value).intValue();
			} else {
				return null;
			}
			if (integer<0) {
				return null;
			}
			str = String.valueOf(integer);
			while (str.length()<2) {
				str = "0"+str;
			}
			if (str.length()>2) {
				return null;
			}
		} else if (tag.equalsIgnoreCase("DF39")) {
			// length should be 2
			str = TlvUtil.formatValue(value, Integer.class);
			if (str==null || str.length()>4) {
				return null;
			}
			while (str.length()<4) {
				str = "0"+str;
			}
		} else if (tag.equalsIgnoreCase("DF8236") || tag.equalsIgnoreCase("DF826C")
				|| tag.equalsIgnoreCase("DF826D") || tag.equalsIgnoreCase("DF8235")) {
			// The caller's string goes in unchanged; its length must be even hex for the length
			// byte to be right.
			str = TlvUtil.formatValue(value, String.class);
		} else if (tag.equalsIgnoreCase("DF32")) {
			// The value is the concatenated CurrencyTable entries of the symbol array.
			str = TlvUtil.formatValue(value, DeviceSession.SymbolCode[].class);
		} else if (tag.equalsIgnoreCase("DF14") || tag.equalsIgnoreCase("DF21")
				|| tag.equalsIgnoreCase("CA") || tag.equalsIgnoreCase("DF824B")
				|| tag.equalsIgnoreCase("9F22") || tag.equalsIgnoreCase("DF824F")
				|| tag.equalsIgnoreCase("DF824D") || tag.equalsIgnoreCase("DF824A")
				|| tag.equalsIgnoreCase("DF824E") || tag.equalsIgnoreCase("DF8250")
				|| tag.equalsIgnoreCase("DF8254") || tag.equalsIgnoreCase("DF8255")
				|| tag.equalsIgnoreCase("DF8256") || tag.equalsIgnoreCase("DF5C")
				|| tag.equalsIgnoreCase("DF1E") || tag.equalsIgnoreCase("DF1D")
				|| tag.equalsIgnoreCase("DF827D") || tag.equalsIgnoreCase("DF8303")) {
			// Accepts a hex String, padded to whole bytes, or a byte[]. An empty result is
			// rejected so that no zero-length TLV is produced.
			str = TlvUtil.formatValue(value, byte[].class);
			if (str==null || str.length()==0) {
				return null;
			}
		} else if (tag.equalsIgnoreCase("DF8318")) {
			// One-byte card brand code; unknown brands give null.
			if ((str=TlvUtil.formatValue(value, CipherMode.CardBrand.class))==null) {
				return null;
			}
		} else if (tag.equalsIgnoreCase("DF03") && value instanceof String) {
			String pan = (String)value;
			if (Pattern.matches("\\d{13,19}", pan)) {
				str = TlvUtil.bytesToHex(pan.getBytes());
			} else {
				return null;
			}
		}

		// The length is the byte count of the value. Tag "DF39" with value "012c" gives
		// "DF3902012c".
		if (str!=null) {
			str = tag + TlvUtil.encodeLength(str.length()/2) + str;
			return str;
		}
		return null;
	}

	// The amount format is divided between 9F02, 9F03, 5F2A, 5F36 and 9C
	// The locations of the decimal points are determined by 5F36
	protected static String buildAmountTlv(Object amount, Object amountOther, Object amountCurrencyCode, Object transactionType) {
		// Currency and transaction type are required. Either amount may be null and is then
		// treated as "0".
		if (amountCurrencyCode==null || transactionType==null) {
			return null;
		}

		String amountString = "";
		if (amount!=null) {
			// Numbers are turned into plain decimal text so that Double values never reach the
			// pattern in exponent form. A comma is replaced with a dot so that "12,50" is read as
			// 12.50. Any other object type is rejected.
			if (amount instanceof Float || amount instanceof Double
					|| amount instanceof Short || amount instanceof Integer
					|| amount instanceof Long || amount instanceof String) {
				amountString = plainNumber(amount);
				amountString = amountString.replaceAll(",", ".");
			} else {
				return null;
			}
		}
		String amountOtherString = "";
		if (amountOther!=null) {
			if (amountOther instanceof Float || amountOther instanceof Double
					|| amountOther instanceof Short || amountOther instanceof Integer
					|| amountOther instanceof Long || amountOther instanceof String) {
				amountOtherString = plainNumber(amountOther);
				amountOtherString = amountOtherString.replaceAll(",", ".");
			} else {
				return null;
			}
		}

		String currencyCodeString = "";
		// A String or byte[] code must be at most four hex characters and is left-padded to four,
		// so "840" becomes "0840". It must then be valid hex and also a key of currencyDecimals.
		if (amountCurrencyCode instanceof String || amountCurrencyCode instanceof byte[]) {
			if (amountCurrencyCode instanceof String) {
				currencyCodeString = (String)(amountCurrencyCode);
			} else if (amountCurrencyCode instanceof byte[]) {
				currencyCodeString = TlvUtil.bytesToHex((byte[])amountCurrencyCode);
			}
			if (currencyCodeString.length()>4) {
				return null;
			}
			while (currencyCodeString.length()<4) {
				currencyCodeString = "0"+currencyCodeString;
			}
			if (TlvUtil.isHex(currencyCodeString)==false) {
				return null;
			}
		} else {
			return null;
		}

		CipherMode.TransactionTypeInput transactionTypeInput = null;
		if (transactionType instanceof CipherMode.TransactionTypeInput) {
			transactionTypeInput = (CipherMode.TransactionTypeInput)transactionType;
		} else {
			return null;
		}

		if (amountString.equals("")) {
			amountString = "0";
		}
		if (amountOtherString.equals("")) {
			amountOtherString = "0";
		}

		if (!currencyDecimals.containsKey(currencyCodeString)) {
			return null;
		}

		// The pattern limits the total to 12 digits. With 2 decimals it is \d{1,10}(\.\d{1,2})?,
		// so "12.5" passes but "12.345", "-5" and ".5" fail. With 0 decimals no dot is allowed at
		// all.
		int decimals = currencyDecimals.get(currencyCodeString);
		String pattern;

		if (decimals>0) {
			pattern = "\\d{1,"+(12-decimals)+"}(\\.\\d{1,"+decimals+"})?";
		} else { // no decimals
			pattern = "\\d{1,12}";
		}
		if (!Pattern.matches(pattern, amountString)) {
			return null;
		}
		if (!Pattern.matches(pattern, amountOtherString)) {
			return null;
		}
		double amountDouble = Double.parseDouble(amountString);
		double amountOtherDouble = Double.parseDouble(amountOtherString);
		// Purchase-like types need a positive main amount and CASHBACK needs a positive other
		// amount. INQUIRY, VOID and REVERSAL accept zero for both.
		if (transactionTypeInput==CipherMode.TransactionTypeInput.GOODS
				|| transactionTypeInput==CipherMode.TransactionTypeInput.SERVICES
				|| transactionTypeInput==CipherMode.TransactionTypeInput.TRANSFER
				|| transactionTypeInput==CipherMode.TransactionTypeInput.PAYMENT
				|| transactionTypeInput==CipherMode.TransactionTypeInput.REFUND) {
			if (amountDouble<=0) {
				return null;
			}
		} else if (transactionTypeInput==CipherMode.TransactionTypeInput.CASHBACK) {
			if (amountOtherDouble<=0) {
				return null;
			}
		}

		String tlvString = "";

		String amount9F02String = "";
		String amountBeforeDecimalString = "";
		String amountAfterDecimalString = "";
		// The integer part is left-padded to 12 minus decimals and the fraction right-padded to
		// decimals, giving exactly 12 digits with no dot. For example "12.5" with 2 decimals
		// becomes "0000000012" plus "50", which is "000000001250": 6 bytes, so the length is "06".
		int amountDecimalPointIndex = amountString.indexOf(".");
		if (amountDecimalPointIndex!=-1) {
			amountBeforeDecimalString = amountString.substring(0,amountDecimalPointIndex);
			amountAfterDecimalString = amountString.substring(amountDecimalPointIndex+1);
		} else {
			amountBeforeDecimalString = amountString;
		}
		while (amountBeforeDecimalString.length()<(12-decimals)) {
			amountBeforeDecimalString = "0"+amountBeforeDecimalString;
		}
		while (amountAfterDecimalString.length()<decimals) {
			amountAfterDecimalString += "0";
		}

		amount9F02String = amountBeforeDecimalString + amountAfterDecimalString;
		// 9F02 is the first item, so the output always starts with the main amount TLV.
		tlvString += tlvString + "9F02" + encodeLength(amount9F02String.length()/2) + amount9F02String;

		String amount9F03String = "";
		String amountOtherBeforeDecimalString = "";
		String amountOtherAfterDecimalString = "";
		// The other amount goes through the same split and padding; a missing value gives twelve
		// zeros.
		int amountOtherDecimalPointIndex = amountOtherString.indexOf(".");
		if (amountOtherDecimalPointIndex!=-1) {
			amountOtherBeforeDecimalString = amountOtherString.substring(0,amountOtherDecimalPointIndex);
			amountOtherAfterDecimalString = amountOtherString.substring(amountOtherDecimalPointIndex+1);
		} else {
			amountOtherBeforeDecimalString = amountOtherString;
		}
		while (amountOtherBeforeDecimalString.length()<(12-decimals)) {
			amountOtherBeforeDecimalString = "0"+amountOtherBeforeDecimalString;
		}
		while (amountOtherAfterDecimalString.length()<decimals) {
			amountOtherAfterDecimalString += "0";
		}
		amount9F03String = amountOtherBeforeDecimalString + amountOtherAfterDecimalString;
		tlvString += "9F03" + encodeLength(amount9F03String.length()/2) + amount9F03String;

		// 5F2A Transaction currency code
		tlvString += "5F2A" + encodeLength(currencyCodeString.length()/2) + currencyCodeString;

		// putting in the decimals
		String decimalString = TlvUtil.formatValue(Integer.valueOf(decimals), Integer.class);
		// 5F36 carries the decimals as hex from formatValue, so 2 gives "02" and the TLV is
		// "5F360102".
		tlvString += "5F36" + encodeLength(decimalString.length()/2) + decimalString;

		// transaction type
		String transactionTypeString = "";
		// Here each input type is mapped directly to its one-byte code, without
		// transactionTypeIndexes. A type not listed leaves the value empty and produces "9C00".
		if (transactionTypeInput==CipherMode.TransactionTypeInput.GOODS) {
			transactionTypeString = "04";
		} else if (transactionTypeInput==CipherMode.TransactionTypeInput.SERVICES) {
			transactionTypeString = "08";
		} else if (transactionTypeInput==CipherMode.TransactionTypeInput.CASHBACK) {
			transactionTypeString = "02";
		} else if (transactionTypeInput==CipherMode.TransactionTypeInput.INQUIRY) {
			transactionTypeString = "06";
		} else if (transactionTypeInput==CipherMode.TransactionTypeInput.TRANSFER) {
			transactionTypeString = "10";
		} else if (transactionTypeInput==CipherMode.TransactionTypeInput.PAYMENT) {
			transactionTypeString = "12";
		} else if (transactionTypeInput==CipherMode.TransactionTypeInput.REFUND) {
			transactionTypeString = "14";
		} else if (transactionTypeInput==CipherMode.TransactionTypeInput.VOID) {
			transactionTypeString = "5A";
		} else if (transactionTypeInput==CipherMode.TransactionTypeInput.REVERSAL) {
			transactionTypeString = "5B";
		}
		tlvString += "9C" + encodeLength(transactionTypeString.length()/2) + transactionTypeString;

		// For USD 12.50 GOODS with no other amount, the result is "9F0206000000001250" +
		// "9F0306000000000000" + "5F2A020840" + "5F360102" + "9C0104".
		return tlvString;
	}

	/**
	 * Float and Double go through BigDecimal of their string form with trailing zeros stripped. So
	 * 1.0E7 becomes "10000000", 12.50 becomes "12.5" and 100.0 becomes "100". NaN or Infinity
	 * makes BigDecimal throw, falls back to String.valueOf, and the amount pattern then rejects
	 * it. Other types use String.valueOf directly.
	 */
	private static String plainNumber(Object value) {
		if (value instanceof Float || value instanceof Double) {
			try {
				return new BigDecimal(String.valueOf(value)).stripTrailingZeros().toPlainString();
			} catch (NumberFormatException e) {
			}
		}
		return String.valueOf(value);
	}

	/**
	 * XORs byte by byte over the shorter input, so "0F0F" XOR "FF" gives "F0". An empty input on
	 * either side gives "". Invalid hex throws from hexToBytes before any check.
	 */
	protected static String xorHex(String hex1, String hex2) {
		byte[] bytes1 = hexToBytes(hex1);
		byte[] bytes2 = hexToBytes(hex2);
		if (bytes1==null || bytes2==null || bytes1.length==0 || bytes2.length==0) {
			return "";
		}
		int length = (bytes1.length < bytes2.length ? bytes1.length : bytes2.length);
		byte[] xorBytes = new byte[length];
		for (int i=0; i<length; i++) {
			xorBytes[i] = (byte)(bytes1[i]^bytes2[i]);
		}
		return bytesToHex(xorBytes);
	}

	/**
	 * Reads the input as a run of bare tags with no lengths or values. A first byte whose low five
	 * bits are all set starts a multi-byte tag, later bytes with the top bit set extend it, and a
	 * byte without the top bit ends it. So "9F025F2A9C" gives 9F02, 5F2A and 9C, and "DF8234"
	 * stays one tag. An unfinished tag at the end is dropped.
	 */
	protected static List<String> splitTags(String tlvStr) {
		List<String> tags = new ArrayList<String>();
		byte[] bytes = TlvUtil.hexToBytes(tlvStr);

		int constructedTagByteCount = 0;
		String tag = "";
		for (int i=0; i<bytes.length; i++) {
			tag += TlvUtil.bytesToHex(new byte[]{bytes[i]});
			if (constructedTagByteCount==0 && (bytes[i]&0x1f)==0x1f) {
				constructedTagByteCount++;
			} else if (constructedTagByteCount>0 && (bytes[i]&0x80)==0x80) {
				constructedTagByteCount++;
			} else {
				tags.add(tag);
				tag = "";
				constructedTagByteCount=0;
			}
		}

		return tags;
	}

	/**
	 * Fills an array indexed by SymbolCode ordinal with the case numbers used in toCurrencies. Any
	 * entry left at 0 falls to that switch's default. Each assignment has its own catch of
	 * NoSuchFieldError so that a constant missing from the enum at run time skips only that entry.
	 * The array is stored and reused on later calls.
	 */
	private static
	int[] currencyIndexes() {
		if (currencyOrdinals!=null) {
			return currencyOrdinals;
		}
		int[] numArray = new int[DeviceSession.SymbolCode.values().length];
		try {
			numArray[DeviceSession.SymbolCode.A.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.B.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.C.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.D.ordinal()] = 4;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.DIRHAM.ordinal()] = 32;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.DOLLAR.ordinal()] = 35;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.DOT.ordinal()] = 38;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.E.ordinal()] = 5;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.EURO.ordinal()] = 30;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.F.ordinal()] = 6;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.G.ordinal()] = 7;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.H.ordinal()] = 8;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.I.ordinal()] = 9;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.J.ordinal()] = 10;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.K.ordinal()] = 11;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.L.ordinal()] = 12;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.M.ordinal()] = 13;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.n.ordinal()] = 14;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.O.ordinal()] = 15;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.P.ordinal()] = 16;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.POUND.ordinal()] = 29;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.Q.ordinal()] = 17;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.R.ordinal()] = 18;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.RIYAL.ordinal()] = 33;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.RIYAL_2.ordinal()] = 34;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.RUPEE.ordinal()] = 27;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.S.ordinal()] = 19;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.SLASH_AND_DOT.ordinal()] = 37;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.SPACE.ordinal()] = 36;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.T.ordinal()] = 20;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.U.ordinal()] = 21;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.V.ordinal()] = 22;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.W.ordinal()] = 23;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.WON.ordinal()] = 31;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.X.ordinal()] = 24;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.Y.ordinal()] = 25;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.YEN.ordinal()] = 28;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.YUAN.ordinal()] = 39;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[DeviceSession.SymbolCode.Z.ordinal()] = 26;
		}
		catch (NoSuchFieldError ex) {}
		currencyOrdinals = numArray;
		return numArray;
	}

	/**
	 * Same scheme for transaction types: GOODS is 1 through REVERSAL at 9, matching the cases in
	 * toTransactionType.
	 */
	private static
	int[] transactionTypeIndexes() {
		if (transactionTypeOrdinals!=null) {
			return transactionTypeOrdinals;
		}
		int[] numArray = new int[CipherMode.TransactionTypeInput.values().length];
		try {
			numArray[CipherMode.TransactionTypeInput.CASHBACK.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[CipherMode.TransactionTypeInput.GOODS.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[CipherMode.TransactionTypeInput.INQUIRY.ordinal()] = 4;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[CipherMode.TransactionTypeInput.PAYMENT.ordinal()] = 6;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[CipherMode.TransactionTypeInput.REFUND.ordinal()] = 7;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[CipherMode.TransactionTypeInput.REVERSAL.ordinal()] = 9;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[CipherMode.TransactionTypeInput.SERVICES.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[CipherMode.TransactionTypeInput.TRANSFER.ordinal()] = 5;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[CipherMode.TransactionTypeInput.VOID.ordinal()] = 8;
		}
		catch (NoSuchFieldError ex) {}
		transactionTypeOrdinals = numArray;
		return numArray;
	}

	/**
	 * Same scheme for input methods. Values 1–4 are the only ones formatValue can encode;
	 * toInputMode uses all seven.
	 */
	private static 
	int[] inputModeIndexes() {
		if (inputModeOrdinals!=null) {
			return inputModeOrdinals;
		}
		int[] numArray = new int[CipherMode.InputMethodInput.values().length];
		try {
			numArray[CipherMode.InputMethodInput.INSERT.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[CipherMode.InputMethodInput.INSERT_OR_TAP.ordinal()] = 6;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[CipherMode.InputMethodInput.SWIPE.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[CipherMode.InputMethodInput.SWIPE_OR_INSERT.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[CipherMode.InputMethodInput.SWIPE_OR_INSERT_OR_TAP.ordinal()] = 7;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[CipherMode.InputMethodInput.SWIPE_OR_TAP.ordinal()] = 5;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[CipherMode.InputMethodInput.TAP.ordinal()] = 4;
		}
		catch (NoSuchFieldError ex) {}
		inputModeOrdinals = numArray;
		return numArray;
	}

	/**
	 * Links the callback result codes to the case numbers in toTlvResult, including the pairs
	 * whose names differ.
	 */
	private static
	int[] resultCodeIndexes() {
		if (resultCodeOrdinals!=null) {
			return resultCodeOrdinals;
		}
		int[] numArray = new int[ReaderCallback.DataValue.values().length];
		try {
			numArray[ReaderCallback.DataValue.BOOTLOADER_NOT_SUPPORTED.ordinal()] = 5;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[ReaderCallback.DataValue.INVALID_LENGTH.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[ReaderCallback.DataValue.INVALID_TLV_FORMAT.ordinal()] = 4;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[ReaderCallback.DataValue.SUCCESS.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[ReaderCallback.DataValue.TAG_NOT_ALLOWED_TO_ACCESS.ordinal()] = 6;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[ReaderCallback.DataValue.TAG_NOT_FOUND.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[ReaderCallback.DataValue.TAG_NOT_WRITTEN_CORRECTLY.ordinal()] = 8;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[ReaderCallback.DataValue.USER_DEFINED_DATA_NOT_ENALBLED.ordinal()] = 7;
		}
		catch (NoSuchFieldError ex) {}
		resultCodeOrdinals = numArray;
		return numArray;
	}

	/**
	 * Cache for cardBrandIndexes; it stays null until formatValue first encodes a card brand.
	 */
	private static int[] cardBrandOrdinals;
	/**
	 * Visa is 1, Master 2 and UnionPay 3, matching the hex codes 01–03 that formatValue writes for
	 * tag DF8318.
	 */
	private static
	int[] cardBrandIndexes() {
		if (cardBrandOrdinals!=null) {
			return cardBrandOrdinals;
		}
		int[] numArray = new int[CipherMode.CardBrand.values().length];
		try {
			numArray[CipherMode.CardBrand.Master.ordinal()] = 2;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[CipherMode.CardBrand.UnionPay.ordinal()] = 3;
		}
		catch (NoSuchFieldError ex) {}
		try {
			numArray[CipherMode.CardBrand.Visa.ordinal()] = 1;
		}
		catch (NoSuchFieldError ex) {}
		cardBrandOrdinals = numArray;
		return numArray;
	}
}
