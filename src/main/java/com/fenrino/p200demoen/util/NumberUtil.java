package com.fenrino.p200demoen.util;

/**
 * Conversiones de numeros.
 */
public class NumberUtil {

	/**
	 * El numero escrito en digitos ASCII en len bytes de bytes a partir de off.
	 */
	public static int parseInt(byte[] bytes, int off, int len, int radix) {
		return Integer.parseInt(new String(bytes, off, len), radix);
	}

	/**
	 * El entero en 4 bytes, el mas significativo primero.
	 */
	public static byte[] intToByte4(int value) {
		return new byte[] { (byte) (value >> 24), (byte) (value >> 16),
				(byte) (value >> 8), (byte) value };
	}
}
