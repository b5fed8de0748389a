package com.bbpos.command;

import com.bbpos.bbdevice.ota.BBDeviceOTAController;

final class OtaTask$3 implements Runnable {
    private OtaTask task;

    OtaTask$3(OtaTask task) {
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
