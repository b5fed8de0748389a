/*
 * Turns reader operations into text commands made from a CipherCode constant, sometimes followed
 * by space-separated hex arguments, and passes them to a SwipeHandler. The write* methods only
 * send and report whether they did. The getter, ic*, reset, off and getDataWithAPDU methods return
 * the handler's reply string. Most device methods first require isDeviceReady. The pin methods and
 * getDataWithCipherCode skip that check. APDU commands are framed by buildAPDU, numeric arguments
 * go through toHexByte, and the PIN helpers parse replies as space-separated hex bytes.
 */
package com.symevan;

public class Settings { 
	
    /**
     * Values accepted by writeMode; any other int makes it return false without sending anything.
     */
    public static int TYPE_PLAINTEXT = 0x01, TYPE_3DES = 0x02, TYPE_DUKPT = 0x03, TYPE_DUKPT_HSM = 0x04; 
    public static int TRACK_1 = 0x01, TRACK_2 = 0x02, TRACK_BOTH = 0x03; 
    /**
     * Slot numbers are sent through toHexByte, so SLOT_RF (5) becomes "05" in the command.
     */
    public static int SLOT_IC = 0x00, SLOT_RF = 0x05, SLOT_M1 = 0x06; 
    /**
     * These numbers are written straight into the pinOpen command as its type byte, so plain text
     * is 02 and DUKPT is 00.
     */
    public static int PIN_TYPE_PLAIN_TEXT = 0x02, PIN_TYPE_3DES = 0x01, PIN_TYPE_DUKPT = 0x00; 
    /**
     * Each type selects the command byte that buildAPDU places after 07, for example APDU_WP_R3DES
     * gives "07 08".
     */
    public static int APDU_WP_RP = 0x01, APDU_WP_R3DES = 0x02, APDU_WP_RDUKPT = 0x03, APDU_W3DES_R3DES=0x04, APDU_WDUKPT_RDUKPT = 0x05; 
 
	/**
	 * Methods that call isDeviceReady treat a null handler as not ready.
	 */
	private SwipeHandler swipeHandler; 
	 
	public Settings(SwipeHandler swipeHandler) { 
		this.swipeHandler = swipeHandler; 
	} 
	 
	public boolean writeVersion() { 
		if (!isDeviceReady()) { 
			return false; 
		} 
		// The reply is not read here; getSN, getBattery and similar methods return replies.
		this.swipeHandler.writeCipherCode(CipherCode.VERSION); 
		return true; 
	} 

	public boolean writeGetSN() { 
		if (!isDeviceReady()) { 
			return false; 
		} 
		this.swipeHandler.writeCipherCode(CipherCode.GET_SN); 
		return true; 
	} 
 
	public boolean writeMode(int mode) { 
		if (!isDeviceReady()) { 
			return false; 
		} 
		// Only the four TYPE_ values send a command; an unmatched mode returns false and writes
		// nothing.
		if (mode == TYPE_PLAINTEXT) { 
			this.swipeHandler.writeCipherCode(CipherCode.MODE_PLAINTEXT); 
		} else if (mode == TYPE_3DES) { 
			this.swipeHandler.writeCipherCode(CipherCode.MODE_3DES); 
		} else if (mode == TYPE_DUKPT) { 
			this.swipeHandler.writeCipherCode(CipherCode.MODE_DUKPT); 
		} else if (mode == TYPE_DUKPT_HSM) { 
			this.swipeHandler.writeCipherCode(CipherCode.MODE_DUKPT_HSM); 
		} else { 
			return false; 
		} 
		return true; 
	} 
 
	public boolean writeReadMode(int mode) { 
		if (!isDeviceReady()) { 
			return false; 
		} 
		if (mode == TRACK_1) { 
			this.swipeHandler.writeCipherCode(CipherCode.READ_TRACK_1); 
		} else if (mode == TRACK_2) { 
			this.swipeHandler.writeCipherCode(CipherCode.READ_TRACK_2); 
		} else if (mode == TRACK_BOTH) { 
			this.swipeHandler.writeCipherCode(CipherCode.READ_TRACK_BOTH); 
		} else { 
			return false; 
		} 
		return true; 
	} 
 
	public boolean writeDESKey(String key) { 
		if (!isDeviceReady()) { 
			return false; 
		} 
		// The key is trimmed and joined to the command code with one space.
		this.swipeHandler.writeCipherCode(new StringBuilder(String.valueOf(CipherCode.WRITE_DES_KEY)).append(" ").append(key.trim()).toString()); 
		return true; 
	} 
 
