/*
 * Clears the shared flag on a ready controller. In delegate mode it calls the delegate's
 * clearFlag. Otherwise it resets the response handler and sends the gain byte, reporting
 * DEVICE_BUSY if the send fails.
 */
package com.bbpos.audio2;

final class ClearFlagTask
implements Runnable {
    private DeviceController controller;

    ClearFlagTask(DeviceController deviceController) {
        this.controller = deviceController;
    }

    @Override
    public final void run() {
        if (!this.controller.isReady()) {
            return;
        }
        block3 : {
            block2 : {
                if (!DeviceController.delegateMode) break block2;
                DeviceController.delegate.clearFlag();
                break block3;
            }
            DeviceController.responseHandler.reset();
            boolean sent = DeviceController.sendCommand(new Command((byte)44, new byte[]{DeviceAudioConfig.gain}));
            if (!sent) {
                this.controller.reportError(ReaderStates.ErrorCode.DEVICE_BUSY, "");
                break block3;
            }
            // This is reached only after a successful send, so a failed send or the delegate path
            // leaves flagSet as it was.
            DeviceController.flagSet = false;
        }
    }
}
