// Stand-in for the SDK's WisePad audio player, the outer class of PlayWaveTask; only the members it uses, no behaviour.
package com.bbpos.wisepad;

import android.media.AudioTrack;

class AudioPlayer {
    final Object lock = new Object();
    boolean prepared;
    AudioTrack track;
    Object pending;

    static void access$1000(AudioPlayer player, Object pending) {
    }
}
