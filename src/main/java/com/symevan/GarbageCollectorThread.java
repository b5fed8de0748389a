/*
 * On its own thread, calls System.gc() after each five-second sleep for as long as the player
 * exists and its playing flag is set. It returns at once on Ice Cream Sandwich (API 14) and newer,
 * and on any exception.
 */
package com.symevan;

import android.os.Build;

import com.symevan.utils.DeviceUtils;

// Triggers garbage collection every few seconds on older platforms while the tone keeps playing
final class GarbageCollectorThread extends Thread {
    private TonePlayer player;

    public GarbageCollectorThread(final SwipeHandler swipeHandler, final TonePlayer player) {
        this.player = player;
    }

    @Override
    public final void run() {
        if (DeviceUtils.getSDKVersion() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return;
        }
        while (this.player != null && this.player.playing) {
            try {
                Thread.sleep(5000L);
                System.gc();
            }
            catch (Exception ex) {
                return;
            }
        }
    }
}
