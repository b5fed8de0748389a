/*
 * Captures 44.1 kHz mono 16-bit audio on a background thread, passes each sample to a
 * SignalDecoder, and turns every decoded frame into a command or a response for the controller.
 * start opens the AudioRecord and launches the reader thread. stop clears the volatile running
 * flag, waits for that thread to exit, and only then stops and releases the recorder. start and
 * stop share sessionLock. Each frame is checked for length and checksum, logged, and passed on
 * only when both checks succeed.
 */
package com.bbpos.wisepad;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Build;

import com.bbpos.command.Checksum;
import com.bbpos.command.TlvUtil;

import java.util.Locale;

final class AudioRecorder {
    /**
     * The buffer is fifty times the platform minimum for this rate and format, so the reader loop
     * has room before the recorder overruns.
     */
    private static final int minBufferSize =
            (AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) * 50);
    /**
     * Guards creation and release of audioRecord so start and stop don't interleave; the reader
     * thread never takes it, so stop can hold it while joining without deadlock.
     */
    private static final Object sessionLock;
    private AudioRecord audioRecord;
    private WisePadController controller;
    private SignalDecoder demodulator;
    private Thread readerThread;
    /**
     * Read by the reader thread on every loop pass, hence volatile; set true inside start's lock,
     * and set false by stop or by a failed startRecording.
     */
    private volatile boolean running = false;

    /**
     * Count of bytes still to discard at the start of a session; the reader sets it just before
     * its loop and subtracts each read's byte count.
     */
    private int warmupSamples;

    static {
        byte[] marker = new byte[]{(byte) 0x56, (byte) 0x69, (byte) 0xb5, (byte) 0x87};
        sessionLock = new Object();
    }

    /**
     * Picks decoder settings from Build.MODEL. Two models get the DiffNew4K decode mode, a longer
     * list keeps NORMAL mode but passes an adjustment of 34, and every other model uses NORMAL
     * with 0; the decoder always starts in SILENCE at 44100 Hz.
     */
    protected AudioRecorder(WisePadController controller) {
        this.controller = controller;
        SignalDecoder.ToneState toneState = SignalDecoder.ToneState.SILENCE;
        SignalDecoder.DecodeMode decodeMode = SignalDecoder.DecodeMode.NORMAL;
        int modelAdjustment = 0;
        if (Build.MODEL.equalsIgnoreCase("ST25i") || Build.MODEL.equalsIgnoreCase("LT22i")) {
            decodeMode = SignalDecoder.DecodeMode.DiffNew4K;
        } else if (Build.MODEL.equalsIgnoreCase("L39H") ||
                Build.MODEL.equalsIgnoreCase("C6902") ||
                Build.MODEL.equalsIgnoreCase("C6903") ||
                Build.MODEL.equalsIgnoreCase("C6906") ||
                Build.MODEL.equalsIgnoreCase("GT-I8268") ||
                Build.MODEL.equalsIgnoreCase("vivo S3") ||
                Build.MODEL.equalsIgnoreCase("G17") ||
                Build.MODEL.equalsIgnoreCase("GHONG W100") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A366t") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A520") ||
                Build.MODEL.equalsIgnoreCase("Lenovo A500") ||
                Build.MODEL.equalsIgnoreCase("XT390") ||
                Build.MODEL.equalsIgnoreCase("MT620") ||
                Build.MODEL.equalsIgnoreCase("VS930 4G") ||
                Build.MODEL.equalsIgnoreCase("GT-S6102") ||
                Build.MODEL.equalsIgnoreCase("SCH-R680")) {
            modelAdjustment = 34;
        }

        demodulator = new SignalDecoder(toneState, WisePadController.decoderRate, 44100, decodeMode, null, modelAdjustment);
    }

    protected final void start() {
        // A second start while already running does nothing; the check sits outside the lock so it
        // returns without waiting.
        if (!running) {
            synchronized (sessionLock) {
                running = true;
                // The listed models record from the VOICE_RECOGNITION source and all others from
                // MIC; rate, format and buffer size are the same either way.
                if (Build.MODEL.equalsIgnoreCase("LG-E970") || Build.MODEL.equalsIgnoreCase("LG-D802") ||
                        Build.MODEL.equalsIgnoreCase("VS920 4G") || Build.MODEL.equalsIgnoreCase("LG-MS840") ||
                        Build.MODEL.equalsIgnoreCase("ADR6410LVW") || Build.MODEL.equalsIgnoreCase("GT-P5210") ||
                        Build.MODEL.equalsIgnoreCase("SCH-I739") || Build.MODEL.equalsIgnoreCase("SCH-I869") ||
                        Build.MODEL.toUpperCase(Locale.ENGLISH).startsWith("SM-G900")) {
                    audioRecord = new AudioRecord(
                            MediaRecorder.AudioSource.VOICE_RECOGNITION,
                            44100, AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, minBufferSize
                    );
                } else {
                    audioRecord = new AudioRecord(
                            MediaRecorder.AudioSource.MIC,
                            44100, AudioFormat.CHANNEL_IN_MONO,
                            AudioFormat.ENCODING_PCM_16BIT, minBufferSize
                    );
                }
                // If recording cannot start, running is reset before the exception is rethrown, so
                // the guard above won't block a later start.
                try {
                    audioRecord.startRecording();
                } catch (IllegalStateException e) {
                    running = false;
                    throw e;
                }
            }

            readerThread = new Thread(new Runnable() {
                @Override
                public final void run() {
                    // Audio thread priority is requested on every model but one.
                    if (!Build.MODEL.equalsIgnoreCase("Q10")) {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_AUDIO);
                    }

                    byte[] bytes = new byte[4096];
                    // 26460 bytes, which is 13230 16-bit samples or 0.3 s at 44100 Hz, are thrown
                    // away before decoding begins; the read that crosses zero is discarded whole.
                    warmupSamples = 26460;
                    while (running) {
                        // The loop checks running again only after each read returns, and that is
                        // what lets stop's join complete.
                        int read = audioRecord.read(bytes, 0, bytes.length);
                        if (warmupSamples > 0) {
                            warmupSamples -= read;
                        } else if (read > 0) {
                            // Samples are little-endian, low byte first, so bytes 0x34 then 0x12
                            // give 0x1234; with an odd read count the last byte is not decoded.
                            for (int i = 0; i < read - 1; i += 2) {
                                short sample = (short) ((bytes[i] & 255) | ((bytes[i + 1] & 255) << 8));
                                // processSample returns true once a whole frame is decoded, and
                                // getOutput then gives its bytes.
                                if (demodulator.processSample(sample)) {
                                    byte[] frame = demodulator.getOutput();
                                    // A leading -3 marks a frame of wrong length, -2 a failed CRC
                                    byte[] byteArray;
                                    // Fewer than four bytes can't hold even the short form, so the
                                    // frame is flagged as wrong length.
                                    if (frame.length < 4) {
                                        byteArray = new byte[frame.length + 1];
                                        System.arraycopy(frame, 0, byteArray, 1, frame.length);
                                        byteArray[0] = -3;
                                    } else if (frame[0] == -15) {
                                        byte[] shortHeader = new byte[3];
                                        System.arraycopy(frame, 0, shortHeader, 0, shortHeader.length);
                                        if (Checksum.calculate(shortHeader) != frame[shortHeader.length]) {
                                            byteArray = new byte[5];
                                            System.arraycopy(frame, 0, byteArray, 1, 4);
                                            byteArray[0] = -2;
                                        } else {
                                            byteArray = new byte[4];
                                            System.arraycopy(frame, 0, byteArray, 0, 4);
                                        }
                                    } else if (frame.length < 5) {
                                        byteArray = new byte[frame.length + 1];
                                        System.arraycopy(frame, 0, byteArray, 1, frame.length);
                                        byteArray[0] = -3;
                                    } else {
                                        // Example: bytes 2 and 3 of 0x01 0x02 give 258. The frame
                                        // then needs at least 263 bytes, the checksum of its first
                                        // 262 bytes is compared with byte 262, and any trailing
                                        // bytes are cut off.
                                        int payloadLength = (frame[2] & 255) << 8 | frame[3] & 255;
                                        if (frame.length < payloadLength + 5) {
                                            byteArray = new byte[frame.length + 1];
                                            System.arraycopy(frame, 0, byteArray, 1, frame.length);
                                            byteArray[0] = -3;
                                        } else {
                                            byte[] checkedPart = new byte[payloadLength + 4];
                                            System.arraycopy(frame, 0, checkedPart, 0, checkedPart.length);
                                            if (Checksum.calculate(checkedPart) != frame[checkedPart.length]) {
                                                byteArray = new byte[payloadLength + 5 + 1];
                                                System.arraycopy(frame, 0, byteArray, 1, payloadLength + 5);
                                                byteArray[0] = -2;
                                            } else {
                                                byteArray = new byte[payloadLength + 5];
                                                System.arraycopy(frame, 0, byteArray, 0, payloadLength + 5);
                                            }
                                        }
                                    }

                                    // Logging is wrapped so that a failure while formatting never
                                    // stops the decoding loop.
                                    try {
                                        DebugLog.logMessage("in:" + TlvUtil.bytesToHex(byteArray));
                                        String enc = TlvUtil.bytesToHex(byteArray);
                                        // substring throws when the hex text is shorter than 512
                                        // characters; the catch then keeps the whole text.
                                        try {
                                            enc = enc.substring(0, 512);
                                        } catch (Exception ignored) {
                                        }

                                        if (byteArray[0] == -2) {
                                            new StringBuilder("in:").append(enc).append(" (CRC Fail)").toString();
                                            WisePadController.debugLog();
                                        } else if (byteArray[0] == -3) {
                                            new StringBuilder("in:").append(enc).append(" (Wrong Length)").toString();
                                            WisePadController.debugLog();
                                        } else {
                                            new StringBuilder("in:").append(enc).append(" (CRC Success)").toString();
                                            WisePadController.debugLog();
                                        }
                                    } catch (Exception logError) {
                                    }

                                    // Only frames that passed both checks reach the controller. A
                                    // short-form frame becomes a SimpleCommand built from bytes 1
                                    // and 2. A long-form frame becomes a Response built from its
                                    // first two bytes and the payload at offset 4.
                                    if (byteArray[0] != -3 && byteArray[0] != -2) {
                                        if (byteArray[0] == -15) {
                                            controller.onCommandReceived(new SimpleCommand(byteArray[1], byteArray[2]));
                                        } else {
                                            // Errors while building or delivering the response are
                                            // swallowed, so one bad frame doesn't end the reader
                                            // thread.
                                            try {
                                                byte[] payload = new byte[(byteArray[2] & 255) << 8 | byteArray[3] & 255];
                                                System.arraycopy(byteArray, 4, payload, 0, payload.length);
                                                WisePadController.onResponseReceived(new Response(byteArray[0], byteArray[1], payload));
                                            } catch (Exception dispatchError) {
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
            readerThread.start();
        }
    }

    /**
     * The order matters: running is cleared, the reader thread is joined so it has stopped
     * reading, and only then is the recorder stopped and released. An interrupted join is ignored.
     * A failing stop is swallowed so release still runs. audioRecord is set to null, so a repeated
     * stop skips release.
     */
    protected final void stop() {
        synchronized (sessionLock) {
            running = false;
            if (readerThread != null) {
                try {
                    readerThread.join();
                } catch (InterruptedException e) {
                }
            }

            if (audioRecord != null) {
                try {
                    audioRecord.stop();
                } catch (Exception e) {
                }

                audioRecord.release();
                audioRecord = null;
            }

        }
    }
}
