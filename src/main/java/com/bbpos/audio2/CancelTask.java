/*
 * Runs a cancel request once the controller reports ready, and does nothing otherwise. In delegate
 * mode it only calls the delegate's cancel. Otherwise it resets the shared response handler and
 * sends a one-byte command that carries the audio gain value. If that send fails, it reports
 * DEVICE_BUSY.
 */
package com.bbpos.audio2;

final class CancelTask
implements Runnable {
    private DeviceController controller;

    CancelTask(DeviceController deviceController) {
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
                DeviceController.delegate.cancel();
                break block3;
            }
            DeviceController.responseHandler.reset();
            // The response handler is reset before the send, so any reply is matched against a
            // clean state.
            boolean sent = DeviceController.sendCommand(new Command((byte)96, new byte[]{DeviceAudioConfig.gain}));
            if (!sent) {
                this.controller.reportError(ReaderStates.ErrorCode.DEVICE_BUSY, "");
                break block3;
            }
        }
    }
}
