/*
 * Queries a CAPK by rid and index on a ready controller. The delegate receives the query table.
 * Otherwise both keys must be present and pass the length check. They are then encoded as 9F22
 * index and DF824B rid TLVs and sent with a gain-byte prefix after a response handler reset.
 */
package com.bbpos.audio2;

import com.bbpos.command.TlvUtil;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

final class SendRidIndexTask
implements Runnable {
    private DeviceController controller;
    private final Hashtable capkQuery;

    SendRidIndexTask(DeviceController deviceController, Hashtable capkQuery) {
        this.controller = deviceController;
        this.capkQuery = capkQuery;
    }

    @Override
    public final void run() {
        if (!this.controller.isReady()) {
            return;
        }
        if (DeviceController.delegateMode) {
            DeviceController.delegate.sendRidIndex(this.capkQuery);
            return;
        }
        // The values are read as Strings, so a non-String value under "rid" or "index" throws a
        // ClassCastException.
        String rid = (String)this.capkQuery.get("rid");
        String index = (String)this.capkQuery.get("index");
        // If either key is missing or null, execution skips to the INPUT_INVALID report at the
        // end, with no message.
        if (rid != null && index != null) {
            if (!TransactionMapper.validateFieldLengths(this.capkQuery)) {
                this.controller.reportError(ReaderStates.ErrorCode.INPUT_INVALID, "Invalid input");
                return;
            }
            // The index is encoded before the rid. Each is padded to whole bytes, so index "5"
            // becomes "05" and gives a 1-byte value.
            if (index.length() % 2 != 0) {
                index = "0" + index;
            }
            String tlv = "";
            tlv = tlv + "9F22";
            tlv = tlv + TlvUtil.encodeLength(index.length() / 2);
            tlv = tlv + index;
            if (rid.length() % 2 != 0) {
                rid = "0" + rid;
            }
            tlv = tlv + "DF824B";
            tlv = tlv + TlvUtil.encodeLength(rid.length() / 2);
            tlv = tlv + rid;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] bytes = TransactionMapper.hexToBytes(tlv);
            byteArrayOutputStream.write(DeviceAudioConfig.gain);
            byteArrayOutputStream.write(bytes, 0, tlv.length() / 2);
            DeviceController.responseHandler.reset();
            boolean sent = DeviceController.sendCommand(new Command((byte)102, byteArrayOutputStream.toByteArray()));
            if (!sent) {
                this.controller.reportError(ReaderStates.ErrorCode.DEVICE_BUSY, "");
            }
            // The task returns here whether or not the send succeeded, so the final error report
            // runs only for missing fields.
            return;
        }
        this.controller.reportError(ReaderStates.ErrorCode.INPUT_INVALID, "");
    }
}
