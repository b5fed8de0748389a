/*
 * Turns bypass on or off on a ready controller. The delegate receives the boolean. The direct path
 * sends a one-byte flag and reports DEVICE_BUSY on failure.
 */
package com.bbpos.audio2;

final class SetBypassTask
implements Runnable {
    private DeviceController controller;
    private final boolean bypassEnabled;

    SetBypassTask(DeviceController deviceController, boolean enabled) {
        this.controller = deviceController;
        this.bypassEnabled = enabled;
    }

    @Override
    public final void run() {
        block5 : {
            boolean sent;
            block4 : {
                if (!this.controller.isReady()) {
                    return;
                }
                if (!DeviceController.delegateMode) break block4;
                DeviceController.delegate.setBypass(this.bypassEnabled);
                break block5;
            }
            // The mapping is inverted relative to the boolean: true sends a single 0 byte (new
            // byte[1] is zero-filled), and false sends 1.
            if (this.bypassEnabled) {
                sent = DeviceController.sendCommand(new Command((byte)36, new byte[1]));
            } else {
                sent = DeviceController.sendCommand(new Command((byte)36, new byte[]{1}));
            }
            if (!sent) {
                this.controller.reportError(ReaderStates.ErrorCode.DEVICE_BUSY, "");
            }
        }
    }
}
