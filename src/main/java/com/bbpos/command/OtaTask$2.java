package com.bbpos.command;

import com.bbpos.bbdevice.ota.BBDeviceOTAController;

final class OtaTask$2 implements Runnable {
    private final String data;
    private OtaTask task;

    OtaTask$2(OtaTask task, String buffer) {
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
