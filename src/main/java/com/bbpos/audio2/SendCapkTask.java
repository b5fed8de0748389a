/*
 * Loads a CAPK record on a ready controller. The delegate receives it converted to a table.
 * Otherwise the record must pass format validation, and its SHA-1 checksum must match the stored
 * checksum. Its fields are then concatenated as TLVs, and the bytes are handed to the controller,
 * which sends them starting from offset zero.
 */
package com.bbpos.audio2;

import com.bbpos.command.TlvUtil;

final class SendCapkTask
extends Object
implements Runnable {
    private DeviceController controller;
    private final DeviceCardData capk;

    SendCapkTask(DeviceController deviceController, DeviceCardData capk) {
        this.controller = deviceController;
        this.capk = capk;
    }

    @Override
    public final void run() {
        block7 : {
            block6 : {
                if (!this.controller.isReady()) {
                    return;
                }
                if (!DeviceController.delegateMode) break block6;
                // The delegate path skips the format and checksum checks done below.
                DeviceController.delegate.sendCapk(TransactionMapper.toTable(this.capk));
                break block7;
            }
            // A format failure stops the task before any state is changed.
            if (!TransactionMapper.isValidConfig(this.capk)) {
                this.controller.reportError(ReaderStates.ErrorCode.INPUT_INVALID, "Invalid input. CAPK format error");
                return;
            }
            // The checksum is recomputed from the record and compared case-insensitively with
            // capk.checksum, so "AB12" matches "ab12". A mismatch stops the task before capkData
            // is touched.
            if (!TransactionMapper.sha1Checksum(this.capk).equalsIgnoreCase(this.capk.checksum)) {
                this.controller.reportError(ReaderStates.ErrorCode.INPUT_INVALID, "Invalid input. CAPK checksum error");
                return;
            }
            // Build the CAPK TLV data; each value is padded to an even number of hex digits
            String tlv = "";
            String value = this.capk.location;
            if (value.length() % 2 != 0) {
                value = "0" + value;
            }
            // The field order is fixed: location, rid, index, exponent, size, modulus, checksum.
            // For example, location "1" is padded to "01" and becomes DF824A, encodeLength(1), 01.
            tlv = tlv + "DF824A";
            tlv = tlv + TlvUtil.encodeLength(value.length() / 2);
            tlv = tlv + value;
            value = this.capk.rid;
            if (value.length() % 2 != 0) {
                value = "0" + value;
            }
            tlv = tlv + "DF824B";
            tlv = tlv + TlvUtil.encodeLength(value.length() / 2);
            tlv = tlv + value;
            value = this.capk.index;
            if (value.length() % 2 != 0) {
                value = "0" + value;
            }
            tlv = tlv + "9F22";
            tlv = tlv + TlvUtil.encodeLength(value.length() / 2);
            tlv = tlv + value;
            value = this.capk.exponent;
            if (value.length() % 2 != 0) {
                value = "0" + value;
            }
            tlv = tlv + "DF824D";
            tlv = tlv + TlvUtil.encodeLength(value.length() / 2);
            tlv = tlv + value;
            value = this.capk.size;
            if (value.length() % 2 != 0) {
                value = "0" + value;
            }
            tlv = tlv + "DF8250";
            tlv = tlv + TlvUtil.encodeLength(value.length() / 2);
            tlv = tlv + value;
            value = this.capk.modulus;
            if (value.length() % 2 != 0) {
                value = "0" + value;
            }
            tlv = tlv + "DF824E";
            tlv = tlv + TlvUtil.encodeLength(value.length() / 2);
            tlv = tlv + value;
            value = this.capk.checksum;
            if (value.length() % 2 != 0) {
                value = "0" + value;
            }
            tlv = tlv + "DF824F";
            tlv = tlv + TlvUtil.encodeLength(value.length() / 2);
            tlv = tlv + value;
            // capkOffset is reset to 0 so that sendCapkData starts from the first byte of this new
            // TLV rather than any earlier position.
            DeviceController.capkData = TransactionMapper.hexToBytes(tlv);
            DeviceController.capkOffset = 0;
            this.controller.sendCapkData();
        }
    }
}
