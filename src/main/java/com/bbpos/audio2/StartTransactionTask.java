/*
 * Starts a transaction on a ready controller. In delegate mode every non-null argument except the
 * controller and timeoutValue is put into a table under a fixed key and passed to the delegate.
 * The direct path builds a binary payload from the gain byte, a two-byte timeout, and
 * length-prefixed orderId and randomNumber. It sends that payload after a response handler reset.
 * The card mode, card timeout string, encryption keys and amount are used only on the delegate
 * path.
 */
package com.bbpos.audio2;

import com.bbpos.audio.ReaderEventSink;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

final class StartTransactionTask
implements Runnable {
    private DeviceController controller;
    private final ReaderEventSink.EntryMode checkCardMode;
    private final String checkCardTimeout;
    private final String orderId;
    private final String randomNumber;
    private final String encPinKey;
    private final String encDataKey;
    private final String encMacKey;
    private final String amount;
    /**
     * This is used only on the direct path, where it becomes the two-byte timeout field.
     */
    private final int timeoutValue;

    StartTransactionTask(DeviceController deviceController, ReaderEventSink.EntryMode checkCardMode, String checkCardTimeout, String orderId, String randomNumber, String encPinKey, String encDataKey, String encMacKey, String amount, int timeoutValue) {
        this.controller = deviceController;
        this.checkCardMode = checkCardMode;
        this.checkCardTimeout = checkCardTimeout;
        this.orderId = orderId;
        this.randomNumber = randomNumber;
        this.encPinKey = encPinKey;
        this.encDataKey = encDataKey;
        this.encMacKey = encMacKey;
        this.amount = amount;
        this.timeoutValue = timeoutValue;
    }

    @Override
    public final void run() {
        if (!this.controller.isReady()) {
            return;
        }
        if (DeviceController.delegateMode) {
            // Null arguments are left out of the table because Hashtable rejects null values. The
            // order identifier is stored under "orderID", with a capital D.
            Hashtable hashtable = new Hashtable<>();
            if (this.checkCardMode != null) {
                hashtable.put("checkCardMode", this.checkCardMode);
            }
            if (this.checkCardTimeout != null) {
                hashtable.put("checkCardTimeout", this.checkCardTimeout);
            }
            if (this.orderId != null) {
                hashtable.put("orderID", this.orderId);
            }
            if (this.randomNumber != null) {
                hashtable.put("randomNumber", this.randomNumber);
            }
            if (this.encPinKey != null) {
                hashtable.put("encPinKey", this.encPinKey);
            }
            if (this.encDataKey != null) {
                hashtable.put("encDataKey", this.encDataKey);
            }
            if (this.encMacKey != null) {
                hashtable.put("encMacKey", this.encMacKey);
            }
            if (this.amount != null) {
                hashtable.put("amount", this.amount);
            }
            DeviceController.delegate.startTransaction(hashtable);
            return;
        }
        DeviceController.responseHandler.reset();
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byteArrayOutputStream.write(DeviceAudioConfig.gain);
        // The timeout is written as two big-endian bytes, so 60 gives 0x00 0x3C and values above
        // 65535 lose their high bits.
        byteArrayOutputStream.write((byte)(this.timeoutValue >> 8));
        byteArrayOutputStream.write((byte)this.timeoutValue);
        if (this.orderId != null) {
            byte[] bytes = TransactionMapper.hexToBytes(this.orderId);
            // The length prefix is a single byte; write(int) keeps only the low 8 bits, so 256
            // decoded bytes would be written with a length of 0.
            byteArrayOutputStream.write(bytes.length);
            byteArrayOutputStream.write(bytes, 0, bytes.length);
        } else {
            // A zero length marks an absent order identifier, so the field layout stays fixed and
            // the next field starts at a known position.
            byteArrayOutputStream.write(0);
        }
        if (this.randomNumber != null) {
            byte[] bytes = TransactionMapper.hexToBytes(this.randomNumber);
            byteArrayOutputStream.write(bytes.length);
            byteArrayOutputStream.write(bytes, 0, bytes.length);
        } else {
            // Likewise, a missing random number is encoded as a zero length with no value bytes.
            byteArrayOutputStream.write(0);
        }
        boolean sent = DeviceController.sendCommand(new Command((byte)122, byteArrayOutputStream.toByteArray()));
        if (!sent) {
            this.controller.reportError(ReaderStates.ErrorCode.DEVICE_BUSY, "");
            return;
        }
    }
}
