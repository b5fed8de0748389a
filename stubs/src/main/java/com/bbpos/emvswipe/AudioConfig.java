// Stand-in for the SDK's audio-link settings (tuned per phone by the auto-configuration); the values and the format
// store() reads are not in the repository.
package com.bbpos.emvswipe;

import com.bbpos.wisepad.SignalDecoder;

class AudioConfig {
    static byte commandHeader;
    static int loopbackToneFrequency;
    static SignalDecoder.DecodeMode loopbackBitWidth;
    static int receivePreamble;
    static int audioSource;
    static boolean ignoreCommErrors;

    static void store(String settings) {
    }
}
