/*
 * Wraps a frame payload, holding the array it is given without copying, and reads bytes or copied
 * ranges from it.
 */
package com.gardazo.xpos;

/** The payload of a frame from the terminal. */
public class PosResponse {
    private final byte[] data;

    public PosResponse(byte[] data) {
        this.data = data;
    }

    public byte getByte(int index) {
        return data[index];
    }

    public byte[] getBytes(int offset, int length) {
        // Example: getBytes(1, 2) on {A, B, C, D} returns {B, C}; a range past the end throws
        // IndexOutOfBoundsException.
        byte[] part = new byte[length];
        System.arraycopy(data, offset, part, 0, length);
        return part;
    }

    public int length() {
        return data.length;
    }

    public boolean isEmpty() {
        return data.length == 0;
    }
}
