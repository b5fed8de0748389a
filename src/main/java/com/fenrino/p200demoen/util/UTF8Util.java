/*
 * Encodes text to UTF-8 bytes, independent of the platform's default charset.
 */
package com.fenrino.p200demoen.util;

import java.nio.charset.StandardCharsets;

/**
 * Texto en UTF-8.
 */
public class UTF8Util {

	public static byte[] string2BytesUTF8(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}
}
