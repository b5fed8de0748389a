/*
 * Plays a byte array to the device as a generated tone on the music stream. playData renders the
 * wave on a new thread and starts the controller's timer for its length. Then, under a class-wide
 * lock, it sets the stream volume, replaces any previous AudioTrack and plays the wave. It holds
 * the lock for the playback time, so plays do not overlap.
 */
package com.bbpos.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.bbpos.audio3.SignalEncoder;

class AudioPlayer extends AudioOutput {
    private static final Object lock = new Object();
    private AudioEngine engine;
    private Controller controller;
    private AudioTrack track;
    private boolean boosted;

    static {
        AudioPlayer.class.getName();
    }

    protected AudioPlayer(AudioEngine audioEngine, Controller controller) {
        this.engine = audioEngine;
        this.controller = controller;
    }

    @Override
    protected final void stopPlayback() {
        AudioTrack oldTrack = this.track;
        if (oldTrack != null) {
            try {
                oldTrack.stop();
            } catch (Exception e) {
            } finally {
                oldTrack.release();
                this.track = null;
            }
        }
    }

    protected final void toggleBoost() {
        this.boosted = !this.boosted;
    }

    @Override
    protected final void playData(final byte[] data) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                byte[] wave;
                int preambleLength = DeviceConfig.gainLevel;
                int postambleLength = DeviceConfig.preAmp;
                // Either extended-preamble flag doubles the preamble; for example, 100 becomes
                // 200.
                if (Comm.extendedPreamble || Controller.extendedPreamble) {
                    preambleLength <<= 1;
                }
                double outputFrequency = AudioPlayer.this.controller.highFrequency ? DeviceConfig.sampleRate : 3000.0d;
                if (outputFrequency == 11025.0d) {
                    // At 11025 both lengths scale by 3.675 and round up, so 100 becomes
                    // ceil(367.5) = 368.
                    preambleLength = (int) Math.ceil(preambleLength * 3.675d);
                    postambleLength = (int) Math.ceil(postambleLength * 3.675d);
                }
                AudioPlayer.this.debugLog(new StringBuilder("[sendData] [run] preambleLength : ").append(preambleLength)
                        .append(", postambleLength : ").append(postambleLength)
                        .append(", outputFrequency : ").append(outputFrequency).toString());
                // A frequency of 3000, matched with a tolerance for floating point, takes
                // DeviceConfig.offset as the last argument; any other frequency takes
                // DeviceConfig.inputGain.
                if (outputFrequency > 2999.0d && outputFrequency < 3001.0d) {
                    wave = SignalEncoder.encode(data, outputFrequency, false, preambleLength, postambleLength, DeviceConfig.offset);
                } else {
                    wave = SignalEncoder.encode(data, outputFrequency, false, preambleLength, postambleLength, DeviceConfig.inputGain);
                }
                // Playback time in ms (8-bit stereo at 44.1 kHz is 88200 bytes/s) plus 30 ms
                int duration = ((int) Math.ceil((1000.0d * wave.length) / 88200.0d)) + 30;
                // For an 88200-byte wave the duration is 1000 + 30 = 1030 ms. The timer starts
                // before this thread waits for the lock.
                AudioPlayer.this.controller.startTimer(duration);
                synchronized (AudioPlayer.lock) {
                    AudioManager audioManager = (AudioManager) AudioPlayer.this.engine.getContext().getSystemService(Context.AUDIO_SERVICE);
                    // The level is the maximum minus DeviceConfig.volume, and boost adds 4, capped
                    // at the maximum; for example, max 15 and volume 3 give 12, or 15 when boosted.
                    int streamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - DeviceConfig.volume;
                    if (AudioPlayer.this.boosted) {
                        streamVolume = Math.min(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), streamVolume + 4);
                    }
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, 0);
                    // If the system did not take the level, it reports VOLUME_WARNING_NOT_ACCEPTED
                    // and retries with FLAG_SHOW_UI.
                    if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != streamVolume) {
                        AudioPlayer.this.engine.onError(AudioEngine.ErrorCode.VOLUME_WARNING_NOT_ACCEPTED, "");
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, streamVolume, AudioManager.FLAG_SHOW_UI);
                    }
                    AudioTrack oldTrack = AudioPlayer.this.track;
                    if (oldTrack != null) {
                        try {
                            oldTrack.stop();
                        } catch (Exception e) {
                        } finally {
                            oldTrack.release();
                            AudioPlayer.this.track = null;
                        }
                    }
                    // In MODE_STATIC the buffer holds at least the whole wave, and the data must be
                    // written before play().
                    AudioTrack newTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT,
                            Math.max(AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT), wave.length),
                            AudioTrack.MODE_STATIC);
                    AudioPlayer.this.track = newTrack;
                    newTrack.setStereoVolume(1.0f, 1.0f);
                    newTrack.write(wave, 0, wave.length);
                    try {
                        newTrack.play();
                    } catch (Exception e) {
                    }
                    try {
                        // Sleeping inside the lock keeps the next playData waiting until this wave
                        // has had time to finish.
                        Thread.sleep((long) duration);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    // Logging is a no-op; messages are dropped.
    private void debugLog(String message) {
    }
}
