package com.fenrino.p200demoen.util;

/**
 * Conversiones entre bytes y texto hexadecimal.
 */
public class StringUtil {

	private static final char[] HEX_CHARS = "0123456789ABCDEF".toCharArray();

	/**
	 * Los bytes en hexadecimal, dos caracteres por byte y sin separadores.
	 */
	public static String toHexString(byte[] bytes) {
		StringBuilder builder = new StringBuilder(bytes.length * 2);
		for (byte value : bytes) {
			builder.append(toHexString(value));
		}
		return builder.toString();
	}

	/**
	 * El byte en dos caracteres hexadecimales.
	 */
	public static String toHexString(byte value) {
		return "" + toHexChar((byte) (value >> 4)) + toHexChar(value);
	}

	/**
	 * El caracter '0'..'F' del medio byte bajo.
	 */
	public static char toHexChar(byte value) {
		return HEX_CHARS[value & 0x0F];
	}

	/**
	 * Los bytes de un texto hexadecimal como "C0 45 01"; los espacios se saltan.
	 */
	public static byte[] hexStringToBytes(String hexString) {
		String hex = hexString.replace(" ", "");
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
}
