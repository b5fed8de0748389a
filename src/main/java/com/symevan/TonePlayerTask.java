/*
 * Plays the TonePlayer's looping track at urgent audio priority and checks playing every 50 ms.
 * Once playing goes false it stops the track and sets stopped.
 */
package com.symevan;

public final class TonePlayerTask implements Runnable
{
    private TonePlayer player;
    
    public TonePlayerTask(final TonePlayer player) {
        this.player = player;
    }
    
    @Override
    public final void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        this.player.track.play();
        while (this.player.playing) {
            try {
                Thread.sleep(50L);
            }
            catch (Exception ex) {}
        }
        try {
            if (this.player.track != null) {
                this.player.track.stop();
            }
        }
        catch (Exception ex) {}
        // stopped is set even when stop() throws.
        this.player.stopped = true;
    }
}
