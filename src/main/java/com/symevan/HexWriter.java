/*
 * Writes a hex string to an output stream as raw bytes, one byte per pair of digits, and then
 * flushes.
 */
package com.symevan;

import java.io.OutputStream;

public final class HexWriter
{
    public OutputStream stream;
    
    public HexWriter(final OutputStream stream) {
        this.stream = stream;
    }
    
    public final void writeHex(final String s) {
        try {
            if (s != null) {
                // Example: "0a1b" becomes "0a 1b " and splits into 0x0a and 0x1b. An odd trailing
                // digit is written on its own, so "0a1" sends 0x0a and then 0x01.
                final String[] split = s.replaceAll("..", "$0 ").split(" ");
                int value = 0;
                for (int i = 0; i < split.length; ++i) {
                    value = Integer.parseInt(split[i], 16);
                    this.stream.write(value);
                }
            }
            // A null string writes nothing but still flushes.
            this.stream.flush();
        }
        catch (Exception ex) {
            System.out.println("Write data fail! " + ex.getMessage());
        }
    }
}
