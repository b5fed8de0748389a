package com.bbpos.audio2;

final class SetBypassTask
implements Runnable {
    private DeviceController pin;
    private final boolean bypassEnabled;

    SetBypassTask(DeviceController deviceController, boolean enabled) {
        this.pin = deviceController;
        this.bypassEnabled = enabled;
    }

    @Override
    public final void run() {
        block5 : {
            boolean sent;
            block4 : {
                if (!this.pin.isReady()) {
                    return;
                }
                if (!DeviceController.delegateMode) break block4;
                DeviceController.delegate.setBypass(this.bypassEnabled);
                break block5;
            }
            if (this.bypassEnabled) {
                sent = DeviceController.sendCommand(new KeyHolder((byte)36, new byte[1]));
            } else {
                sent = DeviceController.sendCommand(new KeyHolder((byte)36, new byte[]{1}));
            }
            if (!sent) {
                this.pin.reportError(ReaderStates.ErrorCode.DEVICE_BUSY, "");
            }
        }
    }
}
