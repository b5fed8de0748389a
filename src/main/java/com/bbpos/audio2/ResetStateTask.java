/*
 * Resets shared controller state on a ready controller. It sends a reset command built by
 * buildResetData, then restores the stored values to their defaults.
 */
package com.bbpos.audio2;

final class ResetStateTask
implements Runnable {
    private DeviceController controller;

    ResetStateTask(DeviceController deviceController) {
        this.controller = deviceController;
    }

    @Override
    public final void run() {
        if (!this.controller.isReady()) {
            return;
        }
        // The send result is not checked and there is no delegate branch, so the state below is
        // cleared even if the command was not sent.
        DeviceController.sendCommand(new Command((byte)4, DeviceController.buildResetData()));
        DeviceController.primaryValue = "0";
        DeviceController.secondaryValue = "0";
        DeviceController.access$1100(null);
        DeviceController.statusText = "";
        DeviceController.access$1400(false);
    }
}
