/*
 * Sets an option with a one-byte command on a ready controller. In delegate mode it reports
 * CMD_NOT_AVAILABLE, and it reports DEVICE_BUSY when the send fails.
 */
package com.bbpos.audio2;

final class SetOptionTask
implements Runnable {
    private DeviceController controller;
    private final boolean autoConfigEnabled;

    SetOptionTask(DeviceController deviceController, boolean enabled) {
        this.controller = deviceController;
        this.autoConfigEnabled = enabled;
    }

    @Override
    public final void run() {
        block3 : {
            if (!this.controller.isReady()) {
                return;
            }
            if (!DeviceController.delegateMode) break block3;
            this.controller.reportError(ReaderStates.ErrorCode.CMD_NOT_AVAILABLE, "");
            return;
        }
        // The boolean is inverted on the wire: enabled sends 0 and disabled sends 1.
        byte option = this.autoConfigEnabled ? (byte)0 : 1;
        boolean sent = DeviceController.sendCommand(new Command((byte)12, new byte[]{option}));
        if (!sent) {
            this.controller.reportError(ReaderStates.ErrorCode.DEVICE_BUSY, "");
        }
    }
}
