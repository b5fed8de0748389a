// Stand-in for the phone's audio output as the jack reader sees it (Robolectric shadow of AudioTrack):
// a static (looping) track that plays is the power tone that switches the reader on; the samples written
// to a streaming track are the command waveform, which is handed to the attached StandInSwipeReader.
// Writes take the time they would take at 44.1 kHz stereo.
package com.symevan;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

@Implements(AudioTrack.class)
public class ShadowReaderAudioTrack extends ShadowAudioTrack {
    @RealObject
    private AudioTrack realTrack;

    private final StandInSwipeReader.CommandListener listener = new StandInSwipeReader.CommandListener();

    private boolean isPowerTone() {
        return (Integer) ReflectionHelpers.getField(realTrack, "mDataLoadMode") == AudioTrack.MODE_STATIC;
    }

    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
        if (isPowerTone()) {
            return sizeInShorts;
        }
        listener.hear(audioData, offsetInShorts, sizeInShorts);
        try {
            Thread.sleep(Math.max(1, sizeInShorts * 1000L / (2 * 44100)));
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return sizeInShorts;
    }

    @Implementation
    @Override
    protected void play() {
        super.play();
        if (isPowerTone()) {
            StandInSwipeReader.setPowered(true);
        }
    }

    @Implementation
    protected void native_stop() {
        if (isPowerTone()) {
            StandInSwipeReader.setPowered(false);
        }
    }
}
