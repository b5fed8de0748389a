// Stand-in for the SDK's audio modulator that turns a WisePad command into wave samples; no behaviour.
package com.bbpos.wisepad;

class AudioEngine {
    static byte[] encodeCommand(byte groupId, byte commandId) {
        return new byte[0];
    }

    static byte[] encodeAltCommand(byte groupId, byte commandId) {
        return new byte[0];
    }
}
