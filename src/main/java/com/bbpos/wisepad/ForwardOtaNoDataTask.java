/*
 * Calls the BBDeviceOTAController singleton with the flag true and the text "No data". Any
 * Throwable is reported to WisePadController as Error.UNKNOWN with an empty message.
 */
package com.bbpos.wisepad;

import com.bbpos.bbdevice.ota.BBDeviceOTAController;

final class ForwardOtaNoDataTask implements Runnable {
    private OtaUpdater updater;

    ForwardOtaNoDataTask(OtaUpdater updater) {
        this.updater = updater;
    }

    @Override
    public final void run() {
        try {
            BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "No data");
            return;
        } catch (Throwable th) {
            updater.controller.reportError(WisePadController.Error.UNKNOWN, "");
            return;
        }
    }
}
