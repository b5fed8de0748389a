package com.fenrino.p200demoen.util;

/**
 * Conversiones de enteros a bytes.
 */
public class ByteConvert {

	/**
	 * Los 2 bytes bajos del entero, el mas significativo primero.
	 */
	public static byte[] int2byte2(int value) {
		return new byte[] { (byte) (value >> 8), (byte) value };
	}
}
