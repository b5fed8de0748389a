/*
 * Sends a hex string to the device as command CMD_8270. It first checks that the engine exists,
 * the device is ready, the audio link is initialized and no check-card mode is active, and each
 * failed check is reported through Comm.eventSink instead.
 */
package com.bbpos.audio;

final class SendHexCommandTask implements Runnable {
    private final String data;

    SendHexCommandTask(Comm comm, String hex) {
        this.data = hex;
    }

    @Override
    public final void run() {
        if (Comm.engine == null) {
            Comm.eventSink.onError(AudioEngine.ErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else if (Comm.eventSink.isDeviceReady()) {
            String payload;
            // In audio mode an uninitialized engine is initialized first; if that still leaves it
            // uninitialized, it returns without sending or reporting anything.
            if (Comm.engine.getConnectionMode() == AudioEngine.CheckCardOutcome.AUDIO && !Comm.engine.initialized && AudioEngine.CheckCardMode == null) {
                Comm.engine.initialize();
                if (!Comm.engine.initialized && AudioEngine.CheckCardMode == null) {
                    return;
                }
            }
            if (AudioEngine.CheckCardMode != null) {
                Comm.eventSink.onError(AudioEngine.ErrorCode.CMD_NOT_SUPPORT, "");
            } else if (Base64Codec.isHex(this.data)) {
                // Tag DF0A, the data length in bytes as hex, then the data
                StringBuilder builder = new StringBuilder();
                builder.append("DF0A");
                // For "A1B2C3", 6 characters give 3 bytes, so the length field encodes 3.
                builder.append(Base64Codec.toHex(this.data.length() / 2));
                builder.append(this.data);
                payload = builder.toString();
                Comm.setState(0);
                // The command is stored in the static Comm.currentCommand, replacing any earlier
                // one, and then sent.
                Comm.currentCommand = new Command(CommandCodes.CMD_8270, (byte) 0, (byte) 0, Base64Codec.hexToBytes(payload));
                Comm.engine.sendCommand(Comm.currentCommand);
            } else {
                Comm.eventSink.onError(AudioEngine.ErrorCode.INPUT_INVALID, "Invalid HEX string");
            }
        } else {
            Comm.eventSink.onDeviceNotReady();
        }
    }
}
