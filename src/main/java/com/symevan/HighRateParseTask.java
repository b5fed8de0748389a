/*
 * Wraps one decoded string in a Runnable that hands it to the high-rate decoder's listener through
 * onParseData when run.
 */
package com.symevan;

final class HighRateParseTask implements Runnable
{
    private HighRateDecoder decoder;
    private final String data;
    
    HighRateParseTask(final HighRateDecoder decoder, final String data) {
        this.decoder = decoder;
        this.data = data;
    }
    
    @Override
    public final void run() {
        this.decoder.listener.onParseData(this.data);
    }
}
