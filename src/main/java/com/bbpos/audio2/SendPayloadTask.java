/*
 * Sends a caller-built TLV payload, given as hex, on a ready controller. The delegate receives the
 * string unchanged. Otherwise the decoded bytes are prefixed with the gain byte and sent after a
 * response handler reset, with DEVICE_BUSY reported on failure.
 */
package com.bbpos.audio2;

import java.io.ByteArrayOutputStream;

final class SendPayloadTask
implements Runnable {
    private DeviceController controller;
    private final String businessTlvHexStr;

    SendPayloadTask(DeviceController deviceController, String businessTlvHexStr) {
        this.controller = deviceController;
        this.businessTlvHexStr = businessTlvHexStr;
    }

    @Override
    public final void run() {
        block3 : {
            block2 : {
                if (!this.controller.isReady()) {
                    return;
                }
                if (!DeviceController.delegateMode) break block2;
                DeviceController.delegate.sendPayload(this.businessTlvHexStr);
                break block3;
            }
            // The hex is decoded before the handler reset, so a decoding failure happens before
            // any shared state changes.
            byte[] bytes = TransactionMapper.hexToBytes(this.businessTlvHexStr);
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(DeviceAudioConfig.gain);
            byteArrayOutputStream.write(bytes, 0, bytes.length);
            // The reset happens just before the send, after the payload is fully built.
            DeviceController.responseHandler.reset();
            boolean sent = DeviceController.sendCommand(new Command((byte)70, byteArrayOutputStream.toByteArray()));
            if (!sent) {
                this.controller.reportError(ReaderStates.ErrorCode.DEVICE_BUSY, "");
                break block3;
            }
        }
    }
}
