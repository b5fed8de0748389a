/*
 * Encrypts text with RC4 and decrypts it again. encriptaDato turns UTF-8 bytes into upper-case hex
 * ciphertext, and desencriptaDato reverses it. Both go through crypt, which builds a fresh key
 * schedule for each call, so no state is shared between calls.
 */
package com.fenreren.crypto;

import java.nio.charset.Charset;

/**
 * RC4 de los campos sensibles; el texto cifrado viaja en hexadecimal.
 */
public class Rc4 {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String HEX = "0123456789ABCDEF";

	public String encriptaDato(String data, String key) {
		if (data == null)
			return null;
		byte[] out = crypt(data.getBytes(UTF8), key);
		StringBuilder sb = new StringBuilder(out.length * 2);
		// (b >> 4) & 0xF takes the high nibble despite sign extension; for example, byte -1 gives
		// "FF".
		for (byte b : out)
			sb.append(HEX.charAt((b >> 4) & 0xF)).append(HEX.charAt(b & 0xF));
		return sb.toString();
	}

	/** Un dato vacío o que no está en hexadecimal no viene cifrado: se devuelve tal cual. */
	public String desencriptaDato(String data, String key) {
		if (data == null || data.length() % 2 != 0 || !data.matches("[0-9A-Fa-f]*"))
			return data;
		byte[] in = new byte[data.length() / 2];
		for (int i = 0; i < in.length; i++)
			in[i] = (byte) Integer.parseInt(data.substring(2 * i, 2 * i + 2), 16);
		return new String(crypt(in, key), UTF8);
	}

	private static byte[] crypt(byte[] data, String key) {
		// An empty key throws ArithmeticException at i % k.length.
		byte[] k = key.getBytes(UTF8);
		int[] s = new int[256];
		for (int i = 0; i < 256; i++)
			s[i] = i;
		// Key schedule: the key bytes, repeated cyclically, permute the 256-entry table.
		for (int i = 0, j = 0; i < 256; i++) {
			j = (j + s[i] + (k[i % k.length] & 0xFF)) & 0xFF;
			int t = s[i]; s[i] = s[j]; s[j] = t;
		}
		byte[] out = new byte[data.length];
		// Each byte is XORed with the keystream, so running crypt twice with the same key restores
		// the input.
		for (int n = 0, i = 0, j = 0; n < data.length; n++) {
			i = (i + 1) & 0xFF;
			j = (j + s[i]) & 0xFF;
			int t = s[i]; s[i] = s[j]; s[j] = t;
			out[n] = (byte) (data[n] ^ s[(s[i] + s[j]) & 0xFF]);
		}
		return out;
	}
}
