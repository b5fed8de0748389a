/*
 * Captures 16-bit mono audio at 44.1 kHz on a background thread and feeds each sample to a
 * ToneDecoder. Whenever the decoder completes a packet, the Controller is told and given the
 * packet, and a lost signal is reported as well. start() opens the AudioRecord under a class-wide
 * lock and launches the reader thread. stop() clears running, waits for that thread, then releases
 * the recorder.
 */
package com.bbpos.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.io.ByteArrayOutputStream;

final class AudioRecorder extends AudioThread {
    private static final int bufferSize;
    private static final Object lock = new Object();
    private Controller controller;
    private ToneDecoder decoder;
    private Thread recordThread;
    private boolean recording = false;
    private ByteArrayOutputStream recordedData = new ByteArrayOutputStream();
    private AudioRecord recorder;
    protected volatile boolean running = false;

    static {
        // The buffer is 50 times the platform minimum.
        bufferSize = AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 50;
    }

    protected AudioRecorder(Controller controller) {
        this.controller = controller;
        initDecoder();
    }

    protected final void initDecoder() {
        this.decoder = new ToneDecoder(ToneDecoder.Mode.SILENCE, DeviceConfig.threshold, 44100, DeviceConfig.profile, null, DeviceConfig.sensitivity);
    }

    @Override
    protected final void start() {
        if (this.running) {
            return;
        }
        synchronized (lock) {
            this.running = true;
            try {
                // A recorder left from an earlier start is stopped before it is replaced, and
                // errors from stopping it are ignored.
                if (this.recorder != null) {
                    this.recorder.stop();
                }
            } catch (Exception e) {
            }
            this.recorder = new AudioRecord(DeviceConfig.audioSource, 44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            // If uninitialized, it waits 200 ms, then up to another 1000 ms, and
            // starts recording whatever the state is by then.
            if (this.recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (this.recorder.getState() == AudioRecord.STATE_UNINITIALIZED) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            try {
                this.recorder.startRecording();
            } catch (IllegalStateException e) {
                this.running = false;
                throw e;
            }
        }
        this.recordThread = new Thread(new Runnable() {
            @Override
            public final void run() {
                int read;
                byte[] buffer = new byte[4096];
                // Skip the first 26460 bytes (0.3 s of 16-bit mono at 44.1 kHz)
                int skip = 26460;
                while (AudioRecorder.this.running) {
                    read = AudioRecorder.this.recorder.read(buffer, 0, buffer.length);
                    // skip counts down by whole reads. With 4096-byte reads, the seventh read
                    // (28672 bytes in total) ends it, and that entire read is dropped too.
                    if (skip > 0) {
                        skip -= read;
                    } else if (read > 0) {
                        if (AudioRecorder.this.recording) {
                            AudioRecorder.this.recordedData.write(buffer, 0, read);
                        }
                        int i = 0;
                        // The loop stops one short of read so each step has a full byte pair; an
                        // odd trailing byte is not decoded.
                        while (i < read - 1) {
                            // Samples are little-endian: bytes 0x34 then 0x12 give 0x1234, which
                            // is 4660.
                            short sample = (short) ((buffer[i] & 255) | ((buffer[i + 1] & 255) << 8));
                            if (AudioRecorder.this.decoder.feedSample(sample)) {
                                // onPacketDecoded is called before the packet is fetched and
                                // passed to onDataReceived.
                                AudioRecorder.this.controller.onPacketDecoded();
                                byte[] packet = AudioRecorder.this.decoder.getPacket();
                                AudioRecorder.this.controller.onDataReceived(packet);
                            }
                            if (AudioRecorder.this.decoder.isSignalLost()) {
                                AudioRecorder.this.controller.onSignalLost();
                            }
                            i += 2;
                        }
                    }
                }
            }
        });
        this.recordThread.start();
    }

    @Override
    protected final void stop() {
        synchronized (lock) {
            // Clearing running before join lets the reader loop exit. The recorder is released
            // only after the thread stops using it, and a 500 ms pause follows.
            this.running = false;
            if (this.recordThread != null) {
                try {
                    this.recordThread.join();
                } catch (InterruptedException e) {
                }
            }
            if (this.recorder != null) {
                try {
                    this.recorder.stop();
                } catch (Exception e) {
                }
                this.recorder.release();
                this.recorder = null;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