	public boolean writeDUKPTKey(String key, String ksn) { 
		if (!isDeviceReady()) { 
			return false; 
		} 
		// Both key and KSN are trimmed and joined with single spaces, giving "code key ksn".
		this.swipeHandler.writeCipherCode(new StringBuilder(String.valueOf(CipherCode.WRITE_DUKPT_KEY)).append(" ").append(key.trim()).append(" ").append(ksn.trim()).toString()); 
		return true; 
	} 
 
	public boolean writeLock() { 
		if (!isDeviceReady()) { 
			return false; 
		} 
		this.swipeHandler.writeCipherCode(CipherCode.LOCK); 
		return true; 
	} 
 
	public boolean writeUnlock(String password) { 
		if (!isDeviceReady()) { 
			return false; 
		} 
		// The password is appended untrimmed, unlike the keys above.
		this.swipeHandler.writeCipherCode(new StringBuilder(String.valueOf(CipherCode.UNLOCK)).append(" ").append(password).toString()); 
		return true; 
	} 
 
	public boolean writeForeverUnlock(String password) { 
		if (!isDeviceReady()) { 
			return false; 
		} 
		this.swipeHandler.writeCipherCode(new StringBuilder(String.valueOf(CipherCode.FOREVER_UNLOCK)).append(" ").append(password).toString()); 
		return true; 
	} 
 
	public boolean writeSN(String sn) { 
		if (!isDeviceReady()) { 
			return false; 
		} 
		this.swipeHandler.writeCipherCode(new StringBuilder(String.valueOf(CipherCode.WRITE_SN)).append(" ").append(sn).toString()); 
		return true; 
	} 
 
	// Pads the serial number to 26 hex digits with 'f', appends the XOR checksum of its bytes
	// and "0000", then separates the result into space-delimited bytes.
	public String formatSN(String serialNum) { 
		int snlength = serialNum.length(); 
		StringBuffer sn = new StringBuffer(32); 
		sn.append(serialNum); 
		int indexNF = 26 - snlength; 
		// Input of 26 characters or more gets no padding, since indexNF is then zero or negative.
		while (indexNF > 0) { 
			sn.append("f"); 
			indexNF--; 
		} 
		int xorSum = 0; 
		// XORs the 13 two-digit pairs of the first 26 characters, for example "12" padded with
		// twenty-four f gives 0x12, because the twelve ff bytes cancel. A non-hex character throws
		// NumberFormatException.
		for (int i = 0; i < 26; i += 2) { 
			if (i == 0) { 
				xorSum = Integer.parseInt(sn.substring(i, i + 2), 16); 
			} else { 
				xorSum ^= Integer.parseInt(sn.substring(i, i + 2), 16); 
			} 
		} 
		// Keeps the checksum at two digits, so 0x0a is appended as "0a".
		if (xorSum < 16) { 
			sn.append(0); 
		} 
		sn.append(Integer.toHexString(xorSum)); 
		sn.append("0000"); 
		// Appends a space after every pair, leaving a trailing space, for example "12 ff ... ff 12
		// 00 00 ".
		return sn.toString().replaceAll("..", "$0 "); 
	} 
 
	public boolean writeGetData() { 
		if (!isDeviceReady()) { 
			return false; 
		} 
		this.swipeHandler.writeCipherCode(CipherCode.GET_DATA); 
		return true; 
	} 
 
	public boolean writeGetBattery() { 
		if (!isDeviceReady()) { 
			return false; 
		} 
		this.swipeHandler.writeCipherCode(CipherCode.GET_BATTERY); 
		return true; 
	} 
 
	public boolean writeGetKSN() { 
		if (!isDeviceReady()) { 
			return false; 
		} 
		this.swipeHandler.writeCipherCode(CipherCode.GET_KSN); 
		return true; 
	} 

	public boolean writeReset(int slot) { 
		if (!isDeviceReady()) { 
			return false; 
		} 
		// The slot becomes a two-digit hex argument, so SLOT_IC sends the RESET code followed by "
		// 00".
		this.swipeHandler.writeCipherCode(new StringBuilder(String.valueOf(CipherCode.RESET)).append(" ").append(toHexByte(slot)).toString()); 
		return true; 
	} 

	public boolean writeOff(int slot) { 
		if (!isDeviceReady()) { 
			return false; 
		} 
		this.swipeHandler.writeCipherCode(new StringBuilder(String.valueOf(CipherCode.OFF)).append(" ").append(toHexByte(slot)).toString()); 
		return true; 
	} 

	public boolean writeICReset() { 
		if (!isDeviceReady()) { 
			return false; 
		} 
		// Delegates to writeReset with SLOT_IC, which repeats the readiness check.
		return writeReset(SLOT_IC); 
	} 

