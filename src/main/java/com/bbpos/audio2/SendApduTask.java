/*
 * Sends an APDU on a ready controller. In delegate mode the APDU and its length go to the delegate
 * in a table. Otherwise the payload is a two-byte length followed by the decoded APDU bytes, and
 * apduCompleted and the response handler are reset before sending.
 */
package com.bbpos.audio2;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

final class SendApduTask
implements Runnable {
    private DeviceController controller;
    private final String apdu;
    private final int apduLength;

    SendApduTask(DeviceController deviceController, String apdu, int apduLength) {
        this.controller = deviceController;
        this.apdu = apdu;
        this.apduLength = apduLength;
    }

    @Override
    public final void run() {
        block4 : {
            block3 : {
                if (!this.controller.isReady()) {
                    return;
                }
                if (!DeviceController.delegateMode) break block3;
                Hashtable hashtable = new Hashtable<>();
                hashtable.put("apdu", this.apdu);
                hashtable.put("apduLength", this.apduLength);
                DeviceController.delegate.sendApdu(hashtable);
                break block4;
            }
            // Set to false before the send and not restored, so it stays false even when the send
            // fails.
            DeviceController.apduCompleted = false;
            DeviceController.responseHandler.reset();
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // The prefix is big-endian and comes from apduLength, not from the decoded byte count.
            // For example, 300 gives 0x01 0x2C, and values above 65535 lose their high bits.
            byteArrayOutputStream.write((byte)(this.apduLength >> 8));
            byteArrayOutputStream.write((byte)this.apduLength);
            // The APDU string is decoded as hex, so it should hold an even number of hex digits.
            byte[] bytes = TransactionMapper.hexToBytes(this.apdu);
            byteArrayOutputStream.write(bytes, 0, bytes.length);
            boolean sent = DeviceController.sendCommand(new Command((byte)120, byteArrayOutputStream.toByteArray()));
            if (!sent) {
                this.controller.reportError(ReaderStates.ErrorCode.DEVICE_BUSY, "");
                break block4;
            }
        }
    }
}
