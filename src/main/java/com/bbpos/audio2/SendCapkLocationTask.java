/*
 * Sends a CAPK location on a ready controller. The delegate gets the raw string. Otherwise the
 * location must be hex and pass the field-length check, after which it is wrapped as a DF824A TLV.
 * The TLV is prefixed with the gain byte and sent after a response handler reset, and failures are
 * reported as INPUT_INVALID or DEVICE_BUSY.
 */
package com.bbpos.audio2;

import com.bbpos.command.TlvUtil;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

final class SendCapkLocationTask
extends Object
implements Runnable {
    private DeviceController controller;
    private final String capkLocation;

    SendCapkLocationTask(DeviceController deviceController, String capkLocation) {
        this.controller = deviceController;
        this.capkLocation = capkLocation;
    }

    @Override
    public final void run() {
        block5 : {
            block4 : {
                if (!this.controller.isReady()) {
                    return;
                }
                if (!DeviceController.delegateMode) break block4;
                DeviceController.delegate.sendCapkLocation(this.capkLocation);
                break block5;
            }
            String location = this.capkLocation;
            // Non-hex input is reported through callbackHandler.onError directly, while the length
            // check below reports through controller.reportError with a message.
            if (!TransactionMapper.isValidHex(location)) {
                DeviceController.callbackHandler.onError(ReaderStates.ErrorCode.INPUT_INVALID, "");
                return;
            }
            // validateFieldLengths takes a table, so the single value is wrapped under the key
            // "location".
            Hashtable hashtable = new Hashtable<>();
            hashtable.put("location", this.capkLocation);
            if (!TransactionMapper.validateFieldLengths(hashtable)) {
                this.controller.reportError(ReaderStates.ErrorCode.INPUT_INVALID, "Invalid CAPK location");
                return;
            }
            String value = this.capkLocation;
            // An odd-length value gets a leading zero so it decodes to whole bytes. For example,
            // "ABC" becomes "0ABC", which is 2 bytes.
            if (value.length() % 2 != 0) {
                value = "0" + value;
            }
            String tlv = "DF824A";
            // The TLV length is the value's byte count; for "0ABC" it is 4 / 2 = 2.
            tlv = tlv + TlvUtil.encodeLength(value.length() / 2);
            tlv = tlv + value;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] bytes = TransactionMapper.hexToBytes(tlv);
            byteArrayOutputStream.write(DeviceAudioConfig.gain);
            // The byte count written is half the TLV hex length, so the tag, length and value
            // together must form an even number of hex digits.
            byteArrayOutputStream.write(bytes, 0, tlv.length() / 2);
            DeviceController.responseHandler.reset();
            boolean sent = DeviceController.sendCommand(new Command((byte)100, byteArrayOutputStream.toByteArray()));
            if (!sent) {
                this.controller.reportError(ReaderStates.ErrorCode.DEVICE_BUSY, "");
                break block5;
            }
        }
    }
}
