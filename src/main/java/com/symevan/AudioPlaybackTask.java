/*
 * Streams the encoder's queued waveforms to its audio track on a worker thread, one waveform per
 * pass, until the encoder's playing flag goes false. Afterwards it stops the track and sets
 * finished, which therefore marks the end of playback.
 */
package com.symevan;

public final class AudioPlaybackTask implements Runnable
{
    private SignalEncoder encoder;
    
    public AudioPlaybackTask(final SignalEncoder encoder) {
        this.encoder = encoder;
    }
    
    @Override
    public final void run() {
        short[] buffer = null;
        this.encoder.track.play();
        while (this.encoder.playing) {
            try {
                // The emptiness check and the removal share one lock, the same one encodeCommand
                // holds while adding, so an add cannot slip in between them.
                synchronized (this.encoder.queue) {
                    if (!this.encoder.queue.isEmpty()) {
                        buffer = (short[]) this.encoder.queue.remove(0);
                    }
                }
                // With nothing queued, the idle level keeps playing
                if (buffer == null) {
                    buffer = this.encoder.idleBuffer;
                }
                final int length = buffer.length;
                int offset = 0;
                // Writes in minBufferSize slices; e.g. with a slice of 4 and 10 samples it writes
                // at offsets 0 and 4, then the last 2 samples from offset 8.
                while (offset + this.encoder.minBufferSize < length) {
                    this.encoder.track.write(buffer, offset, this.encoder.minBufferSize);
                    offset += this.encoder.minBufferSize;
                }
                // An exact multiple leaves one full final slice, written here because the loop
                // condition is strict.
                if (offset + this.encoder.minBufferSize == length) {
                    this.encoder.track.write(buffer, offset, this.encoder.minBufferSize);
                }
                else {
                    this.encoder.track.write(buffer, offset, length - offset);
                }
                // Cleared so that the next pass falls back to the idle buffer if the queue is
                // still empty.
                buffer = null;
            }
            catch (Exception ex) {}
        }
        try {
            if (this.encoder.track != null) {
                this.encoder.track.stop();
            }
        }
        catch (Exception ex) {}
        this.encoder.finished = true;
    }
}
