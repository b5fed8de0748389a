/*
 * Decodes one raw card-read message into a fixed set of string fields, picking a layout from the
 * value of the first byte. The constructor does all the decoding: each branch checks that the
 * array is long enough, then copies fixed-size slices at fixed or flag-driven offsets and passes
 * most of them through Base64Util.encode. Two layouts first decrypt a payload and verify a
 * trailing checksum, and one of those then looks its fields up by TLV tag. A shared step at the
 * end blanks track, date and service-code fields when their lengths or values are zero. Callers
 * then check decodeFailed and call toHashtable to get the fields under fixed key names.
 */
package com.bbpos.audio3;

import java.util.Hashtable;
import java.util.List;

/**
 * Parses the raw card data bytes reported by the reader into named fields.
 */
final class CardTrackData {
	/**
	 * Holds the encoded first byte, and only once a branch has been chosen; it stays "" for an
	 * unknown first byte. The shared cleanup at the end of the constructor matches against this
	 * string.
	 */
	private String formatId;
	private String maskedPan;
	private String pan;
	private String expiryDate;
	private String cardholderName;
	private String ksn;
	private String serviceCode;
	private String track1Length;
	private String track2Length;
	private String track3Length;
	private String encTracks;
	private String encTrack1;
	private String encTrack2;
	private String encTrack3;
	/**
	 * Set only by the 0x16 layout, where it keeps all 26 name-area bytes, including anything after
	 * a caret.
	 */
	private String partialTrack;
	private String track1Status;
	private String track2Status;
	private String track3Status;
	
	private String productType;
	private String trackEncoding;
	private String finalMessage;
	
	private String randomNumber;
	private String encWorkingKey;
	
	private String mac;
	
	//for mapped content data of format id 65
	private String data;
	
	/**
	 * Set to true on every early return in the constructor. Fields assigned before that return
	 * keep their values, so a result with this flag set may be partly filled.
	 */
	protected boolean decodeFailed = false;
	
