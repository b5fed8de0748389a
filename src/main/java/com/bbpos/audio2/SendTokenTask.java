/*
 * Sends a token on a ready controller. In delegate mode it calls the delegate's sendToken.
 * Otherwise it sends the decoded token bytes, or a null payload when the token is null, and
 * reports DEVICE_BUSY if the send fails.
 */
package com.bbpos.audio2;

final class SendTokenTask
implements Runnable {
    private DeviceController controller;
    private final String token;

    SendTokenTask(DeviceController deviceController, String token) {
        this.controller = deviceController;
        this.token = token;
    }

    @Override
    public final void run() {
        block4 : {
            boolean sent;
            block3 : {
                if (!this.controller.isReady()) {
                    return;
                }
                if (!DeviceController.delegateMode) break block3;
                DeviceController.delegate.sendToken(this.token);
                break block4;
            }
            // A null token is sent as a command with a null payload rather than as an empty array,
            // and there is no gain byte or handler reset.
            if (this.token != null) {
                sent = DeviceController.sendCommand(new Command((byte)18, TransactionMapper.hexToBytes(this.token)));
            } else {
                sent = DeviceController.sendCommand(new Command((byte)18, null));
            }
            if (sent) break block4;
            this.controller.reportError(ReaderStates.ErrorCode.DEVICE_BUSY, "");
        }
    }
}
