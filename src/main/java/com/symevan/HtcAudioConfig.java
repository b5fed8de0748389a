/*
 * Fixed signal settings: 8000 Hz output on left then right channel, recording rates 8000, 22050,
 * 16000, and four limit pairs: full range, swapped, then zero to each extreme.
 */
package com.symevan;

import com.symevan.utils.AudioUtils;

public final class HtcAudioConfig implements SignalConfig {
    @Override
    public final int[] getSampleRates() {
        return new int[]{8000};
    }

    @Override
    public final int[] getChannelMasks() {
        return new int[]{AudioUtils.CHANNEL_LEFT, AudioUtils.CHANNEL_RIGHT};
    }

    @Override
    public final int[] getRecordRates() {
        return new int[]{8000, 22050, 16000};
    }

    @Override
    public final short[][] getSampleLimits() {
        return new short[][]{{-32768, 32767}, {32767, -32768}, {0, 32767}, {0, -32768}};
    }
}
