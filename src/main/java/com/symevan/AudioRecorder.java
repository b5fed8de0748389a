/*
 * Sets up microphone capture for swipe decoding. It picks one decoder from the sample rate, sizes
 * the capture buffer against the platform minimum and creates a mono 16-bit AudioRecord. The
 * recording, stopped and reading flags start false, and AudioRecordingTask drives them while it
 * reads from audioRecord and feeds whichever decoder is set.
 */
package com.symevan;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

public final class AudioRecorder
{
    private int sampleRate;
    int bufferSize;
    public AudioRecord audioRecord;
    public boolean recording;
    public volatile boolean stopped;
    public boolean reading;
    public HighRateDecoder highRateDecoder;
    public LowRateDecoder lowRateDecoder;
    
    public AudioRecorder(final SwipeHandler swipeHandler, final int sampleRate, final short threshold, final String settings, final int reserved, final boolean forceHighRate) {
        this.recording = false;
        this.stopped = false;
        this.reading = false;
        this.sampleRate = 0;
        this.bufferSize = 0;
        this.sampleRate = sampleRate;
        // Only one decoder is created: the high-rate one when forced or at 16000 Hz and above. For
        // example, 8000 Hz without forcing gets the low-rate one.
        if (forceHighRate) {
            this.highRateDecoder = new HighRateDecoder(swipeHandler, 2, sampleRate, threshold, settings);
        }
        else if (sampleRate >= 16000) {
            this.highRateDecoder = new HighRateDecoder(swipeHandler, 2, sampleRate, threshold, settings);
        }
        else {
            this.lowRateDecoder = new LowRateDecoder(swipeHandler, sampleRate, threshold, settings, 6);
        }
        if (forceHighRate) {
            this.bufferSize = 4096;
        }
        else {
            this.bufferSize = 2048;
        }
        try {
            final int minBufferSize = AudioRecord.getMinBufferSize(this.sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // A non-positive result is a platform error code for an unsupported rate or format;
            // audioRecord then stays null and the recording task skips capture.
            if (minBufferSize <= 0) {
                return;
            }
            // Example: with a minimum of 3584 and the default 2048, the size becomes 3584; with a
            // minimum of exactly 2048 it becomes 4096.
            if (this.bufferSize < minBufferSize) {
                this.bufferSize = minBufferSize;
            }
            else if (this.bufferSize == minBufferSize) {
                this.bufferSize = minBufferSize * 2;
            }
            this.audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, this.sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, this.bufferSize);
            // An uninitialized record is released but stays referenced; AudioRecordingTask checks
            // the state again before using it.
            if (this.audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                this.audioRecord.release();
            }
        }
        catch (Exception ex) {}
    }
}
