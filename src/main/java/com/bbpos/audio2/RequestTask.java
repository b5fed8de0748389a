/*
 * Issues a request on a ready controller. In delegate mode it calls the delegate's request.
 * Otherwise it resets the response handler and sends a one-byte gain command, with DEVICE_BUSY
 * reported if sendCommand returns false.
 */
package com.bbpos.audio2;

final class RequestTask
implements Runnable {
    private DeviceController controller;

    RequestTask(DeviceController deviceController) {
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
                DeviceController.delegate.request();
                break block3;
            }
            DeviceController.responseHandler.reset();
            boolean sent = DeviceController.sendCommand(new Command((byte)40, new byte[]{DeviceAudioConfig.gain}));
            if (!sent) {
                this.controller.reportError(ReaderStates.ErrorCode.DEVICE_BUSY, "");
                break block3;
            }
        }
    }
}
