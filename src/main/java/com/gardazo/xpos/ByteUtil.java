/*
 * Static helpers that convert between bytes, hex text and integers; none of them keep state.
 */
package com.gardazo.xpos;

/** Hex and integer helpers for frames. */
public class ByteUtil {

    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Masking with 0xFF gives two upper-case digits per byte, so byte -1 becomes "FF".
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static String toHexString(byte[] bytes) {
        return bytesToHex(bytes);
    }

    public static byte[] hexToBytes(String hex) {
        // An odd trailing character is ignored, so "ABC" yields one byte 0xAB; a non-hex pair
        // throws NumberFormatException.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** Big-endian, unsigned. */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            // Example: {0x01, 0x02} gives 258. With more than four bytes, only the last four
            // remain in the int.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /** Little-endian: element 0 is the low byte. */
    public static byte[] intToByteArray(int value) {
        // Example: 258 gives 02 01 00 00.
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /** The low byte of value, as one byte. */
    public static byte[] toBytes(int value) {
        return new byte[]{(byte) value};
    }

    /** Each int as one byte. */
    public static byte[] toBytes(int[] values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }
}
