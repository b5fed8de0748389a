/*
 * Sends an order identifier on a ready controller. The delegate gets the string as is. Otherwise
 * the identifier must be hex, and it is padded to whole bytes and wrapped as a DF24 TLV. The TLV
 * is prefixed with the gain byte and sent after a response handler reset.
 */
package com.bbpos.audio2;

import com.bbpos.command.TlvUtil;

import java.io.ByteArrayOutputStream;

final class SendOrderTask
implements Runnable {
    private DeviceController controller;
    private final String orderId;

    SendOrderTask(DeviceController deviceController, String orderId) {
        this.controller = deviceController;
        this.orderId = orderId;
    }

    @Override
    public final void run() {
        block6 : {
            block4 : {
                if (!this.controller.isReady()) {
                    return;
                }
                if (!DeviceController.delegateMode) break block4;
                DeviceController.delegate.sendOrder(this.orderId);
                break block6;
            }
            // Invalid hex is reported through callbackHandler.onError, and nothing is sent.
            if (!TransactionMapper.isValidHex(this.orderId)) {
                DeviceController.callbackHandler.onError(ReaderStates.ErrorCode.INPUT_INVALID, "");
                return;
            }
            String value = this.orderId;
            // Odd-length input is padded with a leading zero, so "123" becomes "0123" and gives a
            // 2-byte value.
            if (value.length() % 2 != 0) {
                value = "0" + value;
            }
            String tlv = "DF24";
            tlv = tlv + TlvUtil.encodeLength(value.length() / 2);
            tlv = tlv + value;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] bytes = TransactionMapper.hexToBytes(tlv);
            byteArrayOutputStream.write(DeviceAudioConfig.gain);
            // Half the TLV hex length is taken as the byte count, so the tag and encoded length
            // must also come to an even number of digits.
            byteArrayOutputStream.write(bytes, 0, tlv.length() / 2);
            DeviceController.responseHandler.reset();
            boolean sent = DeviceController.sendCommand(new Command((byte)108, byteArrayOutputStream.toByteArray()));
            if (!sent) {
                this.controller.reportError(ReaderStates.ErrorCode.DEVICE_BUSY, "");
                break block6;
            }
        }
    }
}
