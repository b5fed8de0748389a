/*
 * Converts hex text to padded binary or to bytes.
 */
package com.symevan.utils;

public final class StringUtils {
    /** "a5" -> "10100101" */
    public static String convertHexToBinary(String hex) {
        // Only the low byte is kept, so "1a5" also gives 10100101; non-hex input throws
        // NumberFormatException.
        String bits = Integer.toBinaryString(Integer.parseInt(hex.trim(), 16) & 0xff);
        while (bits.length() < 8) {
            bits = "0" + bits;
        }
        return bits;
    }

    /** "4a 4f" or "4a4f" -> the bytes */
    public static byte[] convertHexToBytes(String hex) {
        String digits = hex.replaceAll("\\s+", "");
        // An odd digit count drops the last digit: "abc" gives one byte, 0xab.
        byte[] bytes = new byte[digits.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(digits.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }
}
