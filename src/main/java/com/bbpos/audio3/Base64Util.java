package com.bbpos.audio3;

// Lower-case hex helpers of the audio3 package (despite the name, nothing here is Base64).
public final class Base64Util {
	protected static String encode(byte[] data) {
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			builder.append(encode(data[i]));
		}
		return builder.toString();
	}

	protected static String encode(byte b) {
		String hex = Integer.toHexString(b & 0xff);
		return hex.length() < 2 ? "0" + hex : hex;
	}

	public static byte[] decode(String hex) {
		byte[] data = new byte[hex.length() / 2];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		}
		return data;
	}
}
