package com.symevan.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.HashMap;
import java.util.Map;

/** Audio helpers of the jack reader: stream volume, one-sided stereo tracks, the power tone. */
public final class AudioUtils {
    public static final int CHANNEL_LEFT = 1;
    public static final int CHANNEL_RIGHT = 2;

    private static final Map<Integer, Integer> savedVolumes = new HashMap<Integer, Integer>();

    public static void init(Context context) {
        savedVolumes.clear();
    }

    public static void release(Context context) {
        for (Integer stream : savedVolumes.keySet().toArray(new Integer[0])) {
            releaseStream(context, stream);
        }
    }

    /** Turns the stream to full volume (the reader is powered by it), remembering the former volume. */
    public static void acquireStream(Context context, int streamType) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (!savedVolumes.containsKey(streamType)) {
            savedVolumes.put(streamType, am.getStreamVolume(streamType));
        }
        am.setStreamVolume(streamType, am.getStreamMaxVolume(streamType), 0);
    }

    public static void releaseStream(Context context, int streamType) {
        Integer volume = savedVolumes.remove(streamType);
        if (volume != null) {
            AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            am.setStreamVolume(streamType, volume, 0);
        }
    }

    /** Plays the track on one side only. */
    public static void configureTrack(AudioTrack track, int channel) {
        float max = AudioTrack.getMaxVolume();
        if (channel == CHANNEL_LEFT) {
            track.setStereoVolume(max, 0f);
        } else {
            track.setStereoVolume(0f, max);
        }
    }

    /** A quarter second of sine at the frequency, as interleaved stereo (or mono) 16-bit samples. */
    public static short[] generateTone(int frequency, int sampleRate, boolean stereo) {
        int frames = sampleRate / 4;
        int channels = stereo ? 2 : 1;
        short[] samples = new short[frames * channels];
        for (int i = 0; i < frames; i++) {
            short value = (short) (Math.sin(2 * Math.PI * frequency * i / sampleRate) * Short.MAX_VALUE);
            for (int c = 0; c < channels; c++) {
                samples[i * channels + c] = value;
            }
        }
        return samples;
    }
}