	public boolean writeICRandom() { 
		if (!isDeviceReady()) { 
			return false; 
		} 
		this.swipeHandler.writeCipherCode(CipherCode.IC_RANDOM); 
		return true;
	} 
	
	public boolean writeICEMV() { 
		if (!isDeviceReady()) { 
			return false; 
		} 
		this.swipeHandler.writeCipherCode(CipherCode.IC_EMV); 
		return true; 
	} 
	
	public boolean writeICOff() {
		if (!isDeviceReady()) { 
			return false; 
		} 
		return writeOff(SLOT_IC); 
	} 

	public boolean writeAPDU(String apdu) { 
		// Defaults to slot 0, which is SLOT_IC, and to type APDU_WP_RP.
		return writeAPDU(0, apdu); 
	} 

	public boolean writeAPDU(int slot, String apdu) { 
		return writeAPDU(APDU_WP_RP, slot, apdu); 
	} 

	public boolean writeAPDU(int type, int slot, String apdu) { 
		if (!isDeviceReady()) { 
			return false; 
		} 
		// An unknown type makes buildAPDU throw IllegalArgumentException, but only after the
		// readiness check has passed.
		this.swipeHandler.writeCipherCode(buildAPDU(type, slot, apdu)); 
		return true; 
	}
	
	public String getSN() { 
		if (!isDeviceReady()) { 
			return null; 
		} 
		// The reply comes back from the handler's call rather than a callback.
		return this.swipeHandler.getDataWithCipherCode(CipherCode.GET_SN); 
	} 
 
	public String getBattery() { 
		if (!isDeviceReady()) { 
			return null; 
		} 
		return this.swipeHandler.getDataWithCipherCode(CipherCode.GET_BATTERY); 
	} 
 
	public String getKSN() { 
		if (!isDeviceReady()) { 
			return null; 
		} 
		return this.swipeHandler.getDataWithCipherCode(CipherCode.GET_KSN); 
	} 

	public String reset(int slot) { 
		if (!isDeviceReady()) { 
			return null; 
		} 
		// Uses this class's getDataWithCipherCode, which has no readiness check of its own, so the
		// check above is the only one.
		return getDataWithCipherCode(new StringBuilder(String.valueOf(CipherCode.RESET)).append(" ").append(toHexByte(slot)).toString()); 
	} 

	public String off(int slot) { 
		if (!isDeviceReady()) { 
			return null; 
		} 
		return getDataWithCipherCode(new StringBuilder(String.valueOf(CipherCode.OFF)).append(" ").append(toHexByte(slot)).toString()); 
	}

	public String icReset() { 
		if (!isDeviceReady()) { 
			return null ; 
		} 
		return reset(SLOT_IC); 
	} 
	
	public String icRandom() { 
		if (!isDeviceReady()) { 
			return null; 
		} 
		return getDataWithCipherCode(CipherCode.IC_RANDOM); 
	} 
	
	public String icEMV() { 
		if (!isDeviceReady()) { 
			return null; 
		} 
		return getDataWithCipherCode(CipherCode.IC_EMV); 
	} 
	
	public String icOff() { 
		if (!isDeviceReady()) { 
			return null; 
		} 
		return off(SLOT_IC); 
	} 

	public String getDataWithAPDU(String apdu) 
	{ 
		return getDataWithAPDU(0, apdu); 
	} 
	
	public String getDataWithAPDU(int slot, String apdu) { 
		return getDataWithAPDU(APDU_WP_RP, slot, apdu); 
	} 
	
	public String getDataWithAPDU(int type, int slot, String apdu) { 
		if (!isDeviceReady()) { 
			return null; 
		} 
		return this.swipeHandler.getDataWithCipherCode(buildAPDU(type, slot, apdu)); 
	} 

