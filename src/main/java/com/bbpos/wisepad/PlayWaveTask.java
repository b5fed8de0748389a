/*
 * Plays a buffer of 8-bit stereo PCM at 44.1 kHz through the player's AudioTrack while holding
 * player.lock. It then sleeps for the buffer's play time plus 300 ms. After that, outside the
 * lock, it hands a pending Response back to the player.
 */
package com.bbpos.wisepad;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

final class PlayWaveTask implements Runnable {
    private AudioPlayer player;
    private final byte[] data;

    PlayWaveTask(AudioPlayer player, byte[] data) {
        this.player = player;
        this.data = data;
    }

    @Override
    public final void run() {
        synchronized (player.lock) {
            // Unless the player is prepared, any old track is stopped and released, and a new
            // static-mode track is built for this buffer. A failed stop is ignored so that release
            // still runs.
            if (!player.prepared) {
                if (player.track != null) {
                    try {
                        player.track.stop();
                    } catch (Exception e) {
                    } finally {
                        player.track.release();
                        player.track = null;
                    }
                }
                // The buffer size is the larger of the platform minimum and the data length, so
                // the whole buffer fits in static mode.
                int bufferSize = AudioTrack.getMinBufferSize(44100, AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_8BIT);
                player.track = new AudioTrack(AudioManager.STREAM_MUSIC, 44100, AudioFormat.CHANNEL_OUT_STEREO,
                        AudioFormat.ENCODING_PCM_8BIT, Math.max(bufferSize, data.length), AudioTrack.MODE_STATIC);
                player.track.setStereoVolume(1.0f, 1.0f);
                player.track.write(data, 0, data.length);
                player.track.play();
            } else {
                try {
                    player.track.write(data, 0, data.length);
                } catch (Exception e2) {
                }
            }
            try {
                // 44100 frames per second times 2 one-byte channels gives 88200 bytes per second,
                // so 44100 bytes sleep 500 ms.
                Thread.sleep((int) Math.ceil(1000.0d * data.length / 88200.0d));
                Thread.sleep(300);
            } catch (InterruptedException e3) {
                e3.printStackTrace();
                Thread.currentThread().interrupt();
                return;
            }
        }
        if (player.pending != null && (player.pending instanceof Response)) {
            AudioPlayer.access$1000(player, player.pending);
        }
    }
}
