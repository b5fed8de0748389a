/*
 * Passes the message to the BBDeviceOTAController singleton with the flag false. Any Throwable is
 * reported to the updater's WisePadController as Error.UNKNOWN with an empty message.
 */
package com.bbpos.wisepad;

import com.bbpos.bbdevice.ota.BBDeviceOTAController;

final class ForwardOtaDataTask implements Runnable {
    private OtaUpdater updater;
    private final String message;

    ForwardOtaDataTask(OtaUpdater updater, String message) {
        this.updater = updater;
        this.message = message;
    }

    @Override
    public final void run() {
        try {
            BBDeviceOTAController.getInstance(null, null).internalFunction1(false, message);
            return;
        } catch (Throwable th) {
            updater.controller.reportError(WisePadController.Error.UNKNOWN, "");
            return;
        }
    }
}
