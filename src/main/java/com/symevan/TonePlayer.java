package com.symevan;

import android.media.AudioTrack;

import com.symevan.utils.AudioUtils;

public final class TonePlayer
{
    private int frequency;
    private int sampleRate;
    private int channel;
    public boolean playing;
    public volatile boolean stopped;
    public AudioTrack track;
    
    public TonePlayer(final int frequency, final int reserved, final int channel) {
        this.playing = false;
        this.stopped = false;
        this.frequency = 0;
        this.sampleRate = 0;
        this.channel = AudioUtils.CHANNEL_LEFT;
        this.frequency = frequency;
        this.sampleRate = 44100;
        this.channel = channel;
        this.track = new AudioTrack(3, this.sampleRate, 12, 2, 44100, 0);
        final short[] samples = AudioUtils.generateTone(this.frequency, this.sampleRate, true);
        this.track.write(samples, 0, samples.length);
        this.track.setLoopPoints(0, samples.length / 4, -1);
        AudioUtils.configureTrack(this.track, this.channel);
    }
}
