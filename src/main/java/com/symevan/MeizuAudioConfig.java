/*
 * Fixed SignalConfig with sample rate 8000, the right channel mask before the left, and record
 * rates 8000, 22050 and 16000; each getter returns new arrays.
 */
package com.symevan;

import com.symevan.utils.AudioUtils;

public final class MeizuAudioConfig implements SignalConfig {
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
        return new int[]{8000, 22050, 16000};
    }

    @Override
    public final short[][] getSampleLimits() {
        // Rows default to zeros and only index 0 is set, giving {{-32768, 0}, {32767, 0}}.
        short[][] sampleLimits = new short[][]{new short[2], new short[2]};
        sampleLimits[0][0] = Short.MIN_VALUE;
        sampleLimits[1][0] = (short) 32767;
        return sampleLimits;
    }
}
