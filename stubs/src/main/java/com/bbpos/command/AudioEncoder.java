// Stand-in for the SDK's audio modulator that turns a reader frame into wave samples for the audio jack; no behaviour.
package com.bbpos.command;

class AudioEncoder {
    static byte[] encode(byte[] frame, double sampleRate, boolean option, int levelA, int levelB, int variant) {
        return new byte[0];
    }
}
