/*
 * Wraps one decoded string in a Runnable that hands it to the low-rate decoder's listener through
 * onParseData when run.
 */
package com.symevan;

final class DecoderParseTask implements Runnable
{
    private LowRateDecoder decoder;
    private final String data;
    
    DecoderParseTask(final LowRateDecoder decoder, final String data) {
        this.decoder = decoder;
        this.data = data;
    }
    
    @Override
    public final void run() {
        this.decoder.listener.onParseData(this.data);
    }
}
