package com.fenreren.crypto;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Cifrado AES del bloque datas que se envía al servidor. La llave es un marcador de posición;
 * la salida va en hexadecimal para que el cuerpo del formulario la lleve sin codificar.
 */
public class AES {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final byte[] KEY = "AES_KEY_PLACEHLD".getBytes(UTF8);

	public static String encrypt_AES(String data) {
		try {
			byte[] out = cipher(Cipher.ENCRYPT_MODE).doFinal(data.getBytes(UTF8));
			StringBuilder sb = new StringBuilder(out.length * 2);
			for (byte b : out)
				sb.append(String.format("%02X", b));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String decrypt_AES(String hex) throws Exception {
		byte[] in = new byte[hex.length() / 2];
		for (int i = 0; i < in.length; i++)
			in[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		return new String(cipher(Cipher.DECRYPT_MODE).doFinal(in), UTF8);
	}

	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(KEY, "AES"));
		return cipher;
	}
}
