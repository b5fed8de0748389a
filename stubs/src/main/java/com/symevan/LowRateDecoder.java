// Stand-in for the reader vendor's low-rate (below 16 kHz) audio decoder; see StandInDemodulator.
package com.symevan;

public final class LowRateDecoder extends StandInDemodulator {
    public LowRateDecoder(SwipeHandler listener, int sampleRate, short threshold, String settings, int reserved) {
        super(listener);
    }

    @Override
    void post(String hex) {
        new Thread(new DecoderParseTask(this, hex)).start();
    }
}