	/**
	 * Dispatches on data[0]; a first byte that matches no branch leaves every field at "" with
	 * decodeFailed still false. Each branch validates length before it copies, so a short array
	 * produces decodeFailed rather than an ArrayIndexOutOfBoundsException from System.arraycopy.
	 */
	CardTrackData(byte[] data) {
		// Every field starts as "" so that unmatched layouts and absent optional fields still hold
		// non-null strings for toHashtable.
		formatId = "";
		maskedPan = "";
		pan = "";
		expiryDate = "";
		cardholderName = "";
		ksn = "";
		serviceCode = "";
		track1Length = "";
		track2Length = "";
		track3Length = "";
		encTracks = "";
		encTrack1 = "";
		encTrack2 = "";
		encTrack3 = "";
		partialTrack = "";
		track1Status = "";
		track2Status = "";
		track3Status = "";
		productType = "";
		trackEncoding = "";
		finalMessage = "";
		randomNumber = "";
		encWorkingKey = "";
		mac = "";
		this.data = "";
		
		// Without this check, the data[0] tests below would throw on an empty array.
		if (data.length == 0) {
			decodeFailed = true;
			return;
		}
		if (data[0] == 0x16) {  // 0x16 = 22
			// 108 is the end of the last slice: 64 track bytes at offset 44 give 44 + 64 = 108.
			if (data.length < 108) {
				decodeFailed = true;
				return;
			}
			formatId = Base64Util.encode(data[0]) + "";
			int maskedPanLength = data[1] & 0xFF;
			byte[] maskedPan1Arr = new byte[2];
			System.arraycopy(data, 2, maskedPan1Arr, 0, maskedPan1Arr.length);
			String maskedPan1 = Base64Util.encode(maskedPan1Arr);
			byte[] maskedPan2Arr = new byte[2];
			System.arraycopy(data, 4, maskedPan2Arr, 0, maskedPan2Arr.length);
			String maskedPan2 = Base64Util.encode(maskedPan2Arr);
			maskedPan = maskedPan1;
			// The masked PAN is the first part, then enough X characters to reach the length byte,
			// then the second part. For example, a length byte of 16 with 6- and 4-character parts
			// adds 6 X characters; if the parts already reach the length, the loop adds none.
			for (int i = 0; i < maskedPanLength - maskedPan1.length() - maskedPan2.length(); i++) {
				maskedPan += "X";
			}
			maskedPan += maskedPan2;
			byte[] expiryDateArr = new byte[2];
			System.arraycopy(data, 6, expiryDateArr, 0, expiryDateArr.length);
			expiryDate = Base64Util.encode(expiryDateArr);
			byte[] cardholderNameArr = new byte[26];
			System.arraycopy(data, 8, cardholderNameArr, 0, cardholderNameArr.length);
			// The platform default charset turns these 26 bytes into text. The name is the part
			// before the first caret, or all 26 characters when there is no caret.
			partialTrack = new String(cardholderNameArr);
			int caretPos;
			if ((caretPos = partialTrack.indexOf("^")) >= 0) {
				cardholderName = partialTrack.substring(0, caretPos);
			} else {
				cardholderName = partialTrack;
			}
			byte[] ksnArr = new byte[10];
			System.arraycopy(data, 34, ksnArr, 0, ksnArr.length);
			ksn = Base64Util.encode(ksnArr);
			byte[] encTracksArr = new byte[64];
			System.arraycopy(data, 44, encTracksArr, 0, encTracksArr.length);
			encTracks = Base64Util.encode(encTracksArr);
		} else if (data[0] == 0x54) {  // 0x54 = 84
			formatId = Base64Util.encode(data[0]) + "";
			int index = 3;
			if (data.length < 3) {
				decodeFailed = true;
				return;
			}
			byte flagByte = data[2];
			// Adds the size of each flagged field before any copy. For example, flags 0xC0 need 3
			// + 6 + 2 = 11 bytes, and a full 0xFF needs 3 + 6 + 2 + 26 + 10 + 2 + 64 + 24 + 56 =
			// 193.
			int requiredLength = index;
			if ((flagByte & 0x80) != 0) {
				requiredLength += 6;
			}
			if ((flagByte & 0x40) != 0) {
				requiredLength += 2;
			}
			if ((flagByte & 0x20) != 0) {
				requiredLength += 26;
			}
			if ((flagByte & 0x10) != 0) {
				requiredLength += 10;
			}
			if ((flagByte & 0x08) != 0) {
				requiredLength += 2;
			}
			if ((flagByte & 0x04) != 0) {
				requiredLength += 64;
			}
			if ((flagByte & 0x02) != 0) {
				requiredLength += 24;
			}
			if ((flagByte & 0x01) != 0) {
				requiredLength += 56;
			}
			if (data.length < requiredLength) {
				decodeFailed = true;
				return;
			}
			// The 6 bytes counted for this bit are the length byte at index 3, a 3-byte first part
			// and a 2-byte second part, so index ends at 9.
			if ((flagByte & 0x80) != 0) {
				int maskedPanLength = data[3] & 0xFF;
				byte[] maskedPan1Arr = new byte[3];
				System.arraycopy(data, index + 1, maskedPan1Arr, 0, maskedPan1Arr.length);
				String maskedPan1 = Base64Util.encode(maskedPan1Arr);
				index += 1 + maskedPan1Arr.length;
				byte[] maskedPan2Arr = new byte[2];
				System.arraycopy(data, index, maskedPan2Arr, 0, maskedPan2Arr.length);
				String maskedPan2 = Base64Util.encode(maskedPan2Arr);
				index += maskedPan2Arr.length;
				maskedPan = maskedPan1;
				for (int i = 0; i < maskedPanLength - maskedPan1.length() - maskedPan2.length(); i++) {
					maskedPan += "X";
				}
				maskedPan += maskedPan2;
			}
			if ((flagByte & 0x40) != 0) {
				byte[] expiryDateArr = new byte[2];
				System.arraycopy(data, index, expiryDateArr, 0, expiryDateArr.length);
				expiryDate = Base64Util.encode(expiryDateArr);
				index += expiryDateArr.length;
			}
			if ((flagByte & 0x20) != 0) {
				byte[] cardholderNameArr = new byte[26];
				System.arraycopy(data, index, cardholderNameArr, 0, cardholderNameArr.length);
				cardholderName = new String(cardholderNameArr);
				index += cardholderNameArr.length;
			}
			if ((flagByte & 0x10) != 0) {
				byte[] ksnArr = new byte[10];
				System.arraycopy(data, index, ksnArr, 0, ksnArr.length);
				ksn = Base64Util.encode(ksnArr);
				index += ksnArr.length;
			}
			if ((flagByte & 0x08) != 0) {
				byte[] serviceCodeArr = new byte[2];
				System.arraycopy(data, index, serviceCodeArr, 0, serviceCodeArr.length);
				// Only this layout drops the first character of the encoded service code; the
				// other layouts keep the first three characters instead.
				serviceCode = Base64Util.encode(serviceCodeArr).substring(1);
				index += serviceCodeArr.length;
			}
			if ((flagByte & 0x04) != 0) {
				byte[] encTrack1Arr = new byte[64];
				System.arraycopy(data, index, encTrack1Arr, 0, encTrack1Arr.length);
				encTrack1 = Base64Util.encode(encTrack1Arr);
				index += encTrack1Arr.length;
			}
			if ((flagByte & 0x02) != 0) {
				byte[] encTrack2Arr = new byte[24];
				System.arraycopy(data, index, encTrack2Arr, 0, encTrack2Arr.length);
				encTrack2 = Base64Util.encode(encTrack2Arr);
				index += encTrack2Arr.length;
			}
			// As the last field, this one does not advance index.
			if ((flagByte & 0x01) != 0) {
				byte[] encTrack3Arr = new byte[56];
				System.arraycopy(data, index, encTrack3Arr, 0, encTrack3Arr.length);
				encTrack3 = Base64Util.encode(encTrack3Arr);
			}
		} else if (data[0] == 0x36) {  // 0x36 = 54
			// 167 is the end of the 120 track bytes that start at 47.
			if (data.length < 167) {
				decodeFailed = true;
				return;
			}
			formatId = Base64Util.encode(data[0]) + "";
			int maskedPanLength = data[1] & 0xFF;
			byte[] maskedPan1Arr = new byte[3];
			System.arraycopy(data, 2, maskedPan1Arr, 0, maskedPan1Arr.length);
			String maskedPan1 = Base64Util.encode(maskedPan1Arr);
			byte[] maskedPan2Arr = new byte[2];
			System.arraycopy(data, 5, maskedPan2Arr, 0, maskedPan2Arr.length);
			String maskedPan2 = Base64Util.encode(maskedPan2Arr);
			maskedPan = maskedPan1;
			for (int i = 0; i < maskedPanLength - maskedPan1.length() - maskedPan2.length(); i++) {
				maskedPan += "X";
			}
			maskedPan += maskedPan2;
			byte[] expiryDateArr = new byte[2];
			System.arraycopy(data, 7, expiryDateArr, 0, expiryDateArr.length);
			expiryDate = Base64Util.encode(expiryDateArr);
			byte[] cardholderNameArr = new byte[26];
			System.arraycopy(data, 9, cardholderNameArr, 0, cardholderNameArr.length);
			cardholderName = new String(cardholderNameArr);
			byte[] ksnArr = new byte[10];
			System.arraycopy(data, 35, ksnArr, 0, ksnArr.length);
			ksn = Base64Util.encode(ksnArr);
			// A length byte of 0xFF is reported as 0, not as 255.
			int track1LengthByte = data[45] == (byte)0xFF ? 0 : data[45] & 0xFF;
			int track2LengthByte = data[46] == (byte)0xFF ? 0 : data[46] & 0xFF;
			track1Length = String.valueOf(track1LengthByte);
			track2Length = String.valueOf(track2LengthByte);
			byte[] encTracksArr = new byte[120];
			System.arraycopy(data, 47, encTracksArr, 0, encTracksArr.length);
			encTracks = Base64Util.encode(encTracksArr);
		} else if (data[0] == 0x41) {  // 0x41 = 65
			// The length byte must be at most 20, because substring(0, panLength) on the encoded
			// 10 PAN bytes is only taken for values up to 20; 192 is the 40-byte header plus 152
			// track bytes.
			if (data.length < 192 || (data[1] & 0xFF) > 20) {
				decodeFailed = true;
				return;
			}
			formatId = Base64Util.encode(data[0]) + "";
			int panLength = data[1] & 0xFF;
			byte[] panArr = new byte[10];
			System.arraycopy(data, 2, panArr, 0, panArr.length);
			pan = Base64Util.encode(panArr).substring(0, panLength);
			byte[] expiryDateArr = new byte[2];
			System.arraycopy(data, 12, expiryDateArr, 0, expiryDateArr.length);
			expiryDate = Base64Util.encode(expiryDateArr);
			byte[] randomNumberArr = new byte[8];
			System.arraycopy(data, 14, randomNumberArr, 0, randomNumberArr.length);
			randomNumber = Base64Util.encode(randomNumberArr);
			byte[] ksnArr = new byte[16];
			System.arraycopy(data, 22, ksnArr, 0, ksnArr.length);
			ksn = Base64Util.encode(ksnArr);
			track2Length = (data[38] & 0xFF) + "";
			track3Length = (data[39] & 0xFF) + "";
			byte[] encTracksArr = new byte[152];
			System.arraycopy(data, 40, encTracksArr, 0, encTracksArr.length);
			encTracks = Base64Util.encode(encTracksArr);
		} else if (data[0] == 0x46) {  // 0x46 = 70
			// Beyond the 182-byte minimum, the two checks below make sure the substring lengths
			// used for the tracks fit their 40- and 108-byte areas. For example, a track-2 length
			// of 37 gives 2*(1 + 38/2) = 40, which just fits, and a track-3 length of 104 gives
			// 2*(2 + 105/2) = 108.
			if (data.length < 182 || (data[1] & 0xFF) > 20
					|| 2*(1 + (((data[24] & 0xFF) + 1)/2)) > 40
					|| 2*(2 + (((data[25] & 0xFF) + 1)/2)) > 108) {
				decodeFailed = true;
				return;
			}
			formatId = Base64Util.encode(data[0]) + "";
			int panLength = data[1] & 0xFF;
			byte[] panArr = new byte[10];
			System.arraycopy(data, 2, panArr, 0, panArr.length);
			pan = Base64Util.encode(panArr).substring(0, panLength);
			byte[] expiryDateArr = new byte[2];
			System.arraycopy(data, 12, expiryDateArr, 0, expiryDateArr.length);
			expiryDate = Base64Util.encode(expiryDateArr);
			byte[] ksnArr = new byte[10];
			System.arraycopy(data, 14, ksnArr, 0, ksnArr.length);
			ksn = Base64Util.encode(ksnArr);
			track2Length = (data[24] & 0xFF) + "";
			track3Length = (data[25] & 0xFF) + "";
			byte[] encTrack2Arr = new byte[40];
			System.arraycopy(data, 26, encTrack2Arr, 0, encTrack2Arr.length);
			// Unlike the other fields, the track areas here become text through new String and are
			// then cut to the computed length, not encoded.
			encTrack2 = new String(encTrack2Arr).substring(0, 2*(1 + (((data[24] & 0xFF) + 1)/2)));
			byte[] encTrack3Arr = new byte[108];
			System.arraycopy(data, 66, encTrack3Arr, 0, encTrack3Arr.length);
			encTrack3 = new String(encTrack3Arr).substring(0, 2*(2 + (((data[25] & 0xFF) + 1)/2)));
			byte[] randomNumberArr = new byte[8];
			System.arraycopy(data, 174, randomNumberArr, 0, randomNumberArr.length);
			randomNumber = Base64Util.encode(randomNumberArr);
			// The service code is optional: only messages of at least 184 bytes carry the 2 bytes
			// at offset 182.
			if (data.length >= 184) {
				byte[] serviceCodeArr = new byte[2];
				System.arraycopy(data, 182, serviceCodeArr, 0, serviceCodeArr.length);
				serviceCode = Base64Util.encode(serviceCodeArr).substring(0, 3);
			}
		} else if (data[0] == 0x55) {  // 0x55 = 85
			// 192 is where the 104 track-3 bytes that start at 88 end.
			if (data.length < 192 || (data[1] & 0xFF) > 20) {
				decodeFailed = true;
				return;
			}
			formatId = Base64Util.encode(data[0]) + "";
			int panLength = data[1] & 0xFF;
			byte[] panArr = new byte[10];
			System.arraycopy(data, 2, panArr, 0, panArr.length);
			pan = Base64Util.encode(panArr).substring(0, panLength);
			// A zero length would already give "" from substring(0, 0); this makes the result
			// explicit.
			if (panLength == 0) {
				pan = "";
			}
			byte[] expiryDateArr = new byte[2];
			System.arraycopy(data, 12, expiryDateArr, 0, expiryDateArr.length);
			expiryDate = Base64Util.encode(expiryDateArr);
			byte[] encWorkingKeyArr = new byte[16];
			System.arraycopy(data, 14, encWorkingKeyArr, 0, encWorkingKeyArr.length);
			encWorkingKey = Base64Util.encode(encWorkingKeyArr);
			byte[] ksnArr = new byte[16];
			System.arraycopy(data, 30, ksnArr, 0, ksnArr.length);
			ksn = Base64Util.encode(ksnArr);
			track2Length = (data[46] & 0xFF) + "";
			track3Length = (data[47] & 0xFF) + "";
			byte[] encTrack2Arr = new byte[40];
			System.arraycopy(data, 48, encTrack2Arr, 0, encTrack2Arr.length);
			encTrack2 = Base64Util.encode(encTrack2Arr);
			byte[] encTrack3Arr = new byte[104];
			System.arraycopy(data, 88, encTrack3Arr, 0, encTrack3Arr.length);
			encTrack3 = Base64Util.encode(encTrack3Arr);
			if (data.length >= 194) {
				byte[] serviceCodeArr = new byte[2];
				System.arraycopy(data, 192, serviceCodeArr, 0, serviceCodeArr.length);
				serviceCode = Base64Util.encode(serviceCodeArr).substring(0, 3);
			}
		} else if (data[0] == 0x60) {  // 0x60 = 96
			formatId = Base64Util.encode(data[0]) + "";
			// The header runs to index 6, and the slice below also leaves out the last array byte,
			// so at least 8 bytes are needed for the payload to be non-negative.
			if (data.length < 8) {
				decodeFailed = true;
				return;
			}
			productType = String.valueOf(data[1] & 0xFF);
			// Despite its name, this 16-bit value is used only as a set of presence flags; bits
			// 0x8000 down to 0x0040 each enable one field, and the fields are read in that bit
			// order.
			int messageLength = ((data[5] & 0xFF) << 8) | (data[6] & 0xFF);
			// Copies from index 7 up to, but not including, the final byte of data; for example, a
			// 50-byte array yields 42 payload bytes.
			byte[] messageContent = new byte[data.length - 8];
			System.arraycopy(data, 7, messageContent, 0, messageContent.length);
			// The payload is decrypted with a fixed key decoded from a string constant; a null or
			// empty result counts as a decode failure.
			messageContent = CipherUtil.decrypt(messageContent, Base64Util.decode("REPLACE_WITH_TRACK_DATA_KEY_HEX"));
			if (messageContent == null || messageContent.length < 1) {
				decodeFailed = true;
				return;
			}
			byte[] actualData = new byte[messageContent.length - 1];
			System.arraycopy(messageContent, 0, actualData, 0, actualData.length);
			// the last decrypted byte is a checksum over the rest
			if (Checksum.calculate(actualData) != messageContent[messageContent.length - 1]) {
				decodeFailed = true;
				return;
			}
			int i = 0;
			int flagBlock;
			int formatIdCode = 0;
			// Every optional field below is checked with fits before it is copied, so a flag bit
			// that claims more bytes than the decrypted payload holds sets decodeFailed.
			if ((messageLength & 0x8000) != 0) {
				if (!fits(messageContent, i, 2)) {
					decodeFailed = true;
					return;
				}
				flagBlock = ((messageContent[0] & 0xFF) << 8) | (messageContent[1] & 0xFF);
				i += 2;
				// The top three bits of the flag block become formatIdCode, which later chooses
				// the track-2 size. Bit 0x10 chooses between ASCII and BCD reporting.
				formatIdCode = (flagBlock >>> 13) & 0x07;
				if ((flagBlock & 0x10) == 0x00) {
					trackEncoding = "ASCII";
				} else {
					trackEncoding = "BCD";
				}
			}
			if ((messageLength & 0x4000) != 0) {
				if (!fits(messageContent, i, 6)) {
					decodeFailed = true;
					return;
				}
				int maskedPanLength = messageContent[i] & 0xFF;
				byte[] maskedPan1Arr = new byte[3];
				System.arraycopy(messageContent, i + 1, maskedPan1Arr, 0, maskedPan1Arr.length);
				String maskedPan1 = Base64Util.encode(maskedPan1Arr);
				// When the encoded first part ends in "ff", only its first four characters are
				// kept, and the X padding grows to fill the gap.
				if (maskedPan1.endsWith("ff")) {
					maskedPan1 = maskedPan1.substring(0, 4);
				}
				byte[] maskedPan2Arr = new byte[2];
				System.arraycopy(messageContent, i + 4, maskedPan2Arr, 0, maskedPan2Arr.length);
				String maskedPan2 = Base64Util.encode(maskedPan2Arr);
				maskedPan = maskedPan1;
				for (int j = 0; j < maskedPanLength - maskedPan1.length() - maskedPan2.length(); j++) {
					maskedPan += "X";
				}
				maskedPan += maskedPan2;
				i += 6;
				// A zero length byte blanks the masked PAN even though X padding and parts were
				// built above.
				if (maskedPanLength == 0) {
					maskedPan = "";
				}
			}
			if ((messageLength & 0x2000) != 0) {
				if (!fits(messageContent, i, 2)) {
					decodeFailed = true;
					return;
				}
				byte[] expiryDateArr = new byte[2];
				System.arraycopy(messageContent, i, expiryDateArr, 0, expiryDateArr.length);
				expiryDate = Base64Util.encode(expiryDateArr);
				i += 2;
			}
			if ((messageLength & 0x1000) != 0) {
				if (!fits(messageContent, i, 26)) {
					decodeFailed = true;
					return;
				}
				byte[] cardHolderNameArr = new byte[26];
				System.arraycopy(messageContent, i, cardHolderNameArr, 0, cardHolderNameArr.length);
				cardholderName = new String(cardHolderNameArr);
				i += 26;
			}
			if ((messageLength & 0x0800) != 0) {
				if (!fits(messageContent, i, 2)) {
					decodeFailed = true;
					return;
				}
				byte[] serviceCodeArr = new byte[2];
				System.arraycopy(messageContent, i, serviceCodeArr, 0, serviceCodeArr.length);
				serviceCode = Base64Util.encode(serviceCodeArr).substring(0, 3);
				i += serviceCodeArr.length;
			}
			if ((messageLength & 0x0400) != 0) {
				if (!fits(messageContent, i, 1)) {
					decodeFailed = true;
					return;
				}
				int ksnLength = messageContent[i] & 0xFF;
				// The length byte counts characters, and two fit in each byte. For example, a
				// length of 15 reads ceil(7.5) = 8 bytes, and the encoded text is then cut to 15
				// characters.
				byte[] ksnArr = new byte[(int) Math.ceil(ksnLength/2.0)];
				if (!fits(messageContent, i + 1, ksnArr.length)) {
					decodeFailed = true;
					return;
				}
				System.arraycopy(messageContent, i + 1, ksnArr, 0, ksnArr.length);
				ksn = Base64Util.encode(ksnArr).substring(0, ksnLength);
				i += 1 + ksnArr.length;
			}
			if ((messageLength & 0x0200) != 0) {
				// One length byte plus 80 fixed track-1 bytes. An absent track reports a length of
				// "0", which the shared cleanup relies on.
				if (!fits(messageContent, i, 81)) {
					decodeFailed = true;
					return;
				}
				track1Length = (messageContent[i] & 0xFF) + "";
				byte[] encTrack1Arr = new byte[80];
				System.arraycopy(messageContent, i + 1, encTrack1Arr, 0, encTrack1Arr.length);
				encTrack1 = Base64Util.encode(encTrack1Arr);
				i += 1 + encTrack1Arr.length;
			} else {
				track1Length = "0";
			}
			if ((messageLength & 0x0100) != 0) {
				// formatIdCode 2 widens the track-2 area from 40 to 48 bytes, and that also shifts
				// the offset of every later field.
				int encTrack2Length = 40;
				if (formatIdCode == 2) {
					encTrack2Length = 48;
				}
				if (!fits(messageContent, i, 1 + encTrack2Length)) {
					decodeFailed = true;
					return;
				}
				track2Length = (messageContent[i] & 0xFF) + "";
				byte[] encTrack2Arr = new byte[encTrack2Length];
				System.arraycopy(messageContent, i + 1, encTrack2Arr, 0, encTrack2Arr.length);
				encTrack2 = Base64Util.encode(encTrack2Arr);
				i += 1 + encTrack2Arr.length;
			} else {
				track2Length = "0";
			}
			// Track 3 is always 112 bytes after its length byte.
			if ((messageLength & 0x0080) != 0) {
				if (!fits(messageContent, i, 113)) {
					decodeFailed = true;
					return;
				}
				track3Length = (messageContent[i] & 0xFF) + "";
				int encTrack3Length = 112;
				byte[] encTrack3Arr = new byte[encTrack3Length];
				System.arraycopy(messageContent, i + 1, encTrack3Arr, 0, encTrack3Arr.length);
				encTrack3 = Base64Util.encode(encTrack3Arr);
				i += 1 + encTrack3Arr.length;
			} else {
				track3Length = "0";
			}
			if ((messageLength & 0x0040) != 0) {
				// Same 20-character limit on the PAN as in the fixed layouts. PAN is the last
				// field, so index is not advanced.
				if (!fits(messageContent, i, 11) || (messageContent[i] & 0xFF) > 20) {
					decodeFailed = true;
					return;
				}
				int panLength = messageContent[i] & 0xFF;
				byte[] panArr = new byte[10];
				System.arraycopy(messageContent, i + 1, panArr, 0, panArr.length);
				pan = Base64Util.encode(panArr).substring(0, panLength);
				if (panLength == 0) {
					pan = "";
				}
			}
		} else if (data[0] == 0x61) {  // 0x61 = 97
			formatId = Base64Util.encode(data[0]) + "";
			if (data.length < 2) {
				decodeFailed = true;
				return;
			}
			// A single length byte limits the final message to 255 bytes, and fits rejects a
			// length that runs past the array.
			int messageLength = data[1] & 0xFF;
			if (!fits(data, 2, messageLength)) {
				decodeFailed = true;
				return;
			}
			byte[] messageArr = new byte[messageLength];
			System.arraycopy(data, 2, messageArr, 0, messageArr.length);
			finalMessage = Base64Util.encode(messageArr);
		} else if (data[0] == 0x64) {  // 0x64 = 100
			// 115 is the end of the 56 track-3 bytes that start at 59. Longer messages add the
			// service code (through 117) and the full PAN (through 127).
			if (data.length < 115) {
				decodeFailed = true;
				return;
			}
			formatId = Base64Util.encode(data[0]) + "";
			int maskedPanLength = data[1] & 0xFF;
			byte[] maskedPan1Arr = new byte[3];
			System.arraycopy(data, 2, maskedPan1Arr, 0, maskedPan1Arr.length);
			String maskedPan1 = Base64Util.encode(maskedPan1Arr);
			byte[] maskedPan2Arr = new byte[2];
			System.arraycopy(data, 5, maskedPan2Arr, 0, maskedPan2Arr.length);
			String maskedPan2 = Base64Util.encode(maskedPan2Arr);
			maskedPan = maskedPan1;
			for (int i = 0; i < maskedPanLength - maskedPan1.length() - maskedPan2.length(); i++) {
				maskedPan += "X";
			}
			maskedPan += maskedPan2;
			if (maskedPanLength == 0) {
				maskedPan = "";
			}
			byte[] expiryDateArr = new byte[2];
			System.arraycopy(data, 7, expiryDateArr, 0, expiryDateArr.length);
			expiryDate = Base64Util.encode(expiryDateArr);
			byte[] randomNumberArr = new byte[8];
			System.arraycopy(data, 9, randomNumberArr, 0, randomNumberArr.length);
			randomNumber = Base64Util.encode(randomNumberArr);
			byte[] ksnArr = new byte[16];
			System.arraycopy(data, 17, ksnArr, 0, ksnArr.length);
			ksn = Base64Util.encode(ksnArr);
			track2Length = (data[33] & 0xFF) + "";
			track3Length = (data[34] & 0xFF) + "";
			byte[] encTrack2Arr = new byte[24];
			System.arraycopy(data, 35, encTrack2Arr, 0, encTrack2Arr.length);
			encTrack2 = Base64Util.encode(encTrack2Arr);
			byte[] encTrack3Arr = new byte[56];
			System.arraycopy(data, 59, encTrack3Arr, 0, encTrack3Arr.length);
			encTrack3 = Base64Util.encode(encTrack3Arr);
			if (data.length >= 117) {
				byte[] serviceCodeArr = new byte[2];
				System.arraycopy(data, 115, serviceCodeArr, 0, serviceCodeArr.length);
				serviceCode = Base64Util.encode(serviceCodeArr).substring(0, 3);
			}
			// The PAN reuses the masked-PAN length byte. If that byte exceeds 20, decodeFailed is
			// set after the other fields are already filled.
			if (data.length >= 127) {
				if (maskedPanLength > 20) {
					decodeFailed = true;
					return;
				}
				byte[] panArr = new byte[10];
				System.arraycopy(data, 117, panArr, 0, panArr.length);
				pan = Base64Util.encode(panArr).substring(0, maskedPanLength);
			}
		} else if (data[0] == 0x65) {  // 0x65 = 101
			formatId = Base64Util.encode(data[0]) + "";
			if (data.length < 7) {
				decodeFailed = true;
				return;
			}
			productType = String.valueOf(data[1] & 0xFF);
			// Here the 16-bit value really is a byte count, and fits bounds the encrypted payload
			// at offset 7 against the array.
			int messageLength = ((data[5] & 0xFF) << 8) | (data[6] & 0xFF);
			if (!fits(data, 7, messageLength)) {
				decodeFailed = true;
				return;
			}
			byte[] messageContent = new byte[messageLength];
			System.arraycopy(data, 7, messageContent, 0, messageContent.length);
			messageContent = CipherUtil.decrypt(messageContent, Base64Util.decode("REPLACE_WITH_TRACK_DATA_KEY_HEX"));
			if (messageContent == null || messageContent.length < 1) {
				decodeFailed = true;
				return;
			}
			byte[] actualData = new byte[messageContent.length - 1];
			System.arraycopy(messageContent, 0, actualData, 0, actualData.length);
			// the last decrypted byte is a checksum over the rest
			if (Checksum.calculate(actualData) != messageContent[messageContent.length - 1]) {
				decodeFailed = true;
				return;
			}
			String contentInHex = Base64Util.encode(messageContent);
			// The whole decrypted payload, including its checksum byte, is encoded and parsed as
			// TLV. Each field is then taken from the value of its tag, so a tag that is absent
			// leaves that field null until the defaults below.
			List parsedContents = TlvParser.parse(contentInHex);
			maskedPan = TlvParser.find(parsedContents, "C4").value;
			pan = TlvParser.find(parsedContents, "5A").value;
			cardholderName = TlvParser.find(parsedContents, "5F20").value;
			serviceCode = TlvParser.find(parsedContents, "5F30").value;
			if (serviceCode != null && serviceCode.length() > 3) {
				serviceCode = serviceCode.substring(0, 3);
			}
			expiryDate = TlvParser.find(parsedContents, "5F24").value;
			encTrack1 = TlvParser.find(parsedContents, "D0").value;
			encTrack2 = TlvParser.find(parsedContents, "D1").value;
			encTrack3 = TlvParser.find(parsedContents, "D2").value;
			encTracks = TlvParser.find(parsedContents, "DF8257").value;
			ksn = TlvParser.find(parsedContents, "DF07").value;
			mac = TlvParser.find(parsedContents, "DF0B").value;
			track1Length = TlvParser.find(parsedContents, "DF8279").value;
			track2Length = TlvParser.find(parsedContents, "DF827A").value;
			track3Length = TlvParser.find(parsedContents, "DF827B").value;
			this.data = TlvParser.find(parsedContents, "DF8315").value;
			
			// Track lengths arrive as base-16 text. For example, "1F" becomes "31".
			if (track1Length != null) {
				track1Length = Integer.parseInt(track1Length, 16) + "";
			}
			if (track2Length != null) {
				track2Length = Integer.parseInt(track2Length, 16) + "";
			}
			if (track3Length != null) {
				track3Length = Integer.parseInt(track3Length, 16) + "";
			}

			// The masked PAN and PAN values are decoded back to bytes and read as characters. A
			// tag that is absent becomes "", like every other field.
			maskedPan = (maskedPan == null ? "" : new String(Base64Util.decode(maskedPan)));
			pan = (pan == null ? "" : new String(Base64Util.decode(pan)));
			cardholderName = (cardholderName == null ? "" : cardholderName);
			serviceCode = (serviceCode == null ? "" : serviceCode);
			expiryDate = (expiryDate == null ? "" : expiryDate);
			encTrack1 = (encTrack1 == null ? "" : encTrack1);
			encTrack2 = (encTrack2 == null ? "" : encTrack2);
			encTrack3 = (encTrack3 == null ? "" : encTrack3);
			encTracks = (encTracks == null ? "" : encTracks);
			ksn = (ksn == null ? "" : ksn);
			mac = (mac == null ? "" : mac);
			track1Length = (track1Length == null ? "" : track1Length);
			track2Length = (track2Length == null ? "" : track2Length);
			track3Length = (track3Length == null ? "" : track3Length);
			this.data = (this.data == null ? "" : this.data);
		}
		
		// Runs only after a branch finished without an early return, and only for formats whose
		// formatId string matches one of these five. A reported length of "0" empties the matching
		// encrypted track.
		if (formatId.equals("46") || formatId.equals("55") || formatId.equals("60") || formatId.equals("64") || formatId.equals("65")) {
			if (track1Length.equals("0")) {
				encTrack1 = "";
			}
			if (track2Length.equals("0")) {
				encTrack2 = "";
			}
			if (track3Length.equals("0")) {
				encTrack3 = "";
			}
			// track1Length is set only by the 0x36, 0x60 and 0x65 branches, so in the 0x46, 0x55
			// and 0x64 layouts it stays "" and this early return never fires. When it does fire,
			// it skips the zero-value checks below.
			if (track1Length.equals("0") && track2Length.equals("0")) {
				serviceCode = "";
				expiryDate = "";
				return;
			}
			
			// All-zero service codes and expiry dates are reported as "".
			if (serviceCode.equals("000")) {
				serviceCode = "";
			}
			if (expiryDate.equals("0000")) {
				expiryDate = "";
			}
		}
	}
	
