// Stand-in for the SDK's over-the-air firmware update task, the outer class of ContinueAfterDelayTask,
// ForwardOtaDataTask and ForwardOtaNoDataTask; only the members they and DesCipher use, with no behaviour.
package com.bbpos.command;

class OtaTask {
    // hidden constant: placeholder contents of the size DesCipher's 21-byte buffer needs, not the real value
    static final byte[] algorithmBytes = new byte[7];

    CipherMode callback;
}
