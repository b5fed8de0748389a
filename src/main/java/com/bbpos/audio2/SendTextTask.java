/*
 * Sends display content on a ready controller. The delegate gets the string unchanged. Otherwise
 * the string is decoded as hex, prefixed with the gain byte, and sent after a response handler
 * reset, with DEVICE_BUSY reported if the send fails.
 */
package com.bbpos.audio2;

import java.io.ByteArrayOutputStream;

final class SendTextTask
implements Runnable {
    private DeviceController controller;
    private final String displayText;

    SendTextTask(DeviceController deviceController, String displayText) {
        this.controller = deviceController;
        this.displayText = displayText;
    }

    @Override
    public final void run() {
        block3 : {
            block2 : {
                if (!this.controller.isReady()) {
                    return;
                }
                if (!DeviceController.delegateMode) break block2;
                DeviceController.delegate.sendText(this.displayText);
                break block3;
            }
            // displayText is decoded as hex, so callers must pass the text already hex-encoded;
            // for example, "4142" yields the two bytes 0x41 and 0x42.
            byte[] bytes = TransactionMapper.hexToBytes(this.displayText);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(DeviceAudioConfig.gain);
            byteArrayOutputStream.write(bytes, 0, bytes.length);
            DeviceController.responseHandler.reset();
            boolean sent = DeviceController.sendCommand(new Command((byte)72, byteArrayOutputStream.toByteArray()));
            if (!sent) {
                this.controller.reportError(ReaderStates.ErrorCode.DEVICE_BUSY, "");
                break block3;
            }
        }
    }
}
