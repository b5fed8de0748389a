/*
 * Sends a hex data string on a ready controller. In delegate mode the string goes to the
 * delegate's sendData. Otherwise the payload is a fixed seven-byte header followed by the decoded
 * bytes, sent after a response handler reset. Failures report DEVICE_BUSY.
 */
package com.bbpos.audio2;

import java.io.ByteArrayOutputStream;

final class SendDataTask implements Runnable {
    private DeviceController controller;
    private final String data;

    SendDataTask(DeviceController deviceController, String data) {
        this.controller = deviceController;
        this.data = data;
    }

    @Override
    public final void run() {
        if (!this.controller.isReady()) {
            return;
        }
        block3 : {
            block2 : {
                if (!DeviceController.delegateMode) break block2;
                DeviceController.delegate.sendData(this.data);
                break block3;
            }
            DeviceController.responseHandler.reset();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] bytes = TransactionMapper.hexToBytes(this.data);
            // The header is the gain byte, then 27, 255, 0 and 0, then the data length as two
            // big-endian bytes. For example, 5 bytes gives 0x00 0x05, and lengths above 65535 keep
            // only their low 16 bits.
            byteArrayOutputStream.write(DeviceAudioConfig.gain);
            byteArrayOutputStream.write(27);
            byteArrayOutputStream.write(255);
            byteArrayOutputStream.write(0);
            byteArrayOutputStream.write(0);
            byteArrayOutputStream.write(bytes.length >> 8 & 255);
            byteArrayOutputStream.write(bytes.length & 255);
            byteArrayOutputStream.write(bytes, 0, bytes.length);
            boolean sent = DeviceController.sendCommand(new Command((byte)118, byteArrayOutputStream.toByteArray()));
            if (!sent) {
                this.controller.reportError(ReaderStates.ErrorCode.DEVICE_BUSY, "");
                break block3;
            }
            // lastResponse is cleared only after a successful send, so a busy device leaves the
            // previous response in place.
            DeviceController.lastResponse = null;
        }
    }
}
