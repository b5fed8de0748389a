/*
 * Prepares a looping tone on a static-mode stereo AudioTrack at 44100 Hz. The samples from
 * AudioUtils.generateTone are written once and looped without end, and the track is configured for
 * the chosen channel. TonePlayerTask plays and stops it, sharing the playing and stopped flags.
 */
package com.symevan;

import android.media.AudioFormat;
import android.media.AudioManager;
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
        // In static mode all data is written up front into this 44100-byte buffer, before
        // TonePlayerTask calls play().
        this.track = new AudioTrack(AudioManager.STREAM_MUSIC, this.sampleRate, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, 44100, AudioTrack.MODE_STATIC);
        final short[] samples = AudioUtils.generateTone(this.frequency, this.sampleRate, true);
        this.track.write(samples, 0, samples.length);
        // setLoopPoints counts frames, and a 16-bit stereo frame is two shorts, so the end point
        // samples.length / 4 is half of the frames written. A count of -1 repeats endlessly.
        this.track.setLoopPoints(0, samples.length / 4, -1);
        AudioUtils.configureTrack(this.track, this.channel);
    }
}
