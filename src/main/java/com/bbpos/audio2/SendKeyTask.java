/*
 * Sends a key on a ready controller. The delegate gets selectedKey, while the direct path decodes
 * the hex entry keyTable[keyIndex]. It wraps that entry in the same header layout as the data
 * command, with 33 as the second byte, and reports DEVICE_BUSY on a failed send.
 */
package com.bbpos.audio2;

import java.io.ByteArrayOutputStream;

final class SendKeyTask
implements Runnable {
    private DeviceController controller;

    SendKeyTask(DeviceController deviceController) {
        this.controller = deviceController;
    }

    @Override
    public final void run() {
        block3 : {
            block2 : {
                if (!this.controller.isReady()) {
                    return;
                }
                if (!DeviceController.delegateMode) break block2;
                // The delegate and direct paths read different state: selectedKey here, and
                // keyTable with keyIndex below.
                DeviceController.delegate.sendKey(DeviceController.selectedKey);
                break block3;
            }
            DeviceController.responseHandler.reset();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // keyIndex must lie within keyTable, or an ArrayIndexOutOfBoundsException is thrown
            // after the response handler has already been reset.
            byte[] bytes = TransactionMapper.hexToBytes(DeviceController.keyTable[DeviceController.keyIndex]);
            byteArrayOutputStream.write(DeviceAudioConfig.gain);
            byteArrayOutputStream.write(33);
            byteArrayOutputStream.write(255);
            byteArrayOutputStream.write(0);
            byteArrayOutputStream.write(0);
            // These two bytes hold the key length in big-endian order; a 16-byte key gives 0x00
            // 0x10.
            byteArrayOutputStream.write(bytes.length >> 8 & 255);
            byteArrayOutputStream.write(bytes.length & 255);
            byteArrayOutputStream.write(bytes, 0, bytes.length);
            boolean sent = DeviceController.sendCommand(new Command((byte)118, byteArrayOutputStream.toByteArray()));
            if (!sent) {
                this.controller.reportError(ReaderStates.ErrorCode.DEVICE_BUSY, "");
                break block3;
            }
        }
    }
}
