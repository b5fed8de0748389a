// Stand-in for MsrReader, the terminal SDK's magstripe head driver (not in this project): no card
// is ever inserted; a swipe is the record the head sends into the InputBuffer,
// [header, track 1 length, track 2 length, track 3 length, tracks...], returned once complete.
package com.gardazo.xpos;

import java.io.OutputStream;

public class MsrReader {
    private final InputBuffer input;
    private byte[] pending = new byte[0];

    public MsrReader(InputBuffer input, OutputStream output) {
        this.input = input;
    }

    public void setSwipeEnabled(boolean enabled) {
    }

    public boolean isCardInserted() {
        return false;
    }

    public void startCapture() {
        pending = new byte[0];
    }

    public int[] readTrackData() {
        byte[] more = input.take();
        byte[] all = new byte[pending.length + more.length];
        System.arraycopy(pending, 0, all, 0, pending.length);
        System.arraycopy(more, 0, all, pending.length, more.length);
        pending = all;
        if (all.length < 4 || all.length < 4 + (all[1] & 0xFF) + (all[2] & 0xFF) + (all[3] & 0xFF)) {
            return new int[0];
        }
        int[] data = new int[all.length];
        for (int i = 0; i < all.length; i++) {
            data[i] = all[i] & 0xFF;
        }
        pending = new byte[0];
        return data;
    }

    public void stopCapture() {
    }
}
