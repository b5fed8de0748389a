/*
 * Reads a Bluetooth byte stream on its own thread and rebuilds length-prefixed frames. Each
 * finished frame goes to the handler as a space-separated lowercase hex string. Bytes are dropped
 * until a 0x25 start byte arrives and are then kept as hex tokens. The byte after the start gives
 * the length, and a third byte adds to it when that length is 0xff. start() launches the thread,
 * and stop() clears running, closes the stream and drops the token list.
 */
package com.symevan;

import com.symevan.bluetooth.BluetoothHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public final class BluetoothReader implements Runnable
{
    private BluetoothHandler handler;
    private InputStream input;
    private volatile boolean running;
    /**
     * Reused to build every frame string and reset before each use.
     */
    private StringBuffer frameBuffer;
    /**
     * Each kept byte adds two entries, its two-digit hex and a space, so entry 2k holds byte k,
     * with the 0x25 start byte counted as byte 0.
     */
    private List tokens;
    
    public BluetoothReader(final BluetoothHandler handler, final InputStream input) {
        this.running = false;
        this.frameBuffer = new StringBuffer();
        this.tokens = Collections.synchronizedList(new LinkedList());
        this.handler = handler;
        this.input = input;
    }
    
    public final void start() {
        this.running = true;
        new Thread(this).start();
    }
    
    public final void stop() {
        this.running = false;
        try {
            this.input.close();
        }
        catch (IOException ex) {}
        this.input = null;
        this.tokens.clear();
        this.tokens = null;
    }
    
    @Override
    public final void run() {
        final byte[] buffer = new byte[8];
        // Stays at or below zero until three bytes are in and is reset to -1 after each frame. It
        // lives outside the read loop, so a frame can span several 8-byte reads.
        int frameLength = 0;
        String frame = null;
        while (this.running) {
            try {
                int read;
                while ((read = this.input.read(buffer)) > 0) {
                    for (int i = 0; i < read; ++i) {
                        // A frame starts with 0x25; bytes are collected as hex tokens until the length is reached
                        if (buffer[i] == 37 && this.tokens.isEmpty()) {
                            this.tokens.add(Integer.toHexString(buffer[i]));
                            this.tokens.add(" ");
                        }
                        else {
                            if (this.tokens.isEmpty()) {
                                continue;
                            }
                            // For negative bytes toHexString gives eight digits, e.g. ffffffab, so
                            // only the last two are kept; a single digit gets a leading zero.
                            String hex = Integer.toHexString(buffer[i]);
                            if (hex.length() == 1) {
                                hex = "0" + hex;
                                this.tokens.add(hex);
                            }
                            else if (hex.length() == 2) {
                                this.tokens.add(hex);
                            }
                            else {
                                this.tokens.add(hex.substring(hex.length() - 2, hex.length()));
                            }
                            this.tokens.add(" ");
                            // A length byte of 0xff is followed by an extension byte
                            if (frameLength <= 0 && this.tokens.size() >= 6 && (frameLength = Integer.parseInt((String)this.tokens.get(2), 16)) == 255) {
                                frameLength += Integer.parseInt((String)this.tokens.get(4), 16);
                            }
                            // A short frame completes when the length equals the byte count after
                            // 0x25. For example, 25 03 aa bb completes at (8-2)/2 = 3 and emits
                            // "aa bb" from entry 4. An extended frame completes when 255 plus the
                            // extension byte equals the byte count minus two, and its payload
                            // starts at entry 6.
                            if (frameLength <= 0 || frameLength >= 255 || frameLength != (this.tokens.size() - 2) / 2) {
                                if (frameLength < 255 || frameLength != (this.tokens.size() - 4) / 2) {
                                    continue;
                                }
                                this.frameBuffer.setLength(0);
                                for (int j = 6; j < this.tokens.size(); ++j) {
                                    this.frameBuffer.append((String)this.tokens.get(j));
                                }
                                frame = this.frameBuffer.toString().trim();
                                try {
                                    this.handler.onParseData(frame);
                                }
                                catch (Exception ex) {}
                            }
                            else {
                                this.frameBuffer.setLength(0);
                                for (int k = 4; k < this.tokens.size(); ++k) {
                                    this.frameBuffer.append((String)this.tokens.get(k));
                                }
                                frame = this.frameBuffer.toString().trim();
                                try {
                                    this.handler.onParseData(frame);
                                }
                                catch (Exception ex) {}
                            }
                            this.tokens.clear();
                            frameLength = -1;
                        }
                    }
                }
            }
            catch (IOException ex) {
                // A read failure is only logged; the outer loop pauses and tries again while
                // running.
                System.out.println("Read data fail! " + ex.getMessage());
            }
            catch (RuntimeException ex) {
                // stop() may release the stream and tokens while a read is in progress
                if (this.running) {
                    throw ex;
                }
            }
            // The pause also follows a read of zero or end of stream, so a closed stream is
            // retried every 20 ms instead of in a tight loop.
            try {
                Thread.sleep(20L);
            }
            catch (Exception ex) {}
        }
    }
}
