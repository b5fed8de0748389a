/*
 * Fixed SignalConfig with sample rate 10000, the left channel before the right, and limits {{0,
 * 32767}, {0, -32768}} built from zeroed rows; only the record rates depend on the device model.
 */
package com.symevan;

import com.symevan.utils.AudioUtils;
import com.symevan.utils.DeviceUtils;

public final class SamsungAudioConfig implements SignalConfig {
    @Override
    public final int[] getSampleRates() {
        return new int[]{10000};
    }

    @Override
    public final int[] getChannelMasks() {
        return new int[]{AudioUtils.CHANNEL_LEFT, AudioUtils.CHANNEL_RIGHT};
    }

    @Override
    public final int[] getRecordRates() {
        // A model whose uppercased name contains this substring gets the four-rate list without
        // 44100, and every other model gets five rates.
        if (DeviceUtils.getModel().toUpperCase().indexOf("N9005") >= 0) {
            return new int[]{8000, 22050, 16000, 11025};
        }
        return new int[]{8000, 22050, 44100, 16000, 11025};
    }

    @Override
    public final short[][] getSampleLimits() {
        short[][] sampleLimits = new short[][]{new short[2], new short[2]};
        sampleLimits[0][1] = (short) 32767;
        sampleLimits[1][1] = Short.MIN_VALUE;
        return sampleLimits;
    }
}
