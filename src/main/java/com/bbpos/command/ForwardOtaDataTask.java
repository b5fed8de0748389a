/*
 * Hands the buffered data to the BBDeviceOTAController singleton with the flag false. Any
 * Throwable, errors included, is reported as OtaStatus.UNKNOWN with an empty message through the
 * task's callback.
 */
package com.bbpos.command;

import com.bbpos.bbdevice.ota.BBDeviceOTAController;

final class ForwardOtaDataTask implements Runnable {
    private final String data;
    private OtaTask task;

    ForwardOtaDataTask(OtaTask task, String buffer) {
        this.task = task;
        this.data = buffer;
    }

    @Override
    public final void run() {
        try {
            BBDeviceOTAController.getInstance(null, null).internalFunction1(false, this.data);
        } catch (Throwable th) {
            this.task.callback.reportError(CipherMode.OtaStatus.UNKNOWN, "");
        }
    }
}
