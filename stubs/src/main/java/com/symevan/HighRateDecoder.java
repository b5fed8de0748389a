// Stand-in for the reader vendor's high-rate (16 kHz and up) audio decoder; see StandInDemodulator.
package com.symevan;

public final class HighRateDecoder extends StandInDemodulator {
    public HighRateDecoder(SwipeHandler listener, int channels, int sampleRate, short threshold, String settings) {
        super(listener);
    }

    @Override
    void post(String hex) {
        new Thread(new HighRateParseTask(this, hex)).start();
    }
}
