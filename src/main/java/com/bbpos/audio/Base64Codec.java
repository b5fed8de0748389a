package com.bbpos.audio;

import com.bbpos.audio3.Base64Util;

// Hex helpers of the audio package (despite the name, nothing here is Base64).
final class Base64Codec {
	protected static boolean isHex(String string) {
		if (string == null || string.length() % 2 != 0) {
			return false;
		}
		for (int i = 0; i < string.length(); i++) {
			if (Character.digit(string.charAt(i), 16) == -1) {
				return false;
			}
		}
		return true;
	}

	// One byte as two hex digits, e.g. 3 gives "03".
	protected static String toHex(int value) {
		String hex = Integer.toHexString(value & 0xff).toUpperCase();
		return hex.length() < 2 ? "0" + hex : hex;
	}

	protected static byte[] hexToBytes(String string) {
		return Base64Util.decode(string);
	}
}
