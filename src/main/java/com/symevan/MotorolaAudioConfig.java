/*
 * Fixed SignalConfig with sample rate 8000, the right channel before the left, and record rates in
 * the order 8000, 16000, 22050; the arrays are new on every call.
 */
package com.symevan;

import com.symevan.utils.AudioUtils;

public final class MotorolaAudioConfig implements SignalConfig {
    @Override
    public final int[] getSampleRates() {
        return new int[]{8000};
    }

    @Override
    public final int[] getChannelMasks() {
        return new int[]{AudioUtils.CHANNEL_RIGHT, AudioUtils.CHANNEL_LEFT};
    }

    @Override
    public final int[] getRecordRates() {
        return new int[]{8000, 16000, 22050};
    }

    @Override
    public final short[][] getSampleLimits() {
        // Only index 1 of each zeroed row is set, giving {{0, 32767}, {0, -32768}}.
        short[][] sampleLimits = new short[][]{new short[2], new short[2]};
        sampleLimits[0][1] = (short) 32767;
        sampleLimits[1][1] = Short.MIN_VALUE;
        return sampleLimits;
    }
}
