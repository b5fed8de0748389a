/*
 * Stand-in for the reader SDK's cipher helper (its algorithm and keys are not in this tree). It
 * encrypts and decrypts nothing: encrypt returns null, decrypt returns null, which callers treat as
 * a failed decode.
 */
package com.bbpos.audio3;

class CipherUtil {
	static String encrypt(String text, String key) { return null; }
	static String decrypt(String text, String key) { return null; }
	static byte[] decrypt(byte[] data, byte[] key) { return null; }
}
