/*
 * Runs the capture loop for an AudioRecorder on an urgent-priority audio thread. It starts the
 * decoders and the microphone, then reads PCM chunks and passes each one to whichever decoders
 * remain until the recorder's recording flag clears. Afterwards it stops the microphone and the
 * decoders. It sets stopped on every path, including when the record never initialized.
 */
package com.symevan;

import android.media.AudioRecord;

public final class AudioRecordingTask implements Runnable
{
    private AudioRecorder recorder;
    
    public AudioRecordingTask(final AudioRecorder recorder) {
        this.recorder = recorder;
    }
    
    @Override
    public final void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        final short[] buffer = new short[this.recorder.bufferSize];
        // Without an initialized record nothing is started, and the task falls straight through to
        // setting stopped.
        if (this.recorder.audioRecord != null && this.recorder.audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
            if (this.recorder.highRateDecoder != null) {
                this.recorder.highRateDecoder.start();
            }
            if (this.recorder.lowRateDecoder != null) {
                this.recorder.lowRateDecoder.start();
            }
            this.recorder.audioRecord.startRecording();
            while (this.recorder.recording) {
                try {
                    // Once one decoder has locked on, the other one is dropped
                    if (this.recorder.highRateDecoder != null && this.recorder.highRateDecoder.isLocked() && this.recorder.lowRateDecoder != null) {
                        this.recorder.lowRateDecoder.release();
                        this.recorder.lowRateDecoder = null;
                    }
                    else if (this.recorder.lowRateDecoder != null && this.recorder.lowRateDecoder.isLocked() && this.recorder.highRateDecoder != null) {
                        this.recorder.highRateDecoder.release();
                        this.recorder.highRateDecoder = null;
                    }
                    // read returns the number of shorts read or a negative error code, so only
                    // positive counts are passed on.
                    final int read = this.recorder.audioRecord.read(buffer, 0, buffer.length);
                    if (read > 0) {
                        // Each chunk is a fresh array of exactly the samples read, so the next
                        // read into buffer does not alter what a decoder was given.
                        final short[] chunk = new short[read];
                        System.arraycopy(buffer, 0, chunk, 0, read);
                        if (this.recorder.highRateDecoder != null) {
                            this.recorder.highRateDecoder.process(chunk);
                        }
                        if (this.recorder.lowRateDecoder != null) {
                            this.recorder.lowRateDecoder.process(chunk);
                        }
                    }
                    // reading turns true after every pass, including passes that read nothing.
                    this.recorder.reading = true;
                    continue;
                }
                catch (Exception ex) {
                    // Errors are skipped while the record is still initialized; otherwise the loop
                    // breaks and cleanup runs.
                    if (this.recorder.audioRecord != null && this.recorder.audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                        continue;
                    }
                }
                break;
            }
            this.recorder.reading = false;
            // Each cleanup step has its own try block, so a failure in one still lets the others
            // run.
            try {
                if (this.recorder.audioRecord != null) {
                    this.recorder.audioRecord.stop();
                }
            }
            catch (Exception ex) {}
            try {
                if (this.recorder.lowRateDecoder != null) {
                    this.recorder.lowRateDecoder.stop();
                }
            }
            catch (Exception ex) {}
            try {
                if (this.recorder.highRateDecoder != null) {
                    this.recorder.highRateDecoder.stop();
                }
            }
            catch (Exception ex) {}
        }
        this.recorder.stopped = true;
    }
}
