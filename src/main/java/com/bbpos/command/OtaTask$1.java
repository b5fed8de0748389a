package com.bbpos.command;

final class OtaTask$1 implements Runnable {
    private OtaTask task;

    OtaTask$1(OtaTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
        }
        this.task.callback.continueAfterDelay();
    }
}
