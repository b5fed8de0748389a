/*
 * Sends raw bytes on a ready controller. The delegate receives the TLV hex string, while the
 * direct path sends rawData unchanged, with no gain byte and no response handler reset. A failed
 * send is reported as DEVICE_BUSY.
 */
package com.bbpos.audio2;

final class SendRawTask
implements Runnable {
    private DeviceController controller;
    private final String tlvHexStr;
    private final byte[] rawData;

    SendRawTask(DeviceController deviceController, String tlvHexStr, byte[] rawData) {
        this.controller = deviceController;
        this.tlvHexStr = tlvHexStr;
        this.rawData = rawData;
    }

    @Override
    public final void run() {
        block3 : {
            block2 : {
                if (!this.controller.isReady()) {
                    return;
                }
                if (!DeviceController.delegateMode) break block2;
                // The two paths use different inputs, tlvHexStr here and rawData below, which are
                // not checked against each other.
                DeviceController.delegate.sendRaw(this.tlvHexStr);
                break block3;
            }
            boolean sent = DeviceController.sendCommand(new Command((byte)-128, this.rawData));
            if (!sent) {
                this.controller.reportError(ReaderStates.ErrorCode.DEVICE_BUSY, "");
                break block3;
            }
        }
    }
}