	/**
	 * Comparing against arr.length - length avoids the int overflow that offset + length could
	 * hit. For example, offset 5 and length 3 in an 8-byte array pass, since 5 <= 5.
	 */
	private static boolean fits(byte[] arr, int offset, int length) {
		return offset >= 0 && length >= 0 && offset <= arr.length - length;
	}
	
	/**
	 * Puts every field under a fixed key. Hashtable throws on null values, and the fields start as
	 * "" while the 0x65 branch turns tags that are absent into "", so those paths supply no nulls.
	 */
	protected final Hashtable<String, String> toHashtable() {
		Hashtable<String, String> returnHashtable = new Hashtable<String, String>();
		returnHashtable.put("formatID", formatId);
		returnHashtable.put("maskedPAN", maskedPan);
		returnHashtable.put("PAN", pan);
		returnHashtable.put("expiryDate", expiryDate);
		returnHashtable.put("cardholderName", cardholderName);
		returnHashtable.put("ksn", ksn);
		returnHashtable.put("serviceCode", serviceCode);
		returnHashtable.put("track1Length", track1Length);
		returnHashtable.put("track2Length", track2Length);
		returnHashtable.put("track3Length", track3Length);
		returnHashtable.put("encTracks", encTracks);
		returnHashtable.put("encTrack1", encTrack1);
		returnHashtable.put("encTrack2", encTrack2);
		returnHashtable.put("encTrack3", encTrack3);
		returnHashtable.put("track1Status", track1Status);
		returnHashtable.put("track2Status", track2Status);
		returnHashtable.put("track3Status", track3Status);
		returnHashtable.put("partialTrack", partialTrack);
		returnHashtable.put("productType", productType);
		returnHashtable.put("trackEncoding", trackEncoding);
		returnHashtable.put("finalMessage", finalMessage);
		returnHashtable.put("randomNumber", randomNumber);
		returnHashtable.put("encWorkingKey", encWorkingKey);
		returnHashtable.put("mac", mac);
		returnHashtable.put("data", data);
		

		String println = "";
		println += "formatID: " + formatId + "\n";
		println += "maskedPAN: " + maskedPan + "\n";
		println += "PAN: " + pan + "\n";
		println += "expiryDate: " + expiryDate + "\n";
		println += "cardHolderName: " + cardholderName + "\n";
		println += "ksn: " + ksn + "\n";
		println += "serviceCode: " + serviceCode + "\n";
		println += "track1Length: " + track1Length + "\n";
		println += "track2Length: " + track2Length + "\n";
		println += "track3Length: " + track3Length + "\n";
		println += "encTracks: " + encTracks + "\n";
		println += "encTrack1: " + encTrack1 + "\n";
		println += "encTrack2: " + encTrack2 + "\n";
		println += "encTrack3: " + encTrack3 + "\n";
		println += "partialTrack: " + partialTrack + "\n";
		println += "track1Status: " + track1Status + "\n";
		println += "track2Status: " + track2Status + "\n";
		println += "track3Status: " + track3Status + "\n";
		println += "productType: " + productType + "\n";
		println += "trackEncoding: " + trackEncoding + "\n";
		println += "finalMessage: " + finalMessage + "\n";
		println += "randomNumber: " + randomNumber + "\n";
		println += "encWorkingKey: " + encWorkingKey + "\n";
		println += "mac: " + mac + "\n";
		println += "data: " + data + "\n";
		
		return returnHashtable;
	}
}
