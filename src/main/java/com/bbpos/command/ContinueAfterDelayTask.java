/*
 * Waits 100 ms, then calls continueAfterDelay on the OTA task's callback; an interrupted sleep
 * just continues early.
 */
package com.bbpos.command;

final class ContinueAfterDelayTask implements Runnable {
    private OtaTask task;

    ContinueAfterDelayTask(OtaTask task) {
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
