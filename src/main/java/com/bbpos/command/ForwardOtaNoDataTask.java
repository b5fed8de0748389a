/*
 * Tells the BBDeviceOTAController singleton there is no data, passing true and "No data". Any
 * Throwable becomes an OtaStatus.UNKNOWN report.
 */
package com.bbpos.command;

import com.bbpos.bbdevice.ota.BBDeviceOTAController;

final class ForwardOtaNoDataTask implements Runnable {
    private OtaTask task;

    ForwardOtaNoDataTask(OtaTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        try {
            BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "No data");
        } catch (Throwable th) {
            this.task.callback.reportError(CipherMode.OtaStatus.UNKNOWN, "");
        }
    }
}
