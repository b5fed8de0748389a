package com.bbpos.audio2;

final class SetOptionTask
implements Runnable {
    private DeviceController pin;
    private final boolean autoConfigEnabled;

    SetOptionTask(DeviceController deviceController, boolean enabled) {
        this.pin = deviceController;
        this.autoConfigEnabled = enabled;
    }

    @Override
    public final void run() {
        block3 : {
            if (!this.pin.isReady()) {
                return;
            }
            if (!DeviceController.delegateMode) break block3;
            this.pin.reportError(ReaderStates.ErrorCode.CMD_NOT_AVAILABLE, "");
            return;
        }
        byte option = this.autoConfigEnabled ? (byte)0 : 1;
        boolean sent = DeviceController.sendCommand(new KeyHolder((byte)12, new byte[]{option}));
        if (!sent) {
            this.pin.reportError(ReaderStates.ErrorCode.DEVICE_BUSY, "");
        }
    }
}
