/*
 * Encodes a byte payload into an 8-bit stereo 44100 Hz PCM signal and plays it on the music
 * stream. Each sendData call returns at once and does its work on a new thread. That thread
 * derives gain and bias from AudioTuner, encodes with SignalEncoder, publishes the estimated
 * playback time to the config, then sets the stream volume and plays a static AudioTrack. A
 * class-wide lock serializes whole send sequences, including the wait for playback to finish. The
 * instance monitor guards the audioTrack field that is shared with stopPlayback.
 */
package com.bbpos.audio3;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

class AudioDataSender extends AudioSenderBase {
    /**
     * Static, so it is shared by every sender: only one send sequence runs at a time, and a later
     * one waits until the earlier one's sleep ends.
     */
    private static final Object lock;
    private ReaderCallback listener;
    private AudioConfig config;
    private AudioTrack audioTrack;
    /**
     * Read on each send; toggleBoost and clearBoost change it for the next send only.
     */
    private boolean boostVolume;

    static {
        AudioDataSender.class.getName();
        lock = new Object();
    }

    protected AudioDataSender(ReaderCallback listener, AudioConfig config) {
        this.listener = listener;
        this.config = config;
    }

    @Override
    protected final void sendData(byte[] data) {
        // Threads compete for the lock, so two quick calls are not guaranteed to play in call
        // order.
        Thread sendData = new Thread(new Runnable() {
            @Override
            public final void run() {
                int gi = AudioTuner.gainIndex;
                int bi = AudioTuner.biasIndex;

                if (AudioRecorder.extendedMode || AudioConfig.extendedMode) {
                    // Extended mode doubles the gain index, for example 5 becomes 10.
                    gi = (gi << 1);
                }

                // Unless the config asks for the tuned rate, encoding uses a fixed 3000.
                double sampleRate = config.useTunedSampleRate ? AudioTuner.sampleRate : 3000;


                // At 11025 both indexes are scaled and rounded up, for example gi 4 becomes
                // ceil(14.7) = 15.
                if (sampleRate == 11025) {
                    gi = (int) Math.ceil((double) gi * 3.675);
                    bi = (int) Math.ceil((double) bi * 3.675);
                }

                final byte[] sendAudio;

                // The range test picks out 3000 despite double arithmetic; only that rate uses
                // level2, and every other rate uses levelIndex.
                if (sampleRate > 2999 && sampleRate < 3001) {
                    sendAudio = SignalEncoder.encode(data, sampleRate, false, gi, bi, AudioTuner.level2);
                } else {
                    sendAudio = SignalEncoder.encode(data, sampleRate, false, gi, bi, AudioTuner.levelIndex);
                }

                // 44100 Hz stereo 8-bit output plays 88200 bytes per second
                int readSamples = sendAudio.length;
                // Computed in double so large buffers don't overflow int: 44100 bytes gives
                // ceil(44100000 / 88200) = 500 ms, and waitTime is then 530.
                int byteRate = (int) Math.ceil((double) readSamples * 1000 / 88200);
                int waitTime = byteRate + 30;

                config.setPlaybackTime(waitTime);

                synchronized (lock) {
                    AudioManager audioManager = (AudioManager) listener.getContext().getSystemService(Context.AUDIO_SERVICE);
                    // Each retry lowers the volume one step from the maximum: with a maximum of 15
                    // and retryCount 2 this gives 13, and boost raises it to min(15, 17) = 15.
                    int volume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - AudioTuner.retryCount;

                    if (boostVolume) {
                        volume = Math.min(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                                volume + 4);
                    }

                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);

                    // Reading the volume back detects a device that refused the change. The
                    // listener is warned and the change is retried with the volume panel shown,
                    // while playback goes ahead either way.
                    if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) != volume) {
                        listener.onError(ReaderCallback.ErrorCode.VOLUME_WARNING_NOT_ACCEPTED, "");
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
                                AudioManager.FLAG_SHOW_UI);
                    }


                    // The instance lock is needed here because stopPlayback synchronizes on the
                    // same monitor; the old track is released before the field is replaced.
                    synchronized (AudioDataSender.this) {
                        stopPlayback();

                        int minBufferSize = AudioTrack.getMinBufferSize(44100,
                                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT);
                        // In MODE_STATIC the whole signal must fit in the buffer, so the buffer is
                        // the larger of the platform minimum and the encoded length.
                        int bufferSize = Math.max(minBufferSize, sendAudio.length);
                        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
                                AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT, bufferSize,
                                AudioTrack.MODE_STATIC);
                        audioTrack.setStereoVolume(1.0f, 1.0f);
                        audioTrack.write(sendAudio, 0, sendAudio.length);
                        // A failure to play is ignored, and the sleep below still runs.
                        try {
                            audioTrack.play();
                        } catch (Exception e) {
                        }
                    }

                    // Sleeping while holding the class lock blocks the next send until this
                    // estimated playback time has passed; the track is left in place until the
                    // next stopPlayback.
                    try {
                        Thread.sleep(waitTime);
                    } catch (InterruptedException e) {
                        // When interrupted, the lock is released early and the next send may start
                        // over the end of this signal.
                        e.printStackTrace();
                    }
                }
            }
        });
        sendData.start();
    }

    @Override
    protected final void stopPlayback() {
        // Any exception from stop is ignored, while release and nulling in finally always run, so
        // a later send always builds a fresh track.
        synchronized (this) {
            if (audioTrack != null) {
                try {
                    audioTrack.stop();
                } catch (Exception e) {
                } finally {
                    audioTrack.release();
                    audioTrack = null;
                }
            }
        }
    }

    protected final void toggleBoost() {
        boostVolume = !boostVolume;
    }

    protected final void clearBoost() {
        boostVolume = false;
    }
}
