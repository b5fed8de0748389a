package com.gardazo.xpos;

import java.io.ByteArrayOutputStream;

/** Collects the bytes the magstripe head sends while capture is on; MsrReader takes them. */
public class InputBuffer {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private boolean collecting = false;

    public synchronized void setCollecting(boolean collecting) {
        this.collecting = collecting;
        if (!collecting) {
            bytes.reset();
        }
    }

    public synchronized void write(byte b) {
        if (collecting) {
            bytes.write(b);
        }
    }

    /** All bytes collected so far, emptying the buffer. */
    public synchronized byte[] take() {
        byte[] data = bytes.toByteArray();
        bytes.reset();
        return data;
    }
}
