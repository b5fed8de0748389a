/*
 * Ends a pending exchange with no data: cancels the sender, gives the handler an empty array, and
 * wakes one thread waiting on responseLock.
 */
package com.bbpos.audio;

final class FinishEmptyExchangeTask implements Runnable {
    private Controller controller;

    FinishEmptyExchangeTask(Controller controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        this.controller.sender.cancel();
        this.controller.responseHandler.handleResponse(new byte[0]);
        synchronized (this.controller.responseLock) {
            this.controller.responseLock.notify();
        }
    }
}
