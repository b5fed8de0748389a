package com.bbpos.audio2;

// TLV helper of the tasks that build TLV payloads.
final class TlvInfo {
	// The BER-TLV length field in hex, as command.TlvUtil writes it: the length itself below 128,
	// else 0x80 plus the number of length bytes, followed by the length.
	protected static String encodeLength(int length) {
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
}