	// Frame: total length, command bytes for the type, slot, APDU length, APDU bytes.
	// Lengths are counted in bytes of the space-separated hex string.
	private String buildAPDU(int type, int slot, String apdu) {
		StringBuffer APDUBuilder = new StringBuffer(); 
		// A hex string of n bytes such as "aa bb cc" has 3n-1 characters, so (len+1)/3 gives n.
		// The +4 covers the two command bytes, the slot and the length byte. For "00 a4 04 00"
		// with slot 0 and APDU_WP_RP, this yields "08 07 03 00 04 00 a4 04 00".
		int length = (apdu.trim().length() + 1) / 3 + 4; 
		if (length >= 255) { 
			// A total of 255 or more is sent as ff plus the remainder, for example 300 becomes "ff
			// 2d".
			APDUBuilder.append(toHexByte(255)).append(" ").append(toHexByte(length - 255)); 
		} else { 
			APDUBuilder.append(toHexByte(length)); 
		} 
		if (type == APDU_WP_RP) { 
			APDUBuilder.append(" 07 03 "); 
		} else if (type == APDU_WP_R3DES) { 
			APDUBuilder.append(" 07 08 "); 
		} else if (type == APDU_WP_RDUKPT) { 
			APDUBuilder.append(" 07 09 "); 
		} else if (type == APDU_W3DES_R3DES) { 
			APDUBuilder.append(" 07 04 "); 
		} else if (type == APDU_WDUKPT_RDUKPT) { 
			APDUBuilder.append(" 07 06 "); 
		} else { 
			// Thrown before anything is sent to the handler.
			throw new IllegalArgumentException("Type invalid!"); 
		} 
		APDUBuilder.append(toHexByte(slot)).append(" "); 
		length = (apdu.trim().length() + 1) / 3; 
		if (length >= 255) { 
			// The APDU length byte is capped at ff for APDUs of 255 bytes or more.
			APDUBuilder.append(toHexByte(255)); 
		} else { 
			APDUBuilder.append(toHexByte(length)); 
		} 
		APDUBuilder.append(" ").append(apdu.trim()); 
		return APDUBuilder.toString(); 
	}

	public String getDataWithCipherCode(String cipherCode) { 
		// Passes the command straight to the handler; the reset, off, ic* and PIN methods all send
		// through here.
		return this.swipeHandler.getDataWithCipherCode(cipherCode); 
	} 
 
	public String pinOpen(int type) { 
		// Accepts only the three PIN types and sends the PIN_OPEN code, the type byte and 00, for
		// example "... 01 00" for 3DES. There is no readiness check.
		if ((type == PIN_TYPE_PLAIN_TEXT) || (type == PIN_TYPE_3DES) || (type == PIN_TYPE_DUKPT)) { 
			return getDataWithCipherCode(new StringBuilder(String.valueOf(CipherCode.PIN_OPEN)).append(" ").append(toHexByte(type)).append(" ").append(toHexByte(0)).toString()); 
		} 
		throw new IllegalArgumentException("Pin support plain text/3DES/DUKPT, plz use PIN_TYPE_PLAIN_TEXT/PIN_TYPE_3DES/PIN_TYPE_DUKPT"); 
	} 
 
	public String pinClose() { 
		return getDataWithCipherCode(CipherCode.PIN_CLOSE); 
	} 
 
	public String clearPinData() { 
		return getDataWithCipherCode(CipherCode.CLEAR_PIN_DATA); 
	} 
 
	public String getPinData() { 
		String pinbyte = getDataWithCipherCode(CipherCode.GET_PIN_DATA); 
		if (pinbyte == null) { 
			return null; 
		} 
		// The reply must begin "23 ff". Its third token is the PIN byte count, and the following
		// tokens are character codes, so "23 ff 04 31 32 33 34" yields "1234".
		if (!pinbyte.startsWith("23 ff")) { 
			return null; 
		} 
		StringBuffer sb = new StringBuffer(); 
		String[] pinbyteArry = pinbyte.split(" "); 
		int count = 0; 
		 
		try { 
			// A missing or non-hex count token returns null.
			count = Integer.parseInt(pinbyteArry[2], 16); 
		} catch (Exception e) { 
			return null; 
		} 
		if (count <= 0) { 
			return null; 
		} 
		for (int i = 0; i < count; i++) { 
			// Each hex token is cast directly to a char; tokens after the counted ones are
			// ignored.
			char c = (char)Integer.parseInt(pinbyteArry[(3 + i)], 16); 
			sb.append(c); 
		} 
		return sb.toString(); 
	} 
 
	public int getPinCount() { 
		String count = getDataWithCipherCode(CipherCode.GET_PIN_COUNT); 
		if (count == null) { 
			return 0; 
		} 
		// The reply must start with "01 "; its second token is the hex count, so "01 0a" returns
		// 10. Any other shape or parse failure yields 0.
		if (!count.startsWith("01 ")) { 
			return 0; 
		} 
		String[] countArry = count.split(" "); 
		try { 
			return Integer.parseInt(countArry[1], 16); 
		} catch (Exception e) {} 
		return 0; 
	} 
	
	private static String toHexByte(int b) { 
		// Integer.toHexString gives lowercase digits without padding, so 5 becomes "05" and 255
		// stays "ff".
		String s = Integer.toHexString(b); 
		if (s.length() == 1) { 
			return new StringBuilder("0").append(s).toString(); 
		} 
		return s; 
	} 

	private boolean isDeviceReady() {
		// The device is ready only when a handler exists and reports power on.
		if (this.swipeHandler != null && this.swipeHandler.isPowerOn()) {
			return true;
		}
		return false;
	}
	
}
