package com.bbpos.audio2;

final class StopTask
implements Runnable {
    private DeviceController pin;

    StopTask(DeviceController deviceController) {
        this.pin = deviceController;
    }

    @Override
    public final void run() {
        block3 : {
            block2 : {
                if (!this.pin.isReady()) {
                    return;
                }
                if (!DeviceController.delegateMode) break block2;
                DeviceController.delegate.stop();
                break block3;
            }
            DeviceController.responseHandler.reset();
            boolean sent = DeviceController.sendCommand(new KeyHolder((byte)106, new byte[]{DeviceAudioConfig.gain}));
            if (!sent) {
                this.pin.reportError(ReaderStates.ErrorCode.DEVICE_BUSY, "");
                break block3;
            }
        }
    }
}
